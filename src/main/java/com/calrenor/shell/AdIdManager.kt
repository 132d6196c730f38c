/*
 * Maps each ShellPosition, and optionally an AdKey slot within it, to an ad id string, then tags
 * that id with the current A/B group. The init block fills mAdIdMap once, when the object is first
 * touched, so the table is complete before getAdId can read it. getAdId reads the table, branching
 * on whether the entry is a bare String or a per-slot map. It then consults ABTestUtil: for users
 * in groups f, g, f1 or f2 it appends the group value, except for two exempt positions and for
 * empty ids. Positions with no entry yield an empty string.
 */
package com.calrenor.shell

import android.text.TextUtils
import java.util.EnumMap
import java.util.HashMap
import java.util.Locale

object AdIdManager {

    /**
     * Holds one of two shapes per position: a String when the position has a single id, or a
     * HashMap from AdKey to id when it has several slots. getAdId chooses its path by this runtime
     * type, so changing an entry's shape changes which call form (with or without a key) finds it.
     */
    private var mAdIdMap: EnumMap<ShellPosition, Any> = EnumMap(ShellPosition::class.java)

    /**
     * Each position gets its own new HashMap; the is HashMap check in getAdId relies on entries
     * being HashMap rather than some other Map type.
     */
    init {
        val suijiMap: MutableMap<AdKey, String> = HashMap()
        suijiMap[AdKey.TANKUANGQIAN] = "随机金币"
        suijiMap[AdKey.TANKUANGHOU] = "随机金币"
        suijiMap[AdKey.TANKUANG] = "通用_原生"
        suijiMap[AdKey.TANKUANGFANBEI] = "随机金币"
        mAdIdMap[ShellPosition.SUIJI] = suijiMap

        val baoxiangMap: MutableMap<AdKey, String> = HashMap()
        baoxiangMap[AdKey.TANKUANGQIAN] = "宝箱"
        // An empty id is returned as-is by getAdId, and the A/B suffix is skipped for it, so this
        // slot stays empty in every group.
        baoxiangMap[AdKey.TANKUANGHOU] = ""
        baoxiangMap[AdKey.TANKUANG] = "通用_原生"
        baoxiangMap[AdKey.TANKUANGFANBEI] = "宝箱"
        mAdIdMap[ShellPosition.BAOXIANG] = baoxiangMap

        val dailySignInMap: MutableMap<AdKey, String> = HashMap()
        dailySignInMap[AdKey.TANKUANG] = "高级签到"
        dailySignInMap[AdKey.GOJIHONGBAO] = "高级签到"
        dailySignInMap[AdKey.CHENGGONGTANKUANG] = "通用_原生"
        dailySignInMap[AdKey.TANKUANGFANBEI] = "高级签到"
        dailySignInMap[AdKey.TANKUANGHOU] = "高级签到"
        dailySignInMap[AdKey.DONGJIE] = "高级签到"
        mAdIdMap[ShellPosition.NEWQIANDAO] = dailySignInMap

        val newHongbaoAdIds: MutableMap<AdKey, String> = HashMap()
        newHongbaoAdIds[AdKey.TANKUANGQIAN] = "新人红包"
        newHongbaoAdIds[AdKey.TANKUANGHOU] = "新人红包"
        newHongbaoAdIds[AdKey.TANKUANG] = "通用_原生"
        newHongbaoAdIds[AdKey.TANKUANGFANBEI] = "新人红包"
        newHongbaoAdIds[AdKey.DONGJIE] = "新人红包"
        mAdIdMap[ShellPosition.XINRENHONGBAO] = newHongbaoAdIds

        val exchangeDolldAdIds: MutableMap<AdKey, String> = HashMap()
        exchangeDolldAdIds[AdKey.LINGQUAN] = "兑换劵"
        exchangeDolldAdIds[AdKey.WUJIANGLI] = "兑换劵"
        mAdIdMap[ShellPosition.EXCHANGE_DOLL] = exchangeDolldAdIds

        val mealDolldAdIds: MutableMap<AdKey, String> = HashMap()
        mealDolldAdIds[AdKey.LINGQUAN] = "新人引导_餐补"
        mealDolldAdIds[AdKey.WUJIANGLI] = "新人引导_餐补"
        mealDolldAdIds[AdKey.GUDING] = "每日餐补"
        mAdIdMap[ShellPosition.MEAL_SIGN] = mealDolldAdIds

        val duihuanbushuId: MutableMap<AdKey, String> = HashMap()
        duihuanbushuId[AdKey.DUIHUAN] = ""

        duihuanbushuId[AdKey.TANKUANGQIAN] = ""
        duihuanbushuId[AdKey.TANKUANGHOU] = "通用"
        duihuanbushuId[AdKey.TANKUANG] = "通用_原生"
        duihuanbushuId[AdKey.TANKUANGFANBEI] = "通用"

        mAdIdMap[ShellPosition.DUIHUANBUSHU] = duihuanbushuId

        val dazhuanpanId: MutableMap<AdKey, String> = HashMap()
        dazhuanpanId[AdKey.GUDING] = "通用_原生"
        dazhuanpanId[AdKey.TANKUANGQIAN] = "大转盘抽奖"
        dazhuanpanId[AdKey.TANKUANGHOU] = ""
        dazhuanpanId[AdKey.TANKUANG] = "通用_原生"
        dazhuanpanId[AdKey.TANKUANGFANBEI] = "大转盘抽奖"
        dazhuanpanId[AdKey.EWAIJIANGLI] = "大转盘抽奖"
        dazhuanpanId[AdKey.LENGQUE] = "大转盘抽奖"

        mAdIdMap[ShellPosition.DAZHUANPAN] = dazhuanpanId

        val guaguakaId: MutableMap<AdKey, String> = HashMap()
        guaguakaId[AdKey.GUDING] = "通用_原生"
        guaguakaId[AdKey.TANKUANGQIAN] = "刮刮卡"
        guaguakaId[AdKey.TANKUANGHOU] = ""
        guaguakaId[AdKey.TANKUANG] = "通用_原生"
        guaguakaId[AdKey.TANKUANGFANBEI] = "刮刮卡"
        guaguakaId[AdKey.DONGJIE] = "刮刮卡"
        guaguakaId[AdKey.LENGQUE] = "刮刮卡"
        guaguakaId[AdKey.EWAIJIANGLI] = "刮刮卡"

        mAdIdMap[ShellPosition.GUAGUAKA] = guaguakaId

        // Stored as a bare String, so only a call without an AdKey reads it; this position is also
        // exempt from the A/B suffix.
        mAdIdMap[ShellPosition.YINGYONGQIANG] = ""
        val yaoqingId: MutableMap<AdKey, String> = HashMap()
        yaoqingId[AdKey.TANKUANG] = "通用_原生"
        // YAOQING is the other position exempt from the A/B suffix, so callers get 通用_原生 here
        // unchanged in every group.
        mAdIdMap[ShellPosition.YAOQING] = yaoqingId

        val chengyuId: MutableMap<AdKey, String> = HashMap()
        chengyuId[AdKey.GUDING] = "通用_原生"
        chengyuId[AdKey.TANKUANGQIAN] = "成语"
        chengyuId[AdKey.TANKUANGHOU] = ""
        chengyuId[AdKey.TANKUANG] = "通用_原生"
        chengyuId[AdKey.TANKUANGFANBEI] = "成语"
        chengyuId[AdKey.DONGJIE] = "成语"
        chengyuId[AdKey.LENGQUE] = "成语"

        mAdIdMap[ShellPosition.CHENGYU] = chengyuId

        val buxiaoguoId: MutableMap<AdKey, String> = HashMap()
        buxiaoguoId[AdKey.JILISHIPINJIEGUOYE] = "通用_原生"

        mAdIdMap[ShellPosition.BUXIAOGUO] = buxiaoguoId

        val hongbaoyuId: MutableMap<AdKey, String> = HashMap()
        hongbaoyuId[AdKey.JIANGLIHOU] = "通用"
        hongbaoyuId[AdKey.WUJIANGLI] = "通用"
        hongbaoyuId[AdKey.TANKUANGFANBEI] = "通用"
        hongbaoyuId[AdKey.TANKUANG] = "通用_原生"
        mAdIdMap[ShellPosition.HONGBAOYU] = hongbaoyuId

        val dailyTaskAdIds: MutableMap<AdKey, String> = HashMap()
        dailyTaskAdIds[AdKey.EWAIJIANGLI] = "通用"
        dailyTaskAdIds[AdKey.TANKUANGQIAN] = "通用"
        dailyTaskAdIds[AdKey.TANKUANG] = "通用_原生"
        mAdIdMap[ShellPosition.DAILYTASK] = dailyTaskAdIds

        val baomingId: MutableMap<AdKey, String> = HashMap()
        baomingId[AdKey.BAOMING] = "步行挑战赛"
        mAdIdMap[ShellPosition.TIAOZHANSAI] = baomingId

        val fuliquanId: MutableMap<AdKey, String> = HashMap()
        fuliquanId[AdKey.LINGQUAN] = "福利券"
        mAdIdMap[ShellPosition.FULIQUAN] = fuliquanId
        // From here on, positions such as TIXIANSHENQING are bare Strings: asking for them with an
        // AdKey returns an empty string, because the map branch in getAdId does not match them.
        mAdIdMap[ShellPosition.TIXIANSHENQING] = "提现"

        mAdIdMap[ShellPosition.CHONGDIAN] = "充电赚"
        mAdIdMap[ShellPosition.CHONGDIAN_TIP] = "充电奖励"

        val dollAdIds: MutableMap<AdKey, String> = HashMap()
        dollAdIds[AdKey.TANKUANGQIAN] = "薅羊毛"
        dollAdIds[AdKey.TANKUANG] = "薅羊毛"
        dollAdIds[AdKey.TANKUANGFANBEI] = "薅羊毛"
        mAdIdMap[ShellPosition.WAWAJI] = dollAdIds

        val boostIds: MutableMap<AdKey, String> = HashMap()
        boostIds[AdKey.TANKUANGQIAN] = "手机加速"
        boostIds[AdKey.TANKUANG] = "通用_原生"
        boostIds[AdKey.TANKUANGFANBEI] = "手机加速"
        boostIds[AdKey.DONGJIE] = "手机加速"
        mAdIdMap[ShellPosition.BOOST] = boostIds

        val checkBatteryIds: MutableMap<AdKey, String> = HashMap()
        checkBatteryIds[AdKey.TANKUANGQIAN] = "电池检测"
        checkBatteryIds[AdKey.TANKUANG] = "通用_原生"
        checkBatteryIds[AdKey.TANKUANGFANBEI] = "电池检测"
        mAdIdMap[ShellPosition.CHECK_BATTERY] = checkBatteryIds

        val coolIds: MutableMap<AdKey, String> = HashMap()
        coolIds[AdKey.TANKUANGQIAN] = "电池降温"
        coolIds[AdKey.TANKUANGHOU] = "电池降温"
        mAdIdMap[ShellPosition.COLL] = coolIds

        val accessNetworkIds: MutableMap<AdKey, String> = HashMap()
        accessNetworkIds[AdKey.TANKUANGQIAN] = "安全检测"
        accessNetworkIds[AdKey.TANKUANGHOU] = "信号增强"
        accessNetworkIds[AdKey.TANKUANG] = "网络测试"
        accessNetworkIds[AdKey.TANKUANGFANBEI] = "网络加速"
        accessNetworkIds[AdKey.WUJIANGLI] = "网络加速"
        accessNetworkIds[AdKey.JIANGLIHOU] = "安全检测"
        mAdIdMap[ShellPosition.NETWORKSPEED] = accessNetworkIds

        val outsideId: MutableMap<AdKey, String> = HashMap()
        outsideId[AdKey.TANKUANG] = "side_原生"
        mAdIdMap[ShellPosition.OUTSIDE] = outsideId
        mAdIdMap[ShellPosition.WIFI_TEST] = "启动测速"
        mAdIdMap[ShellPosition.VIDEO] = "快手短视频"
        mAdIdMap[ShellPosition.ACOUNT] = "账号检测"

        val virusAdIds: MutableMap<AdKey, String> = HashMap()
        virusAdIds[AdKey.TANKUANGQIAN] = "病毒查杀"
        virusAdIds[AdKey.TANKUANGHOU] = "通用_原生"
        mAdIdMap[ShellPosition.VIRUS] = virusAdIds


        val powerSavingAdIds: MutableMap<AdKey, String> = HashMap()
        powerSavingAdIds[AdKey.TANKUANGQIAN] = "超强省电"
        powerSavingAdIds[AdKey.TANKUANGHOU] = "通用_原生"
        mAdIdMap[ShellPosition.POWERSAVING] = powerSavingAdIds

        val cleanFileAdIds: MutableMap<AdKey, String> = HashMap()
        cleanFileAdIds[AdKey.TANKUANGQIAN] = "垃圾清理"
        cleanFileAdIds[AdKey.TANKUANGHOU] = "通用_原生"
        mAdIdMap[ShellPosition.CLEAN_FILE] = cleanFileAdIds

        mAdIdMap[ShellPosition.PRIVACY] = "隐私风险"

    }

