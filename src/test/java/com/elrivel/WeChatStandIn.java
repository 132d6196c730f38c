package com.elrivel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;

import java.util.UUID;

/**
 * Stand-in for the WeChat app on the phone, which TestStepApplication puts under the app's WXHelper in place of the
 * served SDK's handle (that one finds no WeChat under Robolectric). WeChat is installed (a test that needs it absent
 * sets {@link #installed} to false). An auth request is agreed to at once, as by a user: WeChat opens the app's entry
 * (the manifest's wxapi.WXEntryActivity; the system opens the alias's target) with a SendAuth.Resp (ERR_OK, a new code,
 * the request's state), which handleIntent hands to the entry. Other calls answer as the SDK does with WeChat present.
 */
public class WeChatStandIn implements IWXAPI {
    public boolean installed = true;
    private final Context app;

    public WeChatStandIn(Context app) {
        this.app = app;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!installed || !req.checkArgs()) return false;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = UUID.randomUUID().toString().replace("-", "");
            resp.state = ((SendAuth.Req) req).state;
            resp.transaction = req.transaction;
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            Intent entry = new Intent().putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                entry.setClassName(app, app.getPackageManager().getActivityInfo(
                        new ComponentName(app, app.getPackageName() + ".wxapi.WXEntryActivity"), 0).targetActivity);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            new Handler(Looper.getMainLooper()).post(() -> app.startActivity(entry));
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_SENDAUTH) return false;
        handler.onResp(new SendAuth.Resp(intent.getExtras()));
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return installed;
    }

    @Override
    public int getWXAppSupportAPI() {
        return installed ? Build.SDK_INT : 0;
    }

    @Override
    public boolean openWXApp() {
        return installed;
    }

    @Override
    public boolean registerApp(String appId) {
        return installed;
    }

    @Override
    public boolean registerApp(String appId, long flags) {
        return installed;
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        return installed && resp.checkArgs();
    }

    @Override
    public void unregisterApp() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void setLogImpl(ILog log) {
    }
}
