/*
 * Mutable level and countdown pair, both 0 until set.
 */
package com.module.gamevaluelibrary.data

/**
 * 某一关（coolDownLevel）之后的冷却秒数
 */
class CoolDownConfig {
    var coolDownLevel: Int = 0
    var coolDownCountDown: Long = 0
}
