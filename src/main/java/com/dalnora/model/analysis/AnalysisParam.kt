/*
 * One key and value of an event; AnalysisLogger sends null as an empty string.
 */
package com.dalnora.model.analysis

class AnalysisParam(val key: String, val value: String?)
