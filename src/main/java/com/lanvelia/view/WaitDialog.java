/*
 * A dialog that cannot be cancelled and shows a formatted wait-time message. Its continue button
 * is the only control that dismisses it.
 */
package com.lanvelia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvelia.R;

public class WaitDialog extends Dialog {

    public TextView waitTimeText;
    public TextView continueButton;

    public WaitDialog(@NonNull Context context) {
        super(context, R.style.money_sdk_custom_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.money_sdk_dialog_box_wait, null, false);
        waitTimeText = view.findViewById(R.id.wait_time);
        continueButton = view.findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(v -> dismiss());
        setContentView(view);
    }

    public void setWaitTime(String waitTime) {
        // box_wait_time is used as a format pattern, so it needs one placeholder that accepts a
        // String, such as %s. A placeholder of an incompatible type makes format throw.
        String text = String.format(getContext().getString(R.string.box_wait_time), waitTime);
        waitTimeText.setText(text);
    }
}
