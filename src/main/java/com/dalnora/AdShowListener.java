/*
 * Gives every AdListener callback an empty body, so a subclass overrides only the events it needs,
 * as DefaultSplashActivity does with show failure and close; all other events are dropped
 * silently.
 */
package com.dalnora;

import android.view.View;

import com.base.custom.Ad;

/** An AdListener that ignores every event it does not override. */
public abstract class AdShowListener implements AdListener {
    @Override
    public void onNative(String placementId, View view, Ad ad) {
    }

    @Override
    public void onAdShow(String placementId, Ad ad) {
    }

    @Override
    public void onAdShowFailure(String placementId, Ad ad) {
    }

    @Override
    public void onAdClicked(String placementId, Ad ad) {
    }

    @Override
    public void onAdRewarded(String placementId, Ad ad) {
    }

    @Override
    public void onAdClosed(String placementId, boolean rewarded, Ad ad) {
    }
}
