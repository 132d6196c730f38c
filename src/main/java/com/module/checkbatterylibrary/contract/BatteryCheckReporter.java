/*
 * Receives battery readings as strings with a timestamp, plus boolean options, raw status codes
 * and error messages.
 */
package com.module.checkbatterylibrary.contract;

public interface BatteryCheckReporter {

    void reportBatteryInfo(String batterylevel, String pluggedMode,
                       String health, String present, String status, String timeStamp);

    void setOption(String key, boolean param);

    void onStatus(int originStatus);

    void onError(String errorMsg);
}
