/*
 * View contract for a records screen: it shows record lists, match info, loading and empty states,
 * and forwards events to a record listener.
 */
package com.module.matchlibrary.record;

import com.module.matchlibrary.data.MatchInfoData;
import com.module.matchlibrary.data.MatchRecordData;

public interface RecordPresenter {

    void showRecords(MatchRecordData records);

    void showMatchInfo(MatchInfoData matchInfoData);

    void showLoading();

    void showEmpty();

    void setListener(RecordEventListener listener);
}
