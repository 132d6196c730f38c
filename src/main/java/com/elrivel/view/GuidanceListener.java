/*
 * Single no-argument callback interface signalling that guidance has finished.
 */
package com.elrivel.view;

public interface GuidanceListener {
    void onGuidanceFinished();
}
