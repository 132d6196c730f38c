package com.lanvelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.lanvelia.R;

/**
 * A spinner shown while an ad loads. With a timeout set, it closes itself after that many ms.
 */
public class LoadingDialog extends Dialog {
    private int timeout;
    private final Runnable timeoutDismiss = this::dismiss;

    public LoadingDialog(Context context) {
        super(context, R.style.money_sdk_custom_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(new ProgressBar(context));
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void show() {
        super.show();
        if (timeout > 0) getWindow().getDecorView().postDelayed(timeoutDismiss, timeout);
    }

    @Override
    public void dismiss() {
        getWindow().getDecorView().removeCallbacks(timeoutDismiss);
        super.dismiss();
    }
}
