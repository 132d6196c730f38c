// Stands in for the content SDK's feed page: a fragment of short videos and ads with play and page events.
package com.kwad.sdk.api;

import androidx.fragment.app.Fragment;

public interface KsContentPage {
    void setVideoListener(VideoListener listener);

    void setPageListener(PageListener listener);

    Fragment getFragment();

    class ContentItem {
        /** 2 and 3 are ads, 1 a video. */
        public int materialType;
        public int position;

        ContentItem(int position, int materialType) {
            this.position = position;
            this.materialType = materialType;
        }
    }

    interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayError(ContentItem item, int what, int extra);
    }

    interface PageListener {
        void onPageEnter(ContentItem item);

        void onPageResume(ContentItem item);

        void onPagePause(ContentItem item);

        void onPageLeave(ContentItem item);
    }
}
