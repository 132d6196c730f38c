// Stands in for the keep-alive application base the app extends: a plain Application whose subclass names its foreground notification.
package com.sogou;

import android.app.Application;
import android.app.Notification;

public class BaseApplication extends Application {
    /** The notification a keep-alive foreground service would show; none by default. */
    public Notification getNotification() {
        return null;
    }

    public int getNotificationId() {
        return 0;
    }
}
