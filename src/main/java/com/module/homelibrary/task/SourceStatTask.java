/*
 * A flow node whose shouldRun returns true. When it runs, it reports one stat event with a
 * "source" parameter whose value is empty, then calls runNext to pass control on.
 */
package com.module.homelibrary.task;

public final class SourceStatTask extends com.lanvelia.flow.BaseTaskNode {
    
    @java.lang.Override()
    public boolean shouldRun() {
        return true;
    }
    
    @java.lang.Override()
    public void doWork() {
        com.lanvelia.stat.StatReporter.getInstance().onEventWithParams("", "", new com.lanvelia.stat.StatParam("source", ""));
        runNext();
    }
    
    public SourceStatTask() {
        super();
    }
}
