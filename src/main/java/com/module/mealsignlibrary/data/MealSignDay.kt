/*
 * Holds one sign-in day's display text and its status flag.
 */
package com.module.mealsignlibrary.data

data class MealSignDay(val dayText: String, val status: Boolean) {

}
