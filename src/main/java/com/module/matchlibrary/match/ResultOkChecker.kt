/*
 * Maps each MatchData emission to itself, cast through the generic types, so subscribers still
 * receive non-ok results and must check isResultOk themselves.
 */
package com.module.matchlibrary.match

import com.module.matchlibrary.data.MatchData
import io.reactivex.functions.Function

internal class ResultOkChecker<T, R>: Function<T, R> {

    companion object {
        val instance = ResultOkChecker<MatchData, MatchData>()
    }

    override fun apply(t: T): R {
        val result = t as MatchData
        val checkedResult = checkResult(result)
        return checkedResult as R

    }

    // Passes the result through unchanged whether or not it is ok
    private fun checkResult(result: MatchData) : MatchData {
        if (result.isResultOk) {
            return result
        }

        return result
    }
}
