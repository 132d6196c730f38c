/*
 * Shows one step-challenge tier: sign-up state, prize pool, step progress, a countdown to midnight
 * and last period's result. The hosting pager sets currentLevel through setLevel, and a presenter
 * is handed in through setListener. onViewCreated finds the views, then starts step reporting and
 * the countdown. Requests go out through presenter.onMatchInfoReceived with a type code ("1"
 * sign-up, "2" claim reward, "3" step report). Results come back through showDetail, showInfo and
 * showError. Level 1 shows an ad before submitting a sign-up, and level 2 submits at once; the
 * level also selects the labels, stat values and stored award key.
 */
package com.module.matchlibrary.match;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dalnora.AdListener;
import com.base.custom.Ad;
import com.calrenor.shell.AdIdManager;
import com.calrenor.shell.AdKey;
import com.calrenor.shell.ShellPosition;
import com.lanvelia.ad.AdManager;
import com.lanvelia.data.Step;
import com.lanvelia.data.Task;
import com.lanvelia.event.CoinEvent;
import com.lanvelia.global.basic.BasicFragment;
import com.lanvelia.global.sp.SpManager;
import com.lanvelia.global.util.ToastUtil;
import com.lanvelia.stat.JsonStatReporter;
import com.lanvelia.stat.StatParam;
import com.lanvelia.task.TaskStore;
import com.module.library.arounter.ARouterHelper;
import com.module.library.utils.EventBusUtil;
import com.module.matchlibrary.R;
import com.module.matchlibrary.data.MatchDetailData;
import com.module.matchlibrary.dialog.ChallengeResultDialog;
import com.module.matchlibrary.dialog.SignUpSuccessDialog;
import com.module.matchlibrary.record.MatchRecordActivity;
import com.module.matchlibrary.step.StepEventListener;
import com.module.matchlibrary.step.StepPresenter;
import com.module.matchlibrary.step.StepPresenter2;
import com.module.matchlibrary.utils.MatchCountDownHelper;

import java.util.Calendar;

/**
 * The route path lets the router create this fragment from a string instead of a class reference.
 */
@Route(path = "/match/match/JoinMatchFragment")
public class JoinMatchFragment extends BasicFragment implements MatchPresenter, View.OnClickListener, MatchCountDownHelper.OnUpdateListener {
    public ImageView walkAnimBg;
    private ObjectAnimator walkAnimator;
    public ConstraintLayout nextMatchLayout;
    /**
     * The tier this page shows: 1 is the 3000-step tier and 2 is the 8000-step tier. Set it before
     * the view is created, because initData reports it through notifyLevel. It also builds the
     * stored award key and is sent to the record screen.
     */
    public int currentLevel = 1;
    /**
     * Holds the most recent count delivered to showStep, stored even when it is zero.
     */
    public int todaySteps = 0;
    /**
     * The receiver of all outgoing requests, set by setListener. Every use is null-checked, so
     * without a listener, clicks and step updates send nothing.
     */
    public MatchEventListener presenter;
    public TextView matchRecordTv;
    public MatchCountDownHelper countDownTimer;
    public ImageView currentMatchJoinIv;
    public ImageView nextMatchJoinIv;
    public TextView watchAdVideoTv;
    public TextView rewardTitleTv;
    public TextView allRewardTv;
    public TextView peopleNumTv;
    public TextView nextAllRewardTv;
    public TextView nextAllPeopleTv;
    public TextView nextRewardTitleTv;
    /**
     * The last data passed to showDetail, null before the first result. Several places treat a
     * missing todayDbsUser here as "not signed up for today's period".
     */
    public MatchDetailData matchDetail;
    public TextView nextMatchJoinTv;
    public TextView smallAllRewardTv;
    public TextView stepTv;
    public TextView watchVideoTv;
    public TextView finishMatchTv;
    public TextView timeTv;
    public TextView goWxTv;
    public TextView matchGuideTv;
    public TextView guideTv;

