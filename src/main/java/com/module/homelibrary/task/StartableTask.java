package com.module.homelibrary.task;

public final class StartableTask extends com.lanvelia.flow.BaseTaskNode {

    public static final void startTask(StartableTask task) {
        task.start();
    }

    public final void start() {
        throw null;
    }
    
    public StartableTask() {
        super();
    }
}
