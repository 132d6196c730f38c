/*
 * Static wrappers over ARouter that build a route from a path, attach optional extras or flags,
 * and navigate. init must be called with the application first, because each navigate method goes
 * through ARouter.getInstance(). Every navigate method ignores a null path, and the ones that
 * return a value give null in that case.
 */
package com.module.library.arounter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.module.library.log.Logger;

public class ARouterHelper {
    public static void init(android.app.Application app) {
        Logger.log("");
        ARouter.init(app);
    }
    public static void destroy() {
        Logger.log("");
        ARouter.getInstance().destroy();
    }
    /**
     * 路由的跳转
     */
    public static java.lang.Object navigate(java.lang.String path) {
        if (path == null) {
            return null;
        }
        // Returns whatever ARouter's navigation() gives for this route, so callers should not
        // assume the result is non-null.
        return ARouter.getInstance().build(path).navigation();
    }
    /**
     * 路由的跳转
     * 携带String类型，不可用于复杂对象
     */
    public static java.lang.Object navigateWithString(java.lang.String path, java.lang.String key, java.lang.String value) {
        if (path == null) {
            return null;
        }
        // key and value are handed to ARouter without any null check.
        return ARouter.getInstance().build(path).withString(key, value).navigation();
    }
    /**
     * 路由的跳转
     * 携带Boolean类型，不可用于复杂对象
     */
    public static java.lang.Object navigateWithBoolean(java.lang.String path, java.lang.String key, boolean value) {
        if (path == null) {
            return null;
        }
        return ARouter.getInstance().build(path).withBoolean(key, value).navigation();
    }
    /**
     * 路由的跳转
     */
    public static void navigateWithFlags(java.lang.String path, android.os.Bundle bundle, int flags) {
        // Unlike navigateForResult, a null bundle here means no navigation at all, not a
        // navigation without extras.
        if (path != null && bundle != null) {
            ARouter.getInstance().build(path).withFlags(flags).with(bundle).navigation();
        }
    }
    /**
     * 路由的跳转
     */
    public static void navigateWithBundle(java.lang.String path, android.os.Bundle bundle) {
        if (path != null && bundle != null) {
            ARouter.getInstance().build(path).with(bundle).navigation();
        }
    }
    /**
     * 路由的跳转
     */
    public static void navigateForResult(java.lang.String path, android.os.Bundle bundle, android.app.Activity activity, int code) {
        if (path == null) {
            return;
        }
        // With no bundle the route still opens, only without extras. The result comes back to
        // activity's onActivityResult under code.
        if (bundle == null) {
            ARouter.getInstance().build(path).navigation(activity, code);
        } else {
            ARouter.getInstance().build(path).with(bundle).navigation(activity, code);
        }
    }
    public ARouterHelper() {
        super();
    }
}
