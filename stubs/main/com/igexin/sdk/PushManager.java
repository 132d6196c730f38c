// Stands in for the push SDK entry point: gives the install a client id and hands pushes to the app's GTIntentService subclass declared in the manifest (tests push with deliverNotification/clickNotification/deliverMessage).
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private GTIntentService receiver;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        receiver = findReceiver(this.context);
        if (receiver == null) return;
        SharedPreferences prefs = this.context.getSharedPreferences("push_stub", Context.MODE_PRIVATE);
        String clientId = prefs.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).apply();
        }
        receiver.onReceiveServicePid(this.context, Process.myPid());
        receiver.onReceiveClientId(this.context, clientId);
        receiver.onReceiveOnlineState(this.context, true);
    }

    /** A notification push is shown; false if push is not started or no receiver is declared. */
    public boolean deliverNotification(String taskId) {
        if (receiver == null) return false;
        receiver.onNotificationMessageArrived(context, new GTNotificationMessage(taskId));
        return true;
    }

    /** The user taps a shown notification push. */
    public boolean clickNotification(String taskId) {
        if (receiver == null) return false;
        receiver.onNotificationMessageClicked(context, new GTNotificationMessage(taskId));
        return true;
    }

    /** A pass-through push with a payload arrives. */
    public boolean deliverMessage(String taskId, byte[] payload) {
        if (receiver == null) return false;
        receiver.onReceiveMessageData(context, new GTTransmitMessage(taskId, payload));
        return true;
    }

    private static GTIntentService findReceiver(Context context) {
        ServiceInfo[] services;
        try {
            services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            try {
                Class<?> cls = Class.forName(info.name);
                if (!GTIntentService.class.isAssignableFrom(cls)) continue;
                GTIntentService service = (GTIntentService) cls.getDeclaredConstructor().newInstance();
                service.attach(context);
                return service;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }
}
