/*
 * Shows the details of up to two idioms passed through ARouter. onCreate sets the layout and calls
 * initView, which injects both extras, binds the back and continue buttons, fills each detail view
 * that has data and reports a display event. Continue finishes with RESULT_OK and back finishes
 * with the default result. A caller that started this screen for a result can therefore tell the
 * two exits apart.
 */
package com.module.idiomlibrary;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanvelia.stat.StatReporter;
import com.module.gamevaluelibrary.data.IdiomResult;

import kotlin.Metadata;

/**
 * 成语释义
 */
@Metadata(d1 = "", d2 = {"Lcom/module/idiomlibrary/IdiomInterpretationActivity;", "Lcom/lanvelia/global/basic/BasicActivity;", "()V", "mIdiomDetail1", "Lcom/module/gamevaluelibrary/data/IdiomResult$WordDetails;", "mIdiomDetail2", "initView", "", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "idiomLibrary_release"}, mv = {1, 1, 16})
@com.alibaba.android.arouter.facade.annotation.Route(path = "/idiomModule/idiomModule/idiomInterpretationActivity")
public final class IdiomInterpretationActivity extends com.lanvelia.global.basic.BasicActivity {
    // ARouter.inject fills this field from the extra named idiomDetail1, and detail2 below from
    // idiomDetail2. Either field stays null when its extra is absent.
    @com.alibaba.android.arouter.facade.annotation.Autowired(name = "idiomDetail1")
    public com.module.gamevaluelibrary.data.IdiomResult.WordDetails detail1;
    @com.alibaba.android.arouter.facade.annotation.Autowired(name = "idiomDetail2")
    public com.module.gamevaluelibrary.data.IdiomResult.WordDetails detail2;
    
    public final void initView() {
        // This must run before the fields are read below; otherwise both are still null and
        // neither detail view gets filled.
        ARouter.getInstance().inject(this);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StatReporter.getInstance().onEvent("\u6210\u8bed_\u6210\u8bed\u91ca\u4e49_\u8fd4\u56de_\u70b9\u51fb", "30071");
                IdiomInterpretationActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.continue_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StatReporter.getInstance()
                        .onEvent("\u6210\u8bed_\u6210\u8bed\u91ca\u4e49_\u7ee7\u7eed\u586b\u8bcd_\u70b9\u51fb", "30072");
                // -1 is RESULT_OK. It is set before finish so that the caller receives it.
                IdiomInterpretationActivity.this.setResult(-1);
                IdiomInterpretationActivity.this.finish();
            }
        });
        IdiomResult.WordDetails detail1 = this.detail1;
        // A detail is bound only when it is present; a missing one leaves that view as the layout
        // defines it.
        if (detail1 != null) {
            ((IdiomDetailView) findViewById(R.id.idiom_1)).setData(detail1);
        }
        IdiomResult.WordDetails detail2 = this.detail2;
        if (detail2 != null) {
            ((IdiomDetailView) findViewById(R.id.idiom_2)).setData(detail2);
        }
        // Reported once per initView call, so it is sent again each time the activity is
        // recreated.
        StatReporter.getInstance().onEvent("\u6210\u8bed_\u6210\u8bed\u91ca\u4e49_\u5c55\u793a", "30070");
    }
    
    @java.lang.Override()
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idiom_interpretation);
        initView();
    }
    
    public IdiomInterpretationActivity() {
        super();
    }
}
