/*
 * Abstract dialog base. It keeps the activity it was built for in ownerActivity and sets, at
 * construction, whether a touch outside the dialog cancels it.
 */
package com.module.library.base;

import android.app.Activity;

/**
 * 描述:对话框基类
 */
public abstract class BaseDialog extends android.app.Dialog {
    /**
     * 上下文
     */
    public Activity ownerActivity;
    /**
     * 构造函数
     */
    public BaseDialog(Activity activity, int themeResId, boolean canceledOnTouchOutside) {
        super(activity, themeResId);
        this.ownerActivity = activity;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
