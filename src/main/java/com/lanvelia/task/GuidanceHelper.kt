/*
 * Records which one-time guidance prompts have been shown, as booleans in shared preferences keyed
 * by "Guidance_" plus the type name. Only the two daily-task types are tracked. Every other type
 * counts as already guided and is never stored. showGuidance posts a type on the event bus while
 * it is still unguided.
 */
package com.lanvelia.task

import com.lanvelia.global.sp.SpDefaults
import com.lanvelia.global.sp.SpManager
import com.module.library.utils.EventBusUtil

object GuidanceHelper {
	/**
	 * Setting this to true would make isGuided report every type as unguided.
	 */
	val disabled = false
	
	private val  guidanceTypes = ArrayList<GuidanceType>()
    init {
        guidanceTypes.add(GuidanceType.DAILY_TASK_SIGIN)
        guidanceTypes.add(GuidanceType.DAILY_TASK_COMPLETE)
    }

    fun markGuided(type: GuidanceType) {
		// Untracked types are ignored, so their keys are never written.
		if (!isGuidanceType(type)) {
			return
		}
		SpManager.getInstance().putBoolean("Guidance_" + type.name, true)
	}

    fun isGuided(type: GuidanceType): Boolean {
		if (disabled) {
			return false
		}
		if (!isGuidanceType(type)) {
			return true
		}
		return SpManager.getInstance().getBoolean("Guidance_" + type.name, false)
	}

    /** Asks the main screen to show the guidance of a type not yet guided. */
    fun showGuidance(type: GuidanceType) {
		if (!isGuided(type)) {
			EventBusUtil.post(type)
		}
	}

    fun isGuidanceType(type: GuidanceType): Boolean {
		// Uses identity comparison, which is reliable for enum constants.
		for (t in guidanceTypes) {
			if (type === t) {
				return true
			}
		}
		return false
	}

    val  isScratchGuide: Boolean
        get() {
		return isGuided(GuidanceType.SCRATCH) && !isGuided(GuidanceType.TURNTABLE)
	}

    val  isExchangeGuide: Boolean
        get() {
		return !isGuided(GuidanceType.EXCHANGE) && isGuided(GuidanceType.SCRATCH) && isGuided(GuidanceType.TURNTABLE)
	}

    val  isTodayAuto: Boolean
        get() {
		return SpDefaults.getBoolean("key_today_auto", false) && !isGuided(GuidanceType.SCRATCH)
	}
}
