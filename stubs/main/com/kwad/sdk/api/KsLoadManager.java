// Stands in for the content/ad SDK's load manager: builds the content feed page for a placement.
package com.kwad.sdk.api;

public class KsLoadManager {
    public KsContentPage loadContentPage(KsScene scene) {
        return new KsContentFragment();
    }
}
