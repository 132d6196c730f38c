/*
 * Success-or-failure notification with no payload, registered through ZTTaskListener.addCallback.
 */
package com.module.fzztlibrary;

public interface ZTCallback {

    void onSuccess();
    void onFailure();
}
