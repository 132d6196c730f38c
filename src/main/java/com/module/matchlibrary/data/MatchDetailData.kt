/*
 * A nested response for the current challenge. data and each of its five parts are nullable, so
 * readers check each part before use.
 */
package com.module.matchlibrary.data

import com.lanvelia.data.BasicResult

/**
 * 当前挑战赛：dbs 为可报名的下一期，todayDbs 为今天进行中的一期，
 * dbsUser / todayDbsUser 存在表示已报名，lastAward 为上一期结果（status 1 成功，0 失败，-1 待结算）
 */
class MatchDetailData : BasicResult() {
    var data: DataBean? = null

    class DataBean {
        var dbs: DbsBean? = null
        var dbsUser: DbsUserBean? = null
        var todayDbs: DbsBean? = null
        var todayDbsUser: DbsUserBean? = null
        var lastAward: LastAwardBean? = null

        class DbsBean {
            var id: String? = null
            var period: Int = 0
            var totalCoin: String? = null
            var totalPeopleCount: String? = null
            /**
             * The only fractional field; the other counts and totals are ints or text.
             */
            var ticketCost: Double = 0.0
            var realAward: String? = null
            var totalTargetPeopleCount: Int = 0
        }

        class DbsUserBean {
            var dbsId: String? = null
            var currentIndex: Int = 0
        }

        class LastAwardBean {
            var dbsId: String? = null
            var dbsUserId: String? = null
            /**
             * Starts at -1, the pending value, rather than at 0, which would read as a failure.
             */
            var status: Int = -1
            var awardAmount: Int = 0
        }
    }
}
