/*
 * Hosts the join-match screen: onCreate inflates the layout, and initView sets the back button to
 * finish, reads the "from" extra into mFrom, then places the group fragment. initFragment reuses a
 * JoinMatchGroupFragment already in the content container, such as one the fragment manager
 * restores after recreation, instead of adding a second one.
 */
package com.module.matchlibrary.match;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanvelia.global.basic.BasicActivity;
import com.module.matchlibrary.R;

import java.util.HashMap;

@Route(path = "/match/match/JoinMatchActivity")
public final class JoinMatchActivity extends BasicActivity {

    public HashMap _$_findViewCache;

    /**
     * Value of the "from" intent extra, null when absent; set in initOtherEvent.
     */
    public String mFrom;

    public final void initFragment() {
        // Updating the existing fragment keeps a single instance while still passing it the
        // current source.
        if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof JoinMatchGroupFragment) {
            ((JoinMatchGroupFragment) getSupportFragmentManager().findFragmentById(R.id.content)).setFromSource(this.mFrom);
            return;
        }
        JoinMatchGroupFragment fragment = new JoinMatchGroupFragment();
        fragment.setFromSource(this.mFrom);
        // add rather than replace relies on the check above having found no group fragment in the
        // container.
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_match);
        initView();
    }

    public final void initOtherEvent() {
        mFrom = getIntent().getStringExtra("from");
    }

    public final void initView() {
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        // mFrom must be read before the fragment receives it
        initOtherEvent();
        initFragment();
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }
}
