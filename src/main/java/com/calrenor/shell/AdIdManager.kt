package com.calrenor.shell

import android.text.TextUtils
import java.util.EnumMap
import java.util.HashMap
import java.util.Locale

object AdIdManager {

    /**
     * Each scene maps either to a single String id, read with small == null, or to a HashMap from
     * Small to id, read with a Small key.
     */
    private var mAdIdMap: EnumMap<AdScene.Big, Any> = EnumMap(AdScene.Big::class.java)

    init {
        val suijiMap: MutableMap<AdScene.Small, String> = HashMap()
        suijiMap[AdScene.Small.TANKUANGQIAN] = "随机金币"
        suijiMap[AdScene.Small.TANKUANGHOU] = "随机金币"
        suijiMap[AdScene.Small.TANKUANG] = "通用_原生"
        suijiMap[AdScene.Small.TANKUANGFANBEI] = "随机金币"
        mAdIdMap[AdScene.Big.SUIJI] = suijiMap

        val baoxiangMap: MutableMap<AdScene.Small, String> = HashMap()
        baoxiangMap[AdScene.Small.TANKUANGQIAN] = "宝箱"
        // An empty string marks a slot with no id. getAdId returns it unchanged, without any group
        // suffix.
        baoxiangMap[AdScene.Small.TANKUANGHOU] = ""
        baoxiangMap[AdScene.Small.TANKUANG] = "通用_原生"
        baoxiangMap[AdScene.Small.TANKUANGFANBEI] = "宝箱"
        mAdIdMap[AdScene.Big.BAOXIANG] = baoxiangMap

        val dailySignInMap: MutableMap<AdScene.Small, String> = HashMap()
        dailySignInMap[AdScene.Small.TANKUANG] = "高级签到"
        dailySignInMap[AdScene.Small.GOJIHONGBAO] = "高级签到"
        dailySignInMap[AdScene.Small.CHENGGONGTANKUANG] = "通用_原生"
        dailySignInMap[AdScene.Small.TANKUANGFANBEI] = "高级签到"
        dailySignInMap[AdScene.Small.TANKUANGHOU] = "高级签到"
        dailySignInMap[AdScene.Small.DONGJIE] = "高级签到"
        mAdIdMap[AdScene.Big.NEWQIANDAO] = dailySignInMap

        val newHongbaoAdIds: MutableMap<AdScene.Small, String> = HashMap()
        newHongbaoAdIds[AdScene.Small.TANKUANGQIAN] = "新人红包"
        newHongbaoAdIds[AdScene.Small.TANKUANGHOU] = "新人红包"
        newHongbaoAdIds[AdScene.Small.TANKUANG] = "通用_原生"
        newHongbaoAdIds[AdScene.Small.TANKUANGFANBEI] = "新人红包"
        newHongbaoAdIds[AdScene.Small.DONGJIE] = "新人红包"
        mAdIdMap[AdScene.Big.XINRENHONGBAO] = newHongbaoAdIds

        val exchangeDolldAdIds: MutableMap<AdScene.Small, String> = HashMap()
        exchangeDolldAdIds[AdScene.Small.LINGQUAN] = "兑换劵"
        exchangeDolldAdIds[AdScene.Small.WUJIANGLI] = "兑换劵"
        mAdIdMap[AdScene.Big.EXCHANGE_DOLL] = exchangeDolldAdIds

        val mealDolldAdIds: MutableMap<AdScene.Small, String> = HashMap()
        mealDolldAdIds[AdScene.Small.LINGQUAN] = "新人引导_餐补"
        mealDolldAdIds[AdScene.Small.WUJIANGLI] = "新人引导_餐补"
        mealDolldAdIds[AdScene.Small.GUDING] = "每日餐补"
        mAdIdMap[AdScene.Big.MEAL_SIGN] = mealDolldAdIds

        val duihuanbushuId: MutableMap<AdScene.Small, String> = HashMap()
        duihuanbushuId[AdScene.Small.DUIHUAN] = ""

        duihuanbushuId[AdScene.Small.TANKUANGQIAN] = ""
        duihuanbushuId[AdScene.Small.TANKUANGHOU] = "通用"
        duihuanbushuId[AdScene.Small.TANKUANG] = "通用_原生"
        duihuanbushuId[AdScene.Small.TANKUANGFANBEI] = "通用"

        mAdIdMap[AdScene.Big.DUIHUANBUSHU] = duihuanbushuId

        val dazhuanpanId: MutableMap<AdScene.Small, String> = HashMap()
        dazhuanpanId[AdScene.Small.GUDING] = "通用_原生"
        dazhuanpanId[AdScene.Small.TANKUANGQIAN] = "大转盘抽奖"
        dazhuanpanId[AdScene.Small.TANKUANGHOU] = ""
        dazhuanpanId[AdScene.Small.TANKUANG] = "通用_原生"
        dazhuanpanId[AdScene.Small.TANKUANGFANBEI] = "大转盘抽奖"
        dazhuanpanId[AdScene.Small.EWAIJIANGLI] = "大转盘抽奖"
        dazhuanpanId[AdScene.Small.LENGQUE] = "大转盘抽奖"

        mAdIdMap[AdScene.Big.DAZHUANPAN] = dazhuanpanId

        val guaguakaId: MutableMap<AdScene.Small, String> = HashMap()
        guaguakaId[AdScene.Small.GUDING] = "通用_原生"
        guaguakaId[AdScene.Small.TANKUANGQIAN] = "刮刮卡"
        guaguakaId[AdScene.Small.TANKUANGHOU] = ""
        guaguakaId[AdScene.Small.TANKUANG] = "通用_原生"
        guaguakaId[AdScene.Small.TANKUANGFANBEI] = "刮刮卡"
        guaguakaId[AdScene.Small.DONGJIE] = "刮刮卡"
        guaguakaId[AdScene.Small.LENGQUE] = "刮刮卡"
        guaguakaId[AdScene.Small.EWAIJIANGLI] = "刮刮卡"

        mAdIdMap[AdScene.Big.GUAGUAKA] = guaguakaId

        // YINGYONGQIANG holds a plain empty id. Like YAOQING, it is excluded from the group suffix
        // in getAdId.
        mAdIdMap[AdScene.Big.YINGYONGQIANG] = ""
        val yaoqingId: MutableMap<AdScene.Small, String> = HashMap()
        yaoqingId[AdScene.Small.TANKUANG] = "通用_原生"
        mAdIdMap[AdScene.Big.YAOQING] = yaoqingId

        val chengyuId: MutableMap<AdScene.Small, String> = HashMap()
        chengyuId[AdScene.Small.GUDING] = "通用_原生"
        chengyuId[AdScene.Small.TANKUANGQIAN] = "成语"
        chengyuId[AdScene.Small.TANKUANGHOU] = ""
        chengyuId[AdScene.Small.TANKUANG] = "通用_原生"
        chengyuId[AdScene.Small.TANKUANGFANBEI] = "成语"
        chengyuId[AdScene.Small.DONGJIE] = "成语"
        chengyuId[AdScene.Small.LENGQUE] = "成语"

        mAdIdMap[AdScene.Big.CHENGYU] = chengyuId

        val buxiaoguoId: MutableMap<AdScene.Small, String> = HashMap()
        buxiaoguoId[AdScene.Small.JILISHIPINJIEGUOYE] = "通用_原生"

        mAdIdMap[AdScene.Big.BUXIAOGUO] = buxiaoguoId

        val hongbaoyuId: MutableMap<AdScene.Small, String> = HashMap()
        hongbaoyuId[AdScene.Small.JIANGLIHOU] = "通用"
        hongbaoyuId[AdScene.Small.WUJIANGLI] = "通用"
        hongbaoyuId[AdScene.Small.TANKUANGFANBEI] = "通用"
        hongbaoyuId[AdScene.Small.TANKUANG] = "通用_原生"
        mAdIdMap[AdScene.Big.HONGBAOYU] = hongbaoyuId

        val dailyTaskAdIds: MutableMap<AdScene.Small, String> = HashMap()
        dailyTaskAdIds[AdScene.Small.EWAIJIANGLI] = "通用"
        dailyTaskAdIds[AdScene.Small.TANKUANGQIAN] = "通用"
        dailyTaskAdIds[AdScene.Small.TANKUANG] = "通用_原生"
        mAdIdMap[AdScene.Big.DAILYTASK] = dailyTaskAdIds

        val baomingId: MutableMap<AdScene.Small, String> = HashMap()
        baomingId[AdScene.Small.BAOMING] = "步行挑战赛"
        mAdIdMap[AdScene.Big.TIAOZHANSAI] = baomingId

        val fuliquanId: MutableMap<AdScene.Small, String> = HashMap()
        fuliquanId[AdScene.Small.LINGQUAN] = "福利券"
        mAdIdMap[AdScene.Big.FULIQUAN] = fuliquanId
        mAdIdMap[AdScene.Big.TIXIANSHENQING] = "提现"

        mAdIdMap[AdScene.Big.CHONGDIAN] = "充电赚"
        mAdIdMap[AdScene.Big.CHONGDIAN_TIP] = "充电奖励"

        val dollAdIds: MutableMap<AdScene.Small, String> = HashMap()
        dollAdIds[AdScene.Small.TANKUANGQIAN] = "薅羊毛"
        dollAdIds[AdScene.Small.TANKUANG] = "薅羊毛"
        dollAdIds[AdScene.Small.TANKUANGFANBEI] = "薅羊毛"
        mAdIdMap[AdScene.Big.WAWAJI] = dollAdIds

        val boostIds: MutableMap<AdScene.Small, String> = HashMap()
        boostIds[AdScene.Small.TANKUANGQIAN] = "手机加速"
        boostIds[AdScene.Small.TANKUANG] = "通用_原生"
        boostIds[AdScene.Small.TANKUANGFANBEI] = "手机加速"
        boostIds[AdScene.Small.DONGJIE] = "手机加速"
        mAdIdMap[AdScene.Big.BOOST] = boostIds

        val checkBatteryIds: MutableMap<AdScene.Small, String> = HashMap()
        checkBatteryIds[AdScene.Small.TANKUANGQIAN] = "电池检测"
        checkBatteryIds[AdScene.Small.TANKUANG] = "通用_原生"
        checkBatteryIds[AdScene.Small.TANKUANGFANBEI] = "电池检测"
        mAdIdMap[AdScene.Big.CHECK_BATTERY] = checkBatteryIds

        val coolIds: MutableMap<AdScene.Small, String> = HashMap()
        coolIds[AdScene.Small.TANKUANGQIAN] = "电池降温"
        coolIds[AdScene.Small.TANKUANGHOU] = "电池降温"
        mAdIdMap[AdScene.Big.COLL] = coolIds

        val accessNetworkIds: MutableMap<AdScene.Small, String> = HashMap()
        accessNetworkIds[AdScene.Small.TANKUANGQIAN] = "安全检测"
        accessNetworkIds[AdScene.Small.TANKUANGHOU] = "信号增强"
        accessNetworkIds[AdScene.Small.TANKUANG] = "网络测试"
        accessNetworkIds[AdScene.Small.TANKUANGFANBEI] = "网络加速"
        accessNetworkIds[AdScene.Small.WUJIANGLI] = "网络加速"
        accessNetworkIds[AdScene.Small.JIANGLIHOU] = "安全检测"
        mAdIdMap[AdScene.Big.NETWORKSPEED] = accessNetworkIds

        val outsideId: MutableMap<AdScene.Small, String> = HashMap()
        outsideId[AdScene.Small.TANKUANG] = "side_原生"
        mAdIdMap[AdScene.Big.OUTSIDE] = outsideId
        mAdIdMap[AdScene.Big.WIFI_TEST] = "启动测速"
        mAdIdMap[AdScene.Big.VIDEO] = "快手短视频"
        mAdIdMap[AdScene.Big.ACOUNT] = "账号检测"

        val virusAdIds: MutableMap<AdScene.Small, String> = HashMap()
        virusAdIds[AdScene.Small.TANKUANGQIAN] = "病毒查杀"
        virusAdIds[AdScene.Small.TANKUANGHOU] = "通用_原生"
        mAdIdMap[AdScene.Big.VIRUS] = virusAdIds


        val powerSavingAdIds: MutableMap<AdScene.Small, String> = HashMap()
        powerSavingAdIds[AdScene.Small.TANKUANGQIAN] = "超强省电"
        powerSavingAdIds[AdScene.Small.TANKUANGHOU] = "通用_原生"
        mAdIdMap[AdScene.Big.POWERSAVING] = powerSavingAdIds

        val cleanFileAdIds: MutableMap<AdScene.Small, String> = HashMap()
        cleanFileAdIds[AdScene.Small.TANKUANGQIAN] = "垃圾清理"
        cleanFileAdIds[AdScene.Small.TANKUANGHOU] = "通用_原生"
        mAdIdMap[AdScene.Big.CLEAN_FILE] = cleanFileAdIds

        mAdIdMap[AdScene.Big.PRIVACY] = "隐私风险"

    }

