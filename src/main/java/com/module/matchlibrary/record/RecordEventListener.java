/*
 * Callbacks for record screen teardown, selection and record status updates.
 */
package com.module.matchlibrary.record;

public interface RecordEventListener {

    void onDestroy();

    void onRecordSelected(int gameIndex);

    void onRecordUpdated(int type, int status, int gameIndex);

}
