/*
 * Reports whether an activity can still be used: it must be non-null, not finishing and not
 * destroyed.
 */
package app.clean.ui

import android.app.Activity

object ActivityChecker {
    fun isActive(activity: Activity?) = activity != null && !activity.isFinishing && !activity.isDestroyed
}
