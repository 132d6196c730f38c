/*
 * View contract for showing match detail, info and error text, and for attaching a match event
 * listener.
 */
package com.module.matchlibrary.match;

import com.module.matchlibrary.data.MatchDetailData;

public interface MatchPresenter {

    void showDetail(MatchDetailData data);

    void showInfo(String text);

    void showError(String text);

    void setListener(MatchEventListener listener);

}
