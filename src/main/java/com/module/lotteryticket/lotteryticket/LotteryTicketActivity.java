/*
 * Hosts the voucher lottery screen: onCreate inflates the layout, then initView wires the back
 * button to close the activity and calls initFragment. initFragment passes the "from" intent extra
 * to a new fragment, hands that fragment to a new presenter, and swaps it into the content
 * container.
 */
package com.module.lotteryticket.lotteryticket;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanvelia.global.basic.BasicActivity;
import com.module.lotteryticket.R;

import java.util.HashMap;

@Route(path = "/lotteryticket/lotteryticket/LotteryTicketActivity")
public final class LotteryTicketActivity extends BasicActivity {
    public HashMap _$_findViewCache;

    public final void initFragment() {
        String stringExtra = getIntent().getStringExtra("from");
        LotteryTicketFragment fragment = new LotteryTicketFragment();
        fragment.setFrom(stringExtra);
        // No reference to the presenter is kept in this class.
        new LotteryTicketPresenter2(fragment);
        // replace runs on every onCreate, so after recreation a fresh fragment supersedes any one
        // the system restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_ticket);
        initView();
    }

    public final void initView() {
        ((AppCompatImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        initFragment();
    }

    /**
     * Lookups are cached per id after the first call; a missing view is stored as null and looked
     * up again next time, since get returns null for it too.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
