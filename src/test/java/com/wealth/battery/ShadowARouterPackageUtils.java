package com.wealth.battery;

import android.content.Context;

import com.alibaba.android.arouter.utils.PackageUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Makes ARouter rebuild its route tables at every start instead of reading its cache. */
@Implements(PackageUtils.class)
public class ShadowARouterPackageUtils {
    @Implementation
    public static boolean isNewVersion(Context context) {
        return true;
    }
}
