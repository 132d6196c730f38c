/*
 * Parameter keys of analytics events; getValue gives each key's string.
 */
package com.dalnora.model.analysis

enum class AnalysisField(private val value: String) {
    TYPE("type"),
    STATUS("status"),
    SOURCE("source"),
    INFO_VALUE("info_value"),
    REWARD_VALUE("reward_value");

    fun getValue() = value
}
