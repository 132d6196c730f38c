/*
 * A response wrapper whose nullable data carries one page of records.
 */
package com.module.matchlibrary.data

import com.lanvelia.data.BasicResult

class MatchRecordResult : BasicResult() {
    var data: MatchRecordData? = null
}
