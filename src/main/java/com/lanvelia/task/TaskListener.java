/*
 * Extends BaseCallback typed with TaskContract.Presenter. It receives a loaded task list, and the
 * ReportResult for a single Task.
 */
package com.lanvelia.task;

import com.lanvelia.basic.BaseCallback;
import com.lanvelia.data.ReportResult;
import com.lanvelia.data.Task;

import java.util.List;

public interface TaskListener extends BaseCallback<TaskContract.Presenter> {
    void onReportResult(Task task, ReportResult reportResult);

    void onTasksLoaded(List<? extends Task> list);
}
