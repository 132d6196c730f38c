package com.lanvelia.ad.floatwindow;

import com.base.custom.ShellFloatView;
import com.lanvelia.ad.downloadapp.DownloadAppHolder;

public final class FloatWindowView implements ShellFloatView {

    /**
     * type and advertId are ignored, and the holder created here is discarded.
     */
    public FloatWindowView(int type, int advertId) {
        new DownloadAppHolder();
    }

    @Override
    public void onShow() {

    }
}
