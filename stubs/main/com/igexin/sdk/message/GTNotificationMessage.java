// Stands in for the push SDK's notification message: a shown or tapped push notification.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String taskId;

    public GTNotificationMessage(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
