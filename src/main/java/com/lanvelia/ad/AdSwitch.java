package com.lanvelia.ad;

/**
 * Each constant carries its key string, which getKey returns for looking up that switch.
 */
public enum AdSwitch {
    AD("AD-Switch"),
    WALLPAPER("setWallpaper"),
    TUIA("tuia"),
    GUAKA("guaka-Switch"),
    TASK_SWITCH("task-Switch"),
    GAME_SWITCH("game-Switch"),
    VIDEO("video-Switch"),
    AD_TOAST_SWITCH("AD-Toast-Switch"),
    NEWS_TAB("news-Switch"),
    GAME2_SWITCH("game2-Switch"),
    ;

    public final String key;

    AdSwitch(String str) {
        this.key = str;
    }

    public final String getKey() {
        return key;
    }

}
