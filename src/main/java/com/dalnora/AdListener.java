package com.dalnora;

import android.view.View;

import com.base.custom.Ad;

/**
 * Ad events, in the order an ad gives them: onNative (native ads only), onAdShow, onAdClicked,
 * onAdRewarded, onAdClosed; or onAdShowFailure when nothing could be shown.
 */
public interface AdListener {
    void onNative(String placementId, View view, Ad ad);

    void onAdShow(String placementId, Ad ad);

    void onAdShowFailure(String placementId, Ad ad);

    void onAdClicked(String placementId, Ad ad);

    void onAdRewarded(String placementId, Ad ad);

    void onAdClosed(String placementId, boolean rewarded, Ad ad);
}
