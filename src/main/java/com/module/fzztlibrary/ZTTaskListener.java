/*
 * Marks a task's start and finish and accepts ZTCallback instances to register.
 */
package com.module.fzztlibrary;

public interface ZTTaskListener {

    void onStart();
    void addCallback(ZTCallback callback);
    void onFinish();

}
