/*
 * Bootstraps the app process by process. attachBaseContext stamps the launch time in the main
 * process, and onCreate gives non-main processes their own WebView data directory, stops early in
 * any process isAllowedProcess rejects, then configures and starts the reward SDK and logging
 * modules. Only the main process runs ARouter setup and initStartupTasks, which registers the
 * notification receiver, counts launches, classifies new versus old installs in preferences, logs
 * in, sets up upgrade checks, push and lock-screen features, and labels pages for exit tracking.
 * onTerminate undoes the SDK, router and receiver setup under the same process checks.
 */
package com.elrivel;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity;
import com.calrenor.shell.config.DefaultConfigProvider;
import com.lanvelia.about.AboutActivity;
import com.lanvelia.global.GlobalApplication;
import com.lanvelia.global.manager.ActivityStackManager;
import com.lanvelia.global.sp.SpManager;
import com.lanvelia.global.util.AppUtil;
import com.lanvelia.global.util.DateUtil;
import com.lanvelia.global.config.GlobalConfig;
import com.lanvelia.main.UpgradeActivity;
import com.lanvelia.global.util.LogUtil;
import com.lanvelia.global.util.MachineUtil;
import com.lanvelia.internal.ActivateHelper;
import com.lanvelia.out.ActionNames;
import com.lanvelia.out.MoneySdk;
import com.lanvelia.out.SdkCallback;
import com.lanvelia.out.SdkOptions;
import com.lanvelia.service.NotificationService;
import com.lanvelia.setting.SettingActivity;
import com.lanvelia.splash.LoginHelper;
import com.lanvelia.stat.JsonStatReporter;
import com.lanvelia.stat.StatParam;
import com.lanvelia.stat.StatReporter;
import com.lanvelia.task.UserFactory;
import com.lanvelia.unlock.ChargeLockMng;
import com.lanvelia.manager.SideManager;
import com.lanvelia.utils.ChannelUtil;
import com.lanvelia.utils.TaskManager;
import com.igexin.sdk.PushManager;
import com.model.task.UserFragment;
import com.module.checkbatterylibrary.CheckBatteryActivity;
import com.module.exchangelibrary.ExchangeActivity;
import com.module.fzztlibrary.PresenterManager;
import com.module.gamelibrary.GameFragment;
import com.module.fzztlibrary.ZTPresenter;
import com.module.gamevaluelibrary.GVPresenter;
import com.syrenor.log.LogManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.module.gamevaluelibrary.GvDoubleManager;
import com.module.gamevaluelibrary.data.DailyTaskProgress;
import com.module.gamevaluelibrary.data.TaskGameCode;
import com.module.homelibrary.HomeStepFragment;
import com.module.idiomlibrary.IdiomFragment;
import com.module.invitecodelibrary.InviteCodeActivity;
import com.module.library.arounter.ARouterHelper;
import com.module.library.base.BaseModuleLibApplication;
import com.module.lotteryticket.lotteryticket.LotteryTicketActivity;
import com.module.matchlibrary.match.JoinMatchActivity;
import com.module.scratchlibrary.NewScratchFragment;
import com.module.turntablelibrary.TurntableActivity;
import com.elrivel.receiver.NotificationReceiver;
import com.elrivel.splash.SplashActivity;
import com.elrivel.splash.SplashFrontActivity;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class StepApplication extends BaseModuleLibApplication {

    /**
     * Set at the start of onCreate, before the process check, so it is non-null in every process
     * once onCreate has run.
     */
    public static StepApplication instance2;

    public BroadcastReceiver notificationReceiver;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Compares the running process to the package name, so the launch timestamp is stamped
        // only for the main process and not for the push or step processes.
        if (Objects.equals(AppUtil.getProcessName(this, Process.myPid()), getPackageName())) {
            GlobalApplication.launchTime = System.currentTimeMillis();

        }
    }

    /**
     * Callbacks handed to MoneySdk.init. A permission request is answered by playing a reward
     * video whose result goes to callbackBlock, and a completed video marks the video_unlock daily
     * step done.
     */
    public SdkCallback sdkListener = new SdkCallback() {

        @Override
        public void requestPermission(String str, Function1<? super Boolean, Unit> callbackBlock) {
            RewardVideoCallback rewardVideoCallback = new RewardVideoCallback(callbackBlock);
            rewardVideoCallback.showRewardVideo(str);
        }

        @Override
        public void onCompleted() {
            DailyTaskProgress.Companion.getINSTANCE().completeStep(TaskGameCode.video_unlock);
        }
    };



    @Override
    public void onCreate() {
        super.onCreate();
        instance2 = this;


        String processName = AppUtil.getProcessName(this, Process.myPid());
        // setDataDirectorySuffix exists only from API 28 and must run before any WebView is
        // created in the process. That is why it comes before the process filter and all SDK
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 防止主进程和Push进程webview所在目录data_data冲突
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Processes outside the allowed set skip all remaining setup, including
        // GlobalApplication.setApplication.
        if (!isAllowedProcess(processName)) {
            return;
        }
        if (getPackageName().equals(processName)) {
            //arouter初始化
            ARouterHelper.init(this);
        }

        GlobalApplication.setApplication(this);

        // Stamps the task timer before SDK setup, so it measures from the start of initialization
        // in each allowed process.
        TaskManager.getInstance().startTime = System.currentTimeMillis();

        SdkOptions.Builder builder = new SdkOptions.Builder();
        builder.setAppKey("YOUR_APP_KEY");
        builder.setAppId("YOUR_APP_ID");
        builder.setAppKeyInMoneyDebugEnv("YOUR_APP_KEY");
        //穿山甲
        builder.setTtKey("YOUR_APP_ID");
        //广点通
        builder.setGdtKey("YOUR_GDT_APP_ID");
        builder.setBearKey("YOUR_APP_KEY");
        builder.setKuaishouKey("YOUR_KUAISHOU_APP_ID");
        builder.setBaiDuKey("YOUR_BAIDU_APP_ID");
        builder.setChannel(ChannelUtil.getChannelName(this));
        builder.setInDebugMode(false);
        builder.setMoneyReleaseEnv(true);
        builder.setShowHeader(true);
        builder.setShowAdInBalance(true);
        builder.setDefaultHeader(false);
        builder.setAcVersion("YOUR_AC_VERSION");
        builder.setAppVer(4);
        builder.setAppVerName("1.1.0");
        builder.setDefaultConfig(DefaultConfigProvider.getDefaultConfig());
        builder.setSplashFrontActivityClass(SplashFrontActivity.class);

        SdkOptions options = builder.build();
        // Runs in every allowed process, not just the main one, and receives the options built
        // above plus sdkListener.
        MoneySdk.init(this, sdkListener, options);
        //游戏价值双倍领取
        GvDoubleManager.INSTANCE.initGameDouble();
        initModules();

        // The startup tasks touch preferences, login and receivers, so they are limited to the
        // main process and are not repeated in the push, step and miniapp processes.
        if (getPackageName().equals(processName)) {
            initStartupTasks();
        }

        JsonStatReporter.getInstance().onEvent("app_action");


    }

    public final void initModules() {
        // The debug flag is only passed to init; the floating log button is shown regardless of
        // it.
        LogManager.INSTANCE.init(this, GlobalConfig.debugMode, ZTPresenter.class, GVPresenter.class);
        LogManager.INSTANCE.showLogFloatBtn();
    }


    public final void initStartupTasks() {
        registerNotificationReceiver();
        //获取启动次数
        int launchCount = SpManager.getInstance().getInt("key_app_launch_count", 0) + 1;
        // The count is read, incremented and written back, so the first launch stores 1 and each
        // later main-process start adds one.
        SpManager.getInstance().putInt("key_app_launch_count", launchCount);

        int version = SpManager.getInstance().getInt("install_version", 0);
        // install_version is decided once. After it holds 4 (installed today) or 1 (installed
        // earlier) it is no longer 0, and this branch does not run again.
        if(version ==0){
            //判断是否是今天安装的新用户
            String installDate = MachineUtil.getDateInstall(this);
            String todayDate = DateUtil.format(System.currentTimeMillis());
            if(installDate.equals(todayDate)){
                //新用户
                SpManager.getInstance().putInt("install_version", 4);
            }else{
                //老用户
                SpManager.getInstance().putInt("install_version", 1);
            }
        }

        LoginHelper loginHelper = new LoginHelper();
        // The success branch logs and drives PresenterManager, while the failure branch is empty,
        // so a failed login is not retried here.
        loginHelper.login(this, new LoginHelper.OnMoneyLoginListener() {
            @Override
            public void onLoginSucceeded() {
                LogUtil.info("Login", "登陆成功 | 请求ab方案");
                PresenterManager.INSTANCE.start();
                LogUtil.info("Login", "登陆成功 | 请求精细化方案");
                PresenterManager.INSTANCE.stop();
            }

            @Override
            public void onLoginFailed() {

            }
        }, true);

        // An upgrade the upgrade SDK finds opens the upgrade screen.
        Beta.upgradeListener = (ret, info, isManual, isSilence) -> {
            // A null info means no upgrade was found. FLAG_ACTIVITY_NEW_TASK is required because
            // the activity is started from the application context rather than from an activity.
            if (info != null) {
                startActivity(new Intent(this, UpgradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        // The listener is assigned before init, so any check that init triggers already reaches
        // it.
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);

        // The type 6 activation is sent once per install, and only for users not installed today.
        // A user installed today keeps the flag false, so a launch on a later day sees different
        // dates, reports, and sets the flag.
        if(!SpManager.getInstance().getBoolean("key_report_event_type_6", false)){
            //判断是否是今天安装的新用户
            String installDate = MachineUtil.getDateInstall(this);
            String todayDate = DateUtil.format(System.currentTimeMillis());
            if(!installDate.equals(todayDate)){
                //老用户 上报
                ActivateHelper.INSTANCE.activate(6);
                SpManager.getInstance().putBoolean("key_report_event_type_6", true);
            }




        }


        //锁屏广告初始化
        ChargeLockMng.INSTANCE.init(this);
        SideManager.INSTANCE.init(this, false);
        //个推初始化
        PushManager.getInstance().initialize(this);

        UserFactory.INSTANCE.requestUserData();

        // ADB_ENABLED is read with a default of 0, so a missing setting reports status 0; any
        // positive value reports 1.
        boolean usbStatus = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
        StatReporter.getInstance().onEventWithParams("USB 调试模式_开启状态", "", new StatParam("status", (usbStatus ? 1 : 0)));

        //记录页面访问情况
        ActivityStackManager.INSTANCE.init(this);
        // The provider names a page by its activity class. For MainActivity it walks the attached
        // fragments and uses the first one that matches. Any other case, including a MainActivity
        // with no matching fragment, falls back to the simple class name, for example
        // MainActivity-跳出.
        ActivityStackManager.INSTANCE.setPageNameProvider(pageInfo -> {
            Class clazz = pageInfo.getActivityClass();
            if (ExchangeActivity.class.equals(clazz)) {
                return "提现-跳出";
            } else if (TurntableActivity.class.equals(clazz)) {
                return "大转盘-跳出";
            } else if (JoinMatchActivity.class.equals(clazz)) {
                return "走路赛-跳出";
            } else if (LotteryTicketActivity.class.equals(clazz)) {
                return "福利券-跳出";
            } else if (InviteCodeActivity.class.equals(clazz)) {
                return "邀请好友-跳出";
            } else if (CheckBatteryActivity.class.equals(clazz)) {
                return "电池检测-跳出";
            } else if (SplashActivity.class.equals(clazz) || SplashFrontActivity.class.equals(clazz)) {
                return "开屏广告-跳出";
            } else if (TTRewardVideoActivity.class.equals(clazz) || TTRewardExpressVideoActivity.class.equals(clazz)) {
                return "激励广告-跳出";
            } else if (SettingActivity.class.equals(clazz)) {
                return "设置-跳出";
            } else if (AboutActivity.class.equals(clazz)) {
                return "关于我们-跳出";
            } else if (MainActivity.class.equals(clazz)) {
                for (Class<Fragment> fragmentClass : pageInfo.getFragments()) {
                    if (fragmentClass.equals(HomeStepFragment.class)) {
                        return "走路赚-跳出";
                    } else if (fragmentClass.equals(IdiomFragment.class)) {
                        return "猜成语-跳出";
                    } else if (fragmentClass.equals(NewScratchFragment.class)) {
                        return "刮刮卡-跳出";
                    } else if (fragmentClass.equals(UserFragment.class)) {
                        return "我的-跳出";
                    } else if (fragmentClass.equals(GameFragment.class)) {
                        return "娱乐-跳出";
                    }
                }
            }
            return clazz.getSimpleName() + "-跳出";
        });


       // This method reads the flag but never sets it, so activate(-1) is called on every
       // main-process startup while the flag stays false.
       if (!SpManager.getInstance().getBoolean("key_activated_type_-1", false)) {
            ActivateHelper.INSTANCE.activate(-1);
        }


    }

    @Override
    public Notification getNotification() {
        // onCreate skips setApplication in processes that isAllowedProcess rejects, so it is set
        // here as well before the notification is built.
        GlobalApplication.setApplication(this);

        return NotificationService.buildNotification(this, false);
    }

    public final void registerNotificationReceiver() {
        // Kept in a field so onTerminate can unregister the same instance.
        notificationReceiver = new NotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionNames.ACTION_BOX);
        intentFilter.addAction(ActionNames.ACTION_RANDOM_COIN);
        intentFilter.addAction(ActionNames.ACTION_WELFARE_VOUCHER);
        intentFilter.addAction(ActionNames.ACTION_DEFAULT);

        // Registration happens only from initStartupTasks, so the receiver for these four actions
        // exists only in the main process.
        registerReceiver(notificationReceiver, intentFilter);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        String processName = AppUtil.getProcessName(this, Process.myPid());
        // Mirrors the process checks in onCreate so that teardown runs only where setup ran.
        if (!isAllowedProcess(processName)) {
            return;
        }
        MoneySdk.destroy();
        if (getPackageName().equals(processName)) {

            ARouterHelper.destroy();
        }

        unregisterReceiver(notificationReceiver);
    }

    @Override
    public int getNotificationId() {
        // Fixed id: posting another notification with the same id replaces the one shown rather
        // than adding a second.
        return 123;
    }

    public final boolean isAllowedProcess(String processName) {
        // An empty or null name counts as allowed. Checking it first also keeps the contains call
        // below from running on null.
        if (TextUtils.isEmpty(processName)) return true;
        String pkgName = this.getPackageName();
        String pkgNamePushP = this.getPackageName() + ":pushservice";
        String pkgNameTodayStep = this.getPackageName() + ":todaystep";
        boolean isMainProcess = TextUtils.equals(processName, pkgName);
        boolean isPushTaskProcess = TextUtils.equals(processName, pkgNamePushP);
        boolean isTodayStepProcess = TextUtils.equals(processName, pkgNameTodayStep);
        // Example: with package p, processes p, p:pushservice and p:todaystep pass by exact match,
        // p:other is rejected, and any name containing miniapp passes.
        boolean isMiniappSdkWebViewProcess = processName.contains("miniapp");
        return isMainProcess || isPushTaskProcess || isTodayStepProcess || isMiniappSdkWebViewProcess;
    }
}
