/*
 * Handles callbacks from the push SDK's GTIntentService base. Only the notification-arrived and
 * notification-clicked callbacks do anything: each sends a StatReporter event carrying the
 * message's task id, and every other callback is empty.
 */
package com.elrivel.getui;

import android.content.Context;

import com.lanvelia.stat.StatParam;
import com.lanvelia.stat.StatReporter;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GeTuiIntentService extends GTIntentService {


    @Override
    public void onReceiveClientId(Context context, String cid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // Reports the shown event with its fixed code, passing the push task id under the key
        // "sdkpush_id".
        StatReporter.getInstance().onEventWithParams(
                "sdkpush_show",
                "30183",
                new StatParam(
                        "sdkpush_id", msg.getTaskId()
                )
        );

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        // Same payload shape as the arrival event, but with the click name and code so shown and
        // clicked counts stay separate.
        StatReporter.getInstance().onEventWithParams(
                "sdkpush_click",
                "30184",
                new StatParam(
                        "sdkpush_id", msg.getTaskId()
                )
        );
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

}
