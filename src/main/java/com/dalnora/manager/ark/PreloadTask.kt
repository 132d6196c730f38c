package com.dalnora.manager.ark

import com.base.callback.EventCallback

/** Waits for a config request, then answers with the record of its scene (or null). */
class PreloadTask(
    private val callback: ((AdsBusiness?) -> Unit)?,
    private val sceneId: String?
) : EventCallback {
    override fun onEvent() {
        callback?.invoke(ArkConfigCache.get(sceneId))
    }
}
