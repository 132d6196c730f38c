package app.clean.ui

import com.tool.AdListener

object SceneUtils {
    /** The host's handler of lock-screen actions, set by SideHelper.init. */
    var tracker: AdListener? = null
}
