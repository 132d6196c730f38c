/*
 * Holds the current user's A/B group value in one shared object and answers exact-match checks
 * against it; AdIdManager.getAdId reads these checks to choose ad id suffixes.
 */
package com.calrenor.shell

object ABTestUtil {

    enum class AB_STATUS {
        INIT, LOADING, LOADED
    }

    var abStatus: AB_STATUS = AB_STATUS.INIT

    private var user_type_list: String? = null
    private var user_value: String? = null

    fun getUserValue(): String? {
        return user_value
    }

    fun setUserValue(user_value: String?) {
        this.user_value = user_value
    }

    fun setUserTypeList(user_type_list: String?) {
        this.user_type_list = user_type_list
    }

    /**
     * Matches are exact and case-sensitive, so a value of F, or null, counts as no group.
     */
    fun isUserB(): Boolean {
        return user_value == "b"
    }

    fun isUserF(): Boolean {
        return user_value == "f"
    }

    fun isUserF1(): Boolean {
        return user_value == "f1"
    }

    fun isUserF2(): Boolean {
        return user_value == "f2"
    }

    fun isUserG(): Boolean {
        return user_value == "g"
    }

}
