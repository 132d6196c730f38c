package com.lanvelia.web

import com.elrivel.web.WebBackHandler

/** A fragment hosting a web page: it gets the page's delegate (back navigation) and title. */
interface WebFragmentParent {
    fun onGetDelegate(delegate: WebBackHandler)
    fun onGetWebTitle(title: String?)
}
