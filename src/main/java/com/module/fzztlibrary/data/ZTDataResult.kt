package com.module.fzztlibrary.data

import com.lanvelia.data.BasicResult

/**
 * data.data is the encoded payload, or null when there is no plan
 */
class ZTDataResult : BasicResult() {
    var data: Data? = null

    class Data {
        var data: String? = null
    }
}
