/*
 * Hosts a WebViewFragment under a back button. onCreate inflates the layout and gets the fragment
 * from b_2.a().a with the account's uk and 0. It puts that fragment into containerFragment and
 * sets btnBack to close the screen.
 */
package com.module.homelibrary.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duoyou.task.openapi.b_2;
import com.duoyou.task.sdk.WebViewFragment;
import com.lanvelia.global.util.http.AccountManager;
import com.module.homelibrary.R;

import kotlin.Metadata;

@Metadata(d1 = "", d2 = {"Lcom/module/homelibrary/fragment/DyActivity;", "Lcom/lanvelia/global/basic/BasicActivity;", "()V", "onCreate", "", "savedInstanceState", "Landroid/os/Bundle;", "homeLibrary_release"}, mv = {1, 1, 16})
public final class DyActivity extends com.lanvelia.global.basic.BasicActivity {
    
    @java.lang.Override()
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dy);
        WebViewFragment fragment = b_2.a().a(AccountManager.getUk(), 0);
        // replace, rather than add, swaps out any fragment that super.onCreate restored after
        // recreation instead of stacking a second one. commitAllowingStateLoss avoids an exception
        // when state was already saved, but the transaction can then be lost.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerFragment, fragment).commitAllowingStateLoss();
        ((ImageView) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DyActivity.this.finish();
            }
        });
    }
    
    public DyActivity() {
        super();
    }
}
