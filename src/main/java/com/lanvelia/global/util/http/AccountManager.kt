package com.lanvelia.global.util.http

import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.DateUtil

/**
 * The one store of the user's session: the visitor sign-in (token, uk, register data) and the
 * WeChat login (state, type, nickname, avatar).
 */
object AccountManager {
    private val sp get() = SpManager.getInstance()

    @JvmStatic
    fun getToken(): String = sp.getString("user_token", "")

    @JvmStatic
    fun setToken(token: String?) = sp.putString("user_token", token)

    @JvmStatic
    fun getUk(): String = sp.getString("user_uk", "")

    @JvmStatic
    fun setUk(uk: String?) = sp.putString("user_uk", uk)

    @JvmStatic
    fun getAppId(): String = sp.getString("user_app_id", "")

    @JvmStatic
    fun setAppId(appId: String?) = sp.putString("user_app_id", appId)

    /** Register time in milliseconds. */
    @JvmStatic
    fun getCreateTime(): Long = sp.getLong("user_create_time", 0L)

    @JvmStatic
    fun setCreateTime(time: Long) = sp.putLong("user_create_time", time)

    @JvmStatic
    fun getActiveDay(): Int = sp.getInt("user_active_day", 0)

    @JvmStatic
    fun setActiveDay(day: Int) = sp.putInt("user_active_day", day)

    /** Days since register, counting the register day as day 1. */
    @JvmStatic
    fun getRegisterDays(): Int = DateUtil.daysBetween(getCreateTime(), System.currentTimeMillis()) + 1

    /** 1 when the account is bound to WeChat. */
    @JvmStatic
    fun setThirdPartType(type: Int) = sp.putInt("user_third_part_type", type)

    @JvmStatic
    fun getUserName(): String = sp.getString("user_nickname", "")

    @JvmStatic
    fun setNickname(name: String?) = sp.putString("user_nickname", name)

    @JvmStatic
    fun getAvatarUrl(): String = sp.getString("user_avatar", "")

    @JvmStatic
    fun setAvatar(url: String?) = sp.putString("user_avatar", url)

    /** 1 after a WeChat login, 0 after logout. */
    @JvmStatic
    fun setLoginState(state: Int) = sp.putInt("user_login_state", state)

    /** Type 1 logs in: it is kept as the login state. */
    @JvmStatic
    fun setLoginType(type: Int) = setLoginState(type)

    /** Visitor sign-in done: a token is held. */
    @JvmStatic
    fun isSignedIn(): Boolean = getToken().isNotEmpty()

    /** Logged in with WeChat. */
    @JvmStatic
    fun isLoggedIn(): Boolean = sp.getInt("user_login_state", 0) == 1

    /** WeChat bound, by a WeChat login or by the account the sign-in returned. */
    @JvmStatic
    fun hasWechatLogin(): Boolean = isLoggedIn() || sp.getInt("user_third_part_type", 0) == 1
}