    /**
     * Receives step counts and stores the step-side listener it is handed. A count is forwarded
     * only when today's detail has a user entry, that is, when the user is in today's period.
     */
    public StepPresenter stepListener = new StepPresenter() {
        @Override
        public void showStep(Step step) {
            if (step == null) return;
            todaySteps = step.todaySteps;
            if (presenter != null && matchDetail != null && matchDetail.getData() != null && matchDetail.getData().getTodayDbsUser() != null) {
                // A zero count is not sent, so a fresh day with no steps does not overwrite the
                // server value with 0.
                if (step.todaySteps > 0) {
                    // Type "3" is a step report: today's entry id goes second and the step count
                    // fourth, with the other slots left empty.
                    presenter.onMatchInfoReceived("3", matchDetail.getData().getTodayDbsUser().getDbsId(), "", String.valueOf(step.todaySteps), "");
                }

            }
        }

        @Override
        public void setListener(StepEventListener listener) {
            stepCounter = listener;
        }
    };

    /**
     * Set only through stepListener.setListener; null until something calls it, in which case
     * stopStepCounting does nothing.
     */
    public StepEventListener stepCounter;

    /**
     * Handles the outcome of a request by type: "1" confirms a sign-up with a dated dialog, and
     * "2" confirms a claimed reward and offers the next period. Every type ends by re-sending the
     * level through notifyLevel.
     */
    @Override
    public void showInfo(String type) {
        if (TextUtils.equals("1", type)) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, and the int sum is evaluated before string
            // concatenation, so December gives 11 + 1 = 12.
            String today = calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日（今天）";
            // Adding to DAY_OF_YEAR rolls the month and year, so on 31 December the start date
            // becomes January 1.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String startTime = calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日（00:00）";
            String endTime = calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日（23:59）";
            // A second day is added, so the award date is the day after the match day.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String awardTime = calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日（23:59）";
            SignUpSuccessDialog successDialog = new SignUpSuccessDialog(getActivity());
            // This reads the period from matchDetail, so showDetail must have run before a type
            // "1" result arrives.
            successDialog.setViewText("成功报名" + matchDetail.getData().getDbs().getPeriod() + "期挑战赛", today, startTime, endTime, awardTime);
            successDialog.show();
            TaskStore.INSTANCE.setTaskDone("ShareBonus", true);
            SpManager.getInstance().put("key_match", false);
        } else if (TextUtils.equals("2", type)) {
            // A successful claim offers sign-up for the next period. The button goes through
            // joinMatch, so level 1 still shows the ad first.
            ChallengeResultDialog dialog = new ChallengeResultDialog(getActivity(), R.drawable.image_success, "领取奖励成功", "报名下一期");
            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    joinMatch("bisaijieguo");
                }
            });
            dialog.show();
        } else {
            TextUtils.equals("3", type);
        }
        notifyLevel();
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.fragment_join_match;
    }


        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            initViews();
            initData();
        }

        @Override
        public void onDestroyView() {
            if (walkAnimator != null) {
                walkAnimator.cancel();
                walkAnimator = null;
            }
            if (countDownTimer != null) {
                countDownTimer.removeListener(this);
                countDownTimer = null;
            }
            super.onDestroyView();
        }

        /**
         * Tells the presenter which tier this page is, so it can fetch details for that level.
         */
        public final void notifyLevel() {
            if (presenter != null) {
                presenter.onStatusChanged(currentLevel);
            }
        }

        public final void initViews() {
            View rootView = requireView();
            ConstraintLayout matchMesLayout = rootView.findViewById(R.id.matchMesLayout);
            currentMatchJoinIv = rootView.findViewById(R.id.currentMatchJoinIv);
            nextMatchLayout = rootView.findViewById(R.id.nextMatchLayout);
            nextMatchJoinIv = rootView.findViewById(R.id.nextMatchJoinIv);

            walkAnimBg = rootView.findViewById(R.id.walkAnimBg);
            // Posted so the animation starts after layout. Before layout getWidth() is 0, which
            // would give a zero-distance move.
            walkAnimBg.post(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator objectAnimator = new ObjectAnimator();
                    // Slides the background two thirds of its width to the left, for example from
                    // 0 to -720 for a 1080-pixel view, taking 25 seconds. It then repeats from 0
                    // without end.
                    objectAnimator = ObjectAnimator.ofFloat(walkAnimBg, "translationX", 0, (-walkAnimBg.getWidth() * 2 / 3f));
                    objectAnimator.setInterpolator(new LinearInterpolator());
                    objectAnimator.setDuration(25000);
                    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimator.start();
                    // Stored only once the posted task runs, so onDestroyView cancels it only when
                    // it has started.
                    walkAnimator = objectAnimator;
                }
            });

            matchRecordTv = rootView.findViewById(R.id.matchRecordTv);
            matchRecordTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stat source is "bisaizhong" when the user is in today's period and
                    // "huodongjieshao" otherwise. The screen opens in both cases.
                    if (presenter != null
                            && matchDetail != null
                            && matchDetail.getData() != null
                            && matchDetail.getData().getTodayDbsUser() != null) {
                        JsonStatReporter.getInstance().onEventWithParams("tiaozhansai_cansaijiluB_click", new StatParam("key_from", "bisaizhong"));
                    } else {
                        JsonStatReporter.getInstance().onEventWithParams("tiaozhansai_cansaijiluB_click", new StatParam("key_from", "huodongjieshao"));
                    }
                    Intent intent = new Intent(getActivity(), MatchRecordActivity.class);
                    // Passes the tier so the record screen can show entries for the same level.
                    intent.putExtra("type", currentLevel);
                    startActivity(intent);
                }
            });

            watchAdVideoTv = rootView.findViewById(R.id.watchAdVideoTv);
            // The sign-up, next-period sign-up, exit and rules views all share this fragment's
            // onClick and are told apart by view id.
            watchAdVideoTv.setOnClickListener(this);

            rewardTitleTv = rootView.findViewById(R.id.rewardTitleTv);
            allRewardTv = rootView.findViewById(R.id.allRewardTv);
            peopleNumTv = rootView.findViewById(R.id.peopleNumTv);

            nextRewardTitleTv = rootView.findViewById(R.id.nextRewardTitleTv);
            nextAllRewardTv = rootView.findViewById(R.id.nextAllRewardTv);
            nextAllPeopleTv = rootView.findViewById(R.id.nextAllPeopleTv);
            nextMatchJoinTv = rootView.findViewById(R.id.nextMatchJoinTv);
            nextMatchJoinTv.setOnClickListener(this);
            smallAllRewardTv = rootView.findViewById(R.id.smallAllRewardTv);
            stepTv = rootView.findViewById(R.id.stepTv);
            watchVideoTv = rootView.findViewById(R.id.watchVideoTv);
            finishMatchTv = rootView.findViewById(R.id.finishMatchTv);

            timeTv = rootView.findViewById(R.id.timeTv);
            goWxTv = rootView.findViewById(R.id.goWxTv);
            goWxTv.setOnClickListener(this);
            matchGuideTv = rootView.findViewById(R.id.matchGuideTv);
            matchGuideTv.setOnClickListener(this);
            guideTv = rootView.findViewById(R.id.guideTv);
            guideTv.setOnClickListener(this);
        }

        public final void initData() {
            // Hands stepListener to a step presenter so that step counts flow into showStep.
            new StepPresenter2(stepListener);
            notifyLevel();
            stopStepCounting();
            // Drops any earlier countdown and its listener before startCountDown creates a new
            // one, so only one timer drives this page.
            if (countDownTimer != null) {
                countDownTimer.removeListener(this);
                countDownTimer = null;
            }
            startCountDown();
            onLevelChecked();
        }

        public final void stopStepCounting() {
            if (stepCounter != null) {
                stepCounter.onStepChanged();
            }
        }

        public final void onLevelChecked() {
            if (currentLevel == 2) {
            }
        }

        // Counts down to the coming midnight.
        public final void startCountDown() {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY, 0);
            tomorrow.set(Calendar.MINUTE, 0);
            tomorrow.set(Calendar.SECOND, 0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            long nextDayTimestamp = tomorrow.getTimeInMillis();

            // At 22:30:00 this is 5,400,000 ms, which is 1.5 hours. Because midnight is built from
            // the same clock, the value is always positive and at most about one day.
            long millisInFuture = nextDayTimestamp - System.currentTimeMillis();
            countDownTimer = new MatchCountDownHelper(millisInFuture);
            countDownTimer.addListener(this);
            countDownTimer.start();
        }

        /**
         * Level 1 logs "3000" and signs up after an ad. Any other level logs "8000" and submits at
         * once. The stat is sent after the branch in both cases, with the caller's source tag.
         */
        public final void joinMatch(String from) {
            StatParam param;
            if (currentLevel == 1) {
                param = new StatParam("key_leve", "3000");
                new Task().setCode("dbs");
                showJoinAd();
            } else {
                param = new StatParam("key_leve", "8000");
                submitJoin();
            }
            JsonStatReporter.getInstance().onEventWithParams("tiaozhansai_baomingB_click", param, new StatParam("key_from", from));
        }

        public final void showJoinAd() {
            // Looks up the ad id for the challenge sign-up slot and shows it. Whether the ad fails
            // or closes, the sign-up is submitted.
            String adId = AdIdManager.INSTANCE.getAdId(ShellPosition.TIAOZHANSAI, AdKey.BAOMING, null);
            AdManager.INSTANCE.showAd(getActivity(), adId, new AdListener() {
                @Override
                public void onAdShow(String s, Ad ad) {

                }

                @Override
                public void onNative(String s, @Nullable View view, @Nullable Ad ad) {

                }

                @Override
                public void onAdRewarded(String s, Ad ad) {

                }

                @Override
                public void onAdShowFailure(String s, @Nullable Ad ad) {
                    // Submits only while a sign-up is pending, and clears the flag afterwards. If
                    // the ad fails and also reports closed, the sign-up is still sent once.
                    if (adPending) {
                        submitJoin();
                    }
                    adPending = false;
                }

                @Override
                public void onAdClicked(String s, Ad ad) {

                }

                @Override
                public void onAdClosed(String s, boolean b, Ad ad) {
                    if (adPending) {
                        submitJoin();
                    }
                    adPending = false;
                }
            }, null);
            // Raised after showAd returns. A callback only submits while this flag is set.
            adPending = true;
        }

        /**
         * True from showJoinAd until the first failure or close callback. It guards submitJoin
         * against a double submit from one ad.
         */
        public boolean adPending = false;

        /**
         * Type "1" is a sign-up: it carries the upcoming period's id and the level as a string.
         * Nothing is sent until showDetail has provided a period.
         */
        public final void submitJoin() {
            if (presenter != null && matchDetail != null && matchDetail.getData() != null && matchDetail.getData().getDbs() != null) {
                presenter.onMatchInfoReceived("1", matchDetail.getData().getDbs().getId(), String.valueOf(currentLevel), "", "");
            }
        }

        /**
         * Called by the pager on a tab switch so the presenter reloads data for this level.
         */
        public void refreshState() {
            notifyLevel();
            stopStepCounting();
        }

        public void setLevel(int level) {
            // Only stores the value. Call it before the view is created so that initData reports
            // the right tier.
            currentLevel = level;
        }

        @Override
        public void setListener(MatchEventListener listener) {
            presenter = listener;
        }

        @Override
        public void showDetail(MatchDetailData data) {
            this.matchDetail = data;
            MatchDetailData.DataBean.DbsBean dbs = data.getData().getDbs();
            MatchDetailData.DataBean.DbsUserBean dbsUser = data.getData().getDbsUser();
            MatchDetailData.DataBean.DbsBean todayDbs = data.getData().getTodayDbs();
            MatchDetailData.DataBean.DbsUserBean todayDbsUser = data.getData().getTodayDbsUser();
            MatchDetailData.DataBean.LastAwardBean lastAward = data.getData().getLastAward();

            // Hidden by default, and shown only when the user is in today's period.
            goWxTv.setVisibility(View.INVISIBLE);

            if (todayDbs != null) {
                String period = String.valueOf(todayDbs.getPeriod());
                String totalCoin = todayDbs.getTotalCoin();
                String totalPeopleCount = todayDbs.getTotalPeopleCount();
                String cost = String.valueOf((int) todayDbs.getTicketCost());
                // Signed up today: shows the expected reward and current total steps, and hides
                // the sign-up button.
                if (todayDbsUser != null) {
                    rewardTitleTv.setText(period + "期挑战赛预计得到奖励");
                    allRewardTv.setText(data.getData().getTodayDbs().getRealAward());
                    Spanned spanned = Html.fromHtml("达标人数 <font color='#FDBB1D'>" + data.getData().getTodayDbs().getTotalTargetPeopleCount() + "</font>");
                    peopleNumTv.setText(spanned);
                    // The target count is set and then hidden, so only the text is kept ready.
                    peopleNumTv.setVisibility(View.GONE);

                    spanned = Html.fromHtml("总奖金池 <font color='#FDBB1D'>" + totalCoin + "</font>");
                    smallAllRewardTv.setText(spanned);

                    stepTv.setVisibility(View.VISIBLE);
                    spanned = Html.fromHtml("当前总步数 <font color='#FDBB1D'>" + todayDbsUser.getCurrentIndex() + "</font>");
                    stepTv.setText(spanned);

                    watchAdVideoTv.setVisibility(View.GONE);

                    goWxTv.setVisibility(View.VISIBLE);
                    currentMatchJoinIv.setVisibility(View.VISIBLE);
                    smallAllRewardTv.setVisibility(View.VISIBLE);
                } else {
                    rewardTitleTv.setText(period + "期挑战赛总奖金池");
                    allRewardTv.setText(totalCoin);
                    Spanned spanned = Html.fromHtml("已有 <font color='#FDBB1D'>" + totalPeopleCount + "</font> 人报名");
                    peopleNumTv.setText(spanned);
                    peopleNumTv.setVisibility(View.VISIBLE);
                    watchAdVideoTv.setText("免费报名");
                    watchAdVideoTv.setVisibility(View.VISIBLE);
                    goWxTv.setVisibility(View.INVISIBLE);
                    currentMatchJoinIv.setVisibility(View.GONE);
                    smallAllRewardTv.setVisibility(View.GONE);
                    stepTv.setVisibility(View.GONE);

                    // Level 2 swaps the sign-up and step-goal labels for the paid 8000-step
                    // wording.
                    if (currentLevel == 2) {
                        watchAdVideoTv.setText("缴纳1000金币 立即报名");
                        watchVideoTv.setText("支付契约金");
                        finishMatchTv.setText("完成8000步挑战赛");
                    }
                }
            }

            if (dbs != null) {
                String period = String.valueOf(dbs.getPeriod());
                String totalCoin = dbs.getTotalCoin();
                String totalPeopleCount = dbs.getTotalPeopleCount();
                String cost = String.valueOf((int) dbs.getTicketCost());
                // Not in today's period: this upcoming period becomes the main card and the
                // separate next-period block is hidden.
                if (todayDbsUser == null) {
                    rewardTitleTv.setText(period + "期挑战赛总奖金池");
                    allRewardTv.setText(totalCoin);
                    Spanned spanned = Html.fromHtml("已有 <font color='#FDBB1D'>" + totalPeopleCount + "</font> 人报名");
                    peopleNumTv.setText(spanned);
                    peopleNumTv.setVisibility(View.VISIBLE);

                    watchAdVideoTv.setText("免费报名");

                    if (currentLevel == 2) {
                        watchAdVideoTv.setText("缴纳1000金币 立即报名");
                        watchVideoTv.setText("支付契约金");
                        finishMatchTv.setText("完成8000步挑战赛");
                    }

                    nextMatchLayout.setVisibility(View.GONE);
                    nextMatchJoinIv.setVisibility(View.GONE);
                    // Already signed up for the upcoming period: shows the joined badge instead of
                    // the sign-up button.
                    if (dbsUser != null) {
                        watchAdVideoTv.setVisibility(View.GONE);
                        goWxTv.setVisibility(View.GONE);
                        currentMatchJoinIv.setVisibility(View.VISIBLE);
                    } else {
                        watchAdVideoTv.setVisibility(View.VISIBLE);
                        goWxTv.setVisibility(View.INVISIBLE);
                        currentMatchJoinIv.setVisibility(View.GONE);
                    }
                    smallAllRewardTv.setVisibility(View.GONE);
                    stepTv.setVisibility(View.GONE);
                } else {
                    // In today's period: the upcoming period goes into the separate next-period
                    // block, so both are visible.
                    nextMatchLayout.setVisibility(View.VISIBLE);
                    nextRewardTitleTv.setText(period + "期挑战赛总奖金池");
                    nextAllRewardTv.setText(totalCoin);
                    nextAllPeopleTv.setText(totalPeopleCount);
                    nextMatchJoinTv.setText("免费报名");

                    if (currentLevel == 2) {
                        nextMatchJoinTv.setText("缴纳1000金币 立即报名");
                        watchVideoTv.setText("支付契约金");
                        finishMatchTv.setText("完成8000步挑战赛");
                    }

                    // A joined badge replaces the next-period sign-up button once the user is in
                    // that period.
                    if (dbsUser != null) {
                        nextMatchJoinIv.setVisibility(View.VISIBLE);
                        nextMatchJoinTv.setVisibility(View.GONE);
                    } else {
                        nextMatchJoinIv.setVisibility(View.GONE);
                        nextMatchJoinTv.setVisibility(View.VISIBLE);
                    }
                }
            }
            // This runs last, so the small prize-pool line ends up hidden even after the signed-up
            // branch made it visible.
            smallAllRewardTv.setVisibility(View.GONE);
            if (lastAward != null) {
                // Show the result of the last period only once per award.
                String awardDbsId = SpManager.getInstance().get("awardDbsId_" + currentLevel, "");
                // The stored key includes the level, so each tier remembers its own last shown
                // award.
                if (!TextUtils.equals(awardDbsId, lastAward.getDbsId())) {
                    int status = lastAward.getStatus();
                    // Status -1 is not remembered, so that award is checked again on every later
                    // showDetail.
                    if (status != -1) {
                        SpManager.getInstance().put("awardDbsId_" + currentLevel, lastAward.getDbsId());
                    }
                    // Status 1 shows the success dialog with a claim button, and status 0 shows
                    // the failure dialog with a sign-up button. Any other status is remembered but
                    // shows nothing.
                    if (status == 1) {
                        StatParam statParam = new StatParam("money", lastAward.getAwardAmount());
                        JsonStatReporter.getInstance().onEventWithParams("tiaozhan_result", statParam);
                        String title = "恭喜3000步挑战成功";
                        if (currentLevel == 2) {
                            title = "恭喜8000步挑战成功";
                        }
                        ChallengeResultDialog dialog = new ChallengeResultDialog(getActivity(), R.drawable.image_success, title, "去领奖(" + lastAward.getAwardAmount() + "金币)");
                        dialog.setOnButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                JsonStatReporter.getInstance().onEvent("cansaijilu_lingjinbi_click");
                                if (presenter != null) {
                                    // The claim uses request type "2" with the award's user entry
                                    // id. The result comes back through showInfo.
                                    presenter.onMatchInfoReceived("2", "", "", "", lastAward.getDbsUserId());
                                }
                            }
                        });
                        dialog.show();
                    }else if (status == 0) {
                        String title = "上期3000步挑战失败";
                        if (currentLevel == 2) {
                            title = "上期8000步挑战失败";
                        }
                        ChallengeResultDialog dialog = new ChallengeResultDialog(getActivity(), R.drawable.image_failure, title, "报名下一期");
                        dialog.setOnButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                joinMatch("bisaijieguo");
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }

        @Override
        public void showError(String error) {
            ToastUtil.show(getActivity(), error);
        }

        @Override
        public void onUpdate(long leftTime) {
            if (leftTime == 0) {
                refreshState();
                startCountDown();
            } else {
                // leftTime is cast to int before the division. A day is 86,400,000 ms, which fits
                // in an int, so for example 5,400,000 becomes 5400 seconds.
                String time = countDownTimer.formatTime((int) leftTime / 1000);
                // The label names the award time when the user is in today's period, and the start
                // time otherwise.
                if (matchDetail != null && matchDetail.getData() != null && matchDetail.getData().getTodayDbsUser() != null) {
                    timeTv.setText("离开奖还有：" + time);
                } else {
                    timeTv.setText("离开赛还有：" + time);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.watchAdVideoTv || v.getId() == R.id.nextMatchJoinTv) {
                // The main sign-up button is tagged "huodongjieshao" and the next-period button
                // "bisaizhong".
                joinMatch(v.getId() == R.id.watchAdVideoTv ? "huodongjieshao" : "bisaizhong");
            } else if (v.getId() == R.id.goWxTv) {
                JsonStatReporter.getInstance().onEvent("tiaozhansai_synwxB_click");
                EventBusUtil.getInstance().post(new CoinEvent());
                // Posts a coin event and closes the host activity.
                getActivity().finish();
            } else if (v.getId() == R.id.guideTv || v.getId() == R.id.matchGuideTv) {
                if (presenter != null
                        && matchDetail != null
                        && matchDetail.getData() != null
                        && matchDetail.getData().getTodayDbsUser() != null) {
                    JsonStatReporter.getInstance().onEventWithParams("tiaozhansai_ruleB_click", new StatParam("key_from", "bisaizhong"));
                } else {
                    JsonStatReporter.getInstance().onEventWithParams("tiaozhansai_ruleB_click", new StatParam("key_from", "huodongjieshao"));
                }
                // Opens the rules page through the router. The app name is added as a query
                // parameter on the page address.
                ARouterHelper.navigateWithString("/money_sdk/webview/WebViewActivity", "url", "https://apk.example/download/activity_rule/buxingtiaozhan.htm?cpName=" + getString(R.string.shell_app_name));
            }
        }
    }
