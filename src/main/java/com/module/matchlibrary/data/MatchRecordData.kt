/*
 * One page of records; the list itself may be null.
 */
package com.module.matchlibrary.data

/**
 * 一页参赛记录，新的在前
 */
class MatchRecordData {
    var list: List<MatchMeta>? = null
}
