package com.base.custom

/** Size in dp; a height of 0 means adaptive. */
class AdSize(val width: Int, val height: Int)
