/*
 * A response wrapper whose nullable data carries the summary counters.
 */
package com.module.matchlibrary.data

import com.lanvelia.data.BasicResult

class MatchInfoResult : BasicResult() {
    var data: MatchInfoData? = null
}
