/*
 * Callback a match screen uses to report status changes and match details.
 */
package com.module.matchlibrary.match;

public interface MatchEventListener {

    void onStatusChanged(int status);

    void onMatchInfoReceived(String imgUrl, String nickName, String currentStep, String coinNum, String code);

}