    /**
     * Returns the id for big, or for slot small within big, with a group suffix for A/B users. For
     * example, BAOXIANG with TANKUANGFANBEI returns 宝箱 for an unset or b user and 宝箱_f1 when the
     * user value is f1.
     */
    fun getAdId(
        big: ShellPosition,
        small: AdKey? = null,
        switcher: AdIdSwitcher? = null
    ): String {
        // A position absent from the table gives null here, which matches neither type check, so
        // the result is an empty string.
        var `object`: Any? = mAdIdMap[big]
        var adIdStr: String = ""
        // Without a key, only String entries count; a map entry is skipped and the result stays
        // empty.
        if (small == null) {
            if (`object` is String) {
                adIdStr = `object`
            }
        } else {
            if (`object` is HashMap<*, *>) {

                val map = `object` as HashMap<AdKey, String>
                adIdStr = map[small] as String
            }
        }

        // YAOQING and YINGYONGQIANG always return their stored value, whatever the user's group.
        if (big != ShellPosition.YAOQING && big != ShellPosition.YINGYONGQIANG) {

            // AB test groups get their lower-cased user value appended to the ad id
            if (ABTestUtil.isUserF() || ABTestUtil.isUserG() || ABTestUtil.isUserF1() || ABTestUtil.isUserF2()) {

                // Keeps empty ids empty; without this guard a group user would get a bare suffix
                // such as _g instead of no id.
                if (TextUtils.isEmpty(adIdStr)) return adIdStr

                // The user value already equals f, g, f1 or f2 exactly to get here, so with value
                // g an id of 通用 becomes 通用_g.
                adIdStr = "${adIdStr}_${ABTestUtil.getUserValue()?.toLowerCase(Locale.getDefault())}"
            }

        }

        return adIdStr
    }


    interface AdIdSwitcher {
    }
}
