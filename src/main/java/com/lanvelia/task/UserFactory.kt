package com.lanvelia.task

import com.lanvelia.data.FakeUserResult
import com.lanvelia.global.util.LogUtil
import com.lanvelia.global.util.http.RequestConfig
import com.lanvelia.global.util.http.UmkRetrofitUtils
import com.lanvelia.http.ApiService
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import android.text.TextUtils

/**
 * Keeps an in-memory pool of users filled from the fakeUsers endpoint and hands out random picks
 * from it. requestUserData must finish before picks return real users. Until then randomUser
 * yields an empty placeholder, and randomUserList returns an empty list for any positive size.
 */
object UserFactory {
    private val users = ArrayList<User>()

    // 获取用户数据
    fun requestUserData() {
        UmkRetrofitUtils.getInstance()?.create(ApiService::class.java)
            ?.fakeUsers()?.compose(RequestConfig.getScheduler<FakeUserResult>())
            ?.map<FakeUserResult>(FakeUserMapper)
            ?.subscribe(FakeUserHandler, FakeUserErrorHandler)
    }

    fun randomUser() : User {
        if (users.isEmpty()) {
            return User("", "", 0f)
        } else {
            // Picks a uniformly random index into the pool.
            return users[(0 until users.size).random()]
        }
    }

    fun randomUserList(size : Int, changeAward : Boolean = false) : ArrayList<User> {
        val list = ArrayList<User>()
        // Asking for more users than the pool holds returns an empty list. This also keeps the
        // loop below from spinning forever, since it needs size distinct users.
        if (size > users.size) {
            return list
        }

        // Keeps drawing random users and rejects any already picked, so the result has no
        // duplicates.
        while (list.size != size) {
            val user = randomUser()
            if (!list.contains(user)) {
                if (changeAward) {
                    // The award is written into the shared pool object, so later picks carry it
                    // too; 1000..5000 divided by 100 gives 10.00 to 50.00, for example 2537
                    // becomes 25.37.
                    user.award = (1000..5000).random() * 1f / 100f
                }

                list.add(user)
            }
        }

        // 从大到小
        if (list.size > 1) {
            list.sortWith(AwardComparator())
        }
        return list
    }

    class AwardComparator : Comparator<User> {
        /**
         * Compares user2 to user1, reversing the natural order so the highest award comes first.
         */
        override fun compare(user1: User, user2: User): Int = user2.award.compareTo(user1.award)
    }

    private object FakeUserMapper : Function<FakeUserResult, FakeUserResult> {
        @Throws(Exception::class)
        override fun apply(it: FakeUserResult): FakeUserResult {
            return checkResult(it)
        }

        private fun checkResult(it: FakeUserResult): FakeUserResult {
            it.isResultOk
            return it
        }
    }

    private object FakeUserHandler : Consumer<FakeUserResult> {
        @Throws(Exception::class)
        override fun accept(result: FakeUserResult) {
            // Only code 0 responses are used. Entries missing a nickname or avatar are skipped,
            // and each new user starts with an award of 100.
            if (result.code == 0) {
                result.data?.list?.forEach {
                    // 保存用户信息
                    if (!TextUtils.isEmpty(it.nickname) && !TextUtils.isEmpty(it.avatar)) {
                        val user = User(it.nickname!!, it.avatar!!, 100f)
                        // Equality includes the award, so this drops repeats only while the stored
                        // user still has its starting award.
                        if (!users.contains(user)) {
                            users.add(user)
                        }
                    }
                }

                LogUtil.info("User", "模拟用户数据加载完毕: ${result.data?.list?.size}")
            }
        }
    }

    // 请求失败时不做处理
    private object FakeUserErrorHandler : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
        }
    }

}
