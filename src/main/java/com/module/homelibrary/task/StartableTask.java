/*
 * A flow node with no work of its own, whose shouldRun returns false. start and the static
 * startTask only forward to the base class execute().
 */
package com.module.homelibrary.task;

public final class StartableTask extends com.lanvelia.flow.BaseTaskNode {

    public static final void startTask(StartableTask task) {
        task.start();
    }

    public final void start() {
        execute();
    }

    @java.lang.Override()
    public boolean shouldRun() {
        return false;
    }

    @java.lang.Override()
    public void doWork() {
    }
    
    public StartableTask() {
        super();
    }
}
