/*
 * Holds one idiom-quiz round together with its cooldown state. The cooldown itself lives in
 * CoolDownManage under GameTypes.wordChainType, so config and unLock act on state shared by every
 * IdiomResult. config must be called after the object is filled to set countDown and lock; until
 * then lock stays true and countDown 0. WordDetails is Parcelable so the explanations can be
 * passed in a Bundle or Intent.
 */
package com.module.gamevaluelibrary.data

import android.os.Parcel
import android.os.Parcelable
import com.module.gamevaluelibrary.GameTypes

/**
 * 成语填词：本题 word、两个成语的释义 wordDetails，以及按关卡的冷却
 */
class IdiomResult {
    var maxLevel: Int? = null
    var switchOn: Boolean? = null
    var coolDownConfigs: List<CoolDownConfig>? = null
    var word: Word? = null
    var wordDetails: List<WordDetails>? = null
    /** 冷却秒数与是否仍锁定，由 config 算出 */
    var countDown: Long = 0
    var lock: Boolean = true

    fun config(currentLevel: Int?, nextCountdown: Long?, totalLevel: Int?) {
        // Null level and countdown become 0 and missing configs an empty list before
        // CoolDownManage computes the seconds.
        countDown = CoolDownManage.INSTANCE.getCountDown(GameTypes.wordChainType, currentLevel ?: 0, nextCountdown ?: 0L, coolDownConfigs ?: emptyList())
        lock = CoolDownManage.INSTANCE.lock(GameTypes.wordChainType)
    }

    fun unLock() {
        CoolDownManage.INSTANCE.unLock(GameTypes.wordChainType)
    }

    /** option 为逗号分隔的四个选项 */
    class Word {
        var id: String? = null
        var word1: String? = null
        var word2: String? = null
        var option: String? = null
    }

    class WordDetails() : Parcelable {
        var word: String? = null
        var pinyin: String? = null
        var explanation: String? = null
        var derivation: String? = null

        /**
         * Reads the four strings in the same order writeToParcel writes them; changing one order
         * without the other would swap fields.
         */
        constructor(parcel: Parcel) : this() {
            word = parcel.readString()
            pinyin = parcel.readString()
            explanation = parcel.readString()
            derivation = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(word)
            parcel.writeString(pinyin)
            parcel.writeString(explanation)
            parcel.writeString(derivation)
        }

        override fun describeContents(): Int = 0

        /**
         * Naming the companion CREATOR exposes the static CREATOR field that Parcelable requires.
         */
        companion object CREATOR : Parcelable.Creator<WordDetails> {
            override fun createFromParcel(parcel: Parcel) = WordDetails(parcel)
            override fun newArray(size: Int): Array<WordDetails?> = arrayOfNulls(size)
        }
    }
}
