/*
 * Callback contract for game-value events: start, finish, double, hide and close notifications,
 * plus rewards and results keyed by a game type string and error codes. It also has hooks to
 * attach a GVContract presenter and to store per-game ad flags.
 */
package com.module.gamevaluelibrary;

import com.module.gamevaluelibrary.data.GameValueResult;

import org.json.JSONException;

public interface GameValueListener {
    void onClose();

    void onReward(String gameType, Integer id, String type);


    void onResult(String gameType, GameValueResult result);

    void onFinished(String gameType, GameValueResult result);

    void onStarted(String gameType, GameValueResult result);

    void onDoubled(String gameType);

    void onHidden(String gameType);

    void onError(String code);

    void setListener(GVContract.Presenter presenter);

    void saveFlag(String gameType, boolean hasAd);

    /**
     * Unlike saveFlag, this may throw JSONException, so callers must handle it.
     */
    void updateFlag(String gameType, boolean hasAd) throws JSONException;

}
