/*
 * Callback that reports when the meal sign feature is switched on or off.
 */
package com.module.mealsignlibrary;

public interface MealSignListener {

    void onEnabledChanged(boolean isEnabled);

}
