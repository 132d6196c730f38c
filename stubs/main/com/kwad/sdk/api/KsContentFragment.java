// Stands in for the content SDK's feed screen: 8 items play one after another (15 s each, a tap skips); every third is an "Ad" placeholder unless KsAdSDK.failToFill.
package com.kwad.sdk.api;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Unlike the content SDK's feed of real short videos, this stub shows text slides on a fixed
 * 15-second timer, and it never raises onVideoPlayError.
 */
public class KsContentFragment extends Fragment implements KsContentPage {
    static final int ITEMS = 8;
    static final long PLAY_MS = 15_000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completed = this::onCompleted;
    private VideoListener videoListener;
    private PageListener pageListener;
    private TextView screen;
    private ContentItem current;
    private boolean ended;

    @Override
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    @Override
    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        screen.setTextSize(32);
        screen.setTextColor(Color.WHITE);
        screen.setOnClickListener(v -> next());
        return screen;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (current == null) {
            show(0);
            return;
        }
        if (pageListener != null) pageListener.onPageResume(current);
        if (videoListener != null) videoListener.onVideoPlayResume(current);
        if (!ended) handler.postDelayed(completed, PLAY_MS);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(completed);
        if (current != null && videoListener != null) videoListener.onVideoPlayPaused(current);
        if (current != null && pageListener != null) pageListener.onPagePause(current);
        super.onPause();
    }

    private void show(int position) {
        boolean ad = position % 3 == 2 && !KsAdSDK.failToFill;
        current = new ContentItem(position, ad ? 2 : 1);
        screen.setText(ad ? "Ad" : "视频 " + (position + 1));
        screen.setBackgroundColor(ad ? 0xFFB8860B : Color.BLACK);
        if (pageListener != null) pageListener.onPageEnter(current);
        if (videoListener != null) videoListener.onVideoPlayStart(current);
        handler.postDelayed(completed, PLAY_MS);
    }

    private void onCompleted() {
        ended = current.position + 1 >= ITEMS;
        if (videoListener != null) videoListener.onVideoPlayCompleted(current);
        next();
    }

    private void next() {
        if (current.position + 1 >= ITEMS) return;
        handler.removeCallbacks(completed);
        if (pageListener != null) pageListener.onPageLeave(current);
        show(current.position + 1);
    }
}
