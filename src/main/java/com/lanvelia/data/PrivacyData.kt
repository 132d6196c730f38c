/*
 * Keeps the privacy-consent flag and a privacy switch in SpManager storage, under two fixed keys.
 * The user counts as agreed when the flag is set or the switch is off.
 */
package com.lanvelia.data

import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.LogUtil

class PrivacyData {

    companion object {
        val TAG = "PrivacyData"

        /**
         * 同意了
         */
        fun agreePrivacy(){
            SpManager.getInstance().putBoolean("pricvacy_agree",true)
        }

        /**
         * 是否已同意
         */
        fun isAgree() : Boolean{
            // An unset switch reads as true, so before setPrivacySwitch is ever called only a
            // stored agreement returns true.
            return SpManager.getInstance().getBoolean("pricvacy_agree", false) || !switch()
        }

        /**
         * 冷启动是否需要弹窗
         */
        fun isInitAgree() : Boolean{
            val agreed = SpManager.getInstance().getBoolean("pricvacy_agree", false)
            val switchOn = SpManager.getInstance().getBoolean("privacy_switch_off4",true)
            LogUtil.d(TAG,"初始化：" + agreed + "   " + switchOn)
            return agreed || !switchOn
        }

        /**
         * 设置隐私开关
         */
        fun setPrivacySwitch(switch: Boolean) {
            SpManager.getInstance().putBoolean("privacy_switch_off4",switch)
        }

        fun switch() : Boolean {
            return SpManager.getInstance().getBoolean("privacy_switch_off4",true)
        }
    }

}
