package com.dalnora.model.analysis

import com.dalnora.AdManager

/** Ad-layer events go out through the same report as the app's own. */
object AnalysisLogger {
    fun log(event: String, vararg params: AnalysisParam) {
        AdManager.getInstance().reportEvent(event, "", null, params.associate { it.key to it.value.orEmpty() })
    }
}
