/*
 * Holds a title and a secondary title, both fixed, plus a count that can change later.
 */
package com.module.privacycheck.data

class TitleCountItem {

    val title: String
    val secondTitle: String
    var count: Int

    constructor(title: String, secondTitle: String, count: Int) {
        this.title = title
        this.secondTitle = secondTitle
        this.count = count
    }
}
