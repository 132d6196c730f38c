package com.lanvelia.event

/** Asks the main screen to open the tab at [index] after coins were earned. */
class CoinEvent(val index: Int = 0)

/** Asks the main screen to open the tab at [index]. */
class TabSwitchEvent(val index: Int)

/** The task list changed and should be shown again. */
class TaskUpdateEvent

/** A power-saving action finished; type 0 asks the home page to refresh. */
class PowerActionEvent(val type: Int)

enum class LayerAction {
    LAYER_SHOW,
    LAYER_HIDE
}

/** Shows (with [alpha]) or hides the dimming layer of the main screen. */
class LayerEvent(val action: LayerAction, val alpha: Float = 0f)
