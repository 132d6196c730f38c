// Stands in for the task-wall SDK's entry object (its name as the project's code calls it): makes the task-list page for a user.
package com.duoyou.task.openapi;

import com.duoyou.task.sdk.WebViewFragment;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    /** The task list of one kind (0 = all tasks) for the user. */
    public WebViewFragment a(String userId, int type) {
        return WebViewFragment.newInstance(userId);
    }
}