    /**
     * Returns "" when big is not mapped. It also returns "" when the lookup kind (with or without
     * small) does not match how that scene is stored.
     */
    fun getAdId(
        big: AdScene.Big,
        small: AdScene.Small? = null,
        switcher: AdIdSwitcher? = null
    ): String {
        var `object`: Any? = mAdIdMap[big]
        var adIdStr: String = ""
        if (small == null) {
            if (`object` is String) {
                adIdStr = `object`
            }
        } else {
            if (`object` is HashMap<*, *>) {

                val map = `object` as HashMap<AdScene.Small, String>
                // small must be a key of this scene's map. A missing key yields null, and the cast
                // to String then throws.
                adIdStr = map[small] as String
            }
        }

        // Ids for YAOQING and YINGYONGQIANG are returned as stored, whatever group the user is in.
        if (big != AdScene.Big.YAOQING && big != AdScene.Big.YINGYONGQIANG) {

            // AB test groups get their lower-cased user value appended to the ad id
            if (ABTestUtil.isUserF() || ABTestUtil.isUserG() || ABTestUtil.isUserF1() || ABTestUtil.isUserF2()) {

                // Empty ids stay empty, so a slot without an id never turns into a bare suffix
                // such as "_f".
                if (TextUtils.isEmpty(adIdStr)) return adIdStr

                // For user value "f2", an id "X" becomes "X_f2". Users in group B, or with any
                // other value, get no suffix.
                adIdStr = "${adIdStr}_${ABTestUtil.getUserValue()?.toLowerCase(Locale.getDefault())}"
            }

        }

        return adIdStr
    }


    interface AdIdSwitcher {
    }
}
