package com.lanvelia.data

/** One reward task, named by its code. */
open class Task {
    var code: String = ""
    var name: String? = null
}

/** What a reported reward gave: amounts in coins. */
class ReportReturn {
    var code: String? = null
    var awardAmount: Int = 0
    var amountExtra: Int = 0
    var currentAmount: Int = 0
    var canDouble: Boolean = false
    var umkDouble: Boolean = false
    var power: Int = 2
    var isRight: Boolean = false
}

/** Ad positions used by a reward dialog, and its animation styles ("1,3": one picked). */
class AdInfo {
    var dialog_id: String? = null
    var double_id: String? = null
    var rvideo_id: String? = null
    var dialog_style: String? = null

    /** Styles 1 to 3 have an animation. */
    fun isValidDialogStyle(style: String): Boolean = style == "1" || style == "2" || style == "3"
}

/** Ad position of the video shown before a reward. */
class GoldStatusData {
    var before: String? = null
}

class ReportResult : BasicResult() {
    var data: ReportReturn? = null
}

class TaskListResult : BasicResult() {
    var data: List<Task>? = null
}

class TaskDetailResult : BasicResult()

class AmountTypeResult : BasicResult() {
    var data: List<AmountType> = ArrayList()
}

class RequestWithdrawResult : BasicResult() {
    var data: Withdrawal? = null

    /** The withdrawal recorded: its amount in yuan, as text. */
    class Withdrawal {
        var amount: String? = null
    }
}

class SmallwithdrawalsData {
    var acWithdrawResp: List<SmallwithdrawalsResp>? = null

    /** A small withdrawal on offer, shown in the amount list. */
    class SmallwithdrawalsResp : AmountType() {
        var id: String? = null
        var withdrawAmount: Float? = null
        var withdrawFlag: Int? = null
        var title: String? = null
        var leftCount: Int? = null
    }
}

class SmallwithdrawalsResult : BasicResult() {
    var data: SmallwithdrawalsData? = null
}

class Balance {
    var assetType: String = ""
    var balance: Double = 0.0
}

class BalancesResult : BasicResult() {
    var data: List<Balance>? = null
}

class WeChatLoginResult : BasicResult() {
    var data: UserInfo? = null
}

class UserInfo {
    var nickname: String? = null
    var avatar: String? = null
}

/** Answer of the visitor login. */
class LoginResult : BasicResult() {
    var data: LoginData? = null

    class LoginData {
        var token: String? = null
        var createTime: Long? = null
        var activeDay: Int? = null
        var uk: String? = null
        var appId: String? = null
        var thirdPartType: Int? = null
        var userInfo: UserInfo? = null
        var abFlag: Boolean? = null
    }
}

class Step {
    @JvmField
    var canExSteps: Int = 0
    @JvmField
    var todaySteps: Int = 0
}

class StepResult : BasicResult() {
    var data: Step? = null
}

class FakeUserResult : BasicResult() {
    var data: FakeUsers? = null

    class FakeUsers {
        var list: List<UserInfo>? = null
    }
}

/** A native ad offering an app: 1 shown, 2 downloaded, 3 installed. */
class DownloadAppInfo {
    var ad: Any? = null
    var adId: String? = null
    var currentStatus: Int = 1
}

/** The random-coin activity's state, read from RandomData.uaStatus. */
class RandomUaStatus {
    var amount: Int = 0
    var awardType: Int = 0
    var dayLimit: Int = 0
    var dayTimeSt: Long = 0L
    var coinMap: String? = null
}
