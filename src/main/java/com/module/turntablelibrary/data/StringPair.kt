/*
 * Holds two mutable, nullable strings, both null unless given when constructed.
 */
package com.module.turntablelibrary.data

class StringPair(var first: String? = null, var second: String? = null)
