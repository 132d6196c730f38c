package com.lanvelia.ad.downloadapp;

import android.view.View;

import com.base.custom.Ad;
import com.dalnora.AdListener;
import com.lanvelia.data.DownloadAppInfo;

/**
 * Listener of a native ad that keeps the rendered view and the ad for the dialog showing it.
 * Subclasses name the layout of a download-type ad.
 */
public class DownloadAppAdListener implements AdListener {
  private View adView;
  private DownloadAppInfo appInfo;

  public int getLayoutId() {
    return 0;
  }

  public View getAdView() {
    return adView;
  }

  public DownloadAppInfo getDownloadAppInfo() {
    return appInfo;
  }

  @Override
  public void onNative(String placementId, View view, Ad ad) {
    adView = view;
    appInfo = new DownloadAppInfo();
    appInfo.setAd(ad);
    appInfo.setAdId(placementId);
  }

  @Override
  public void onAdShow(String placementId, Ad ad) {
  }

  @Override
  public void onAdShowFailure(String placementId, Ad ad) {
  }

  /** A clicked download ad moves on to "downloaded, not installed" (2). */
  @Override
  public void onAdClicked(String placementId, Ad ad) {
    if (appInfo != null && ad != null && ad.getInteractionType() == 2) {
      appInfo.setCurrentStatus(2);
    }
  }

  @Override
  public void onAdRewarded(String placementId, Ad ad) {
  }

  @Override
  public void onAdClosed(String placementId, boolean rewarded, Ad ad) {
  }
}
