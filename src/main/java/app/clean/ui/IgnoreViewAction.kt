package app.clean.ui

import android.view.View

internal object IgnoreViewAction : (View) -> Unit {

    override fun invoke(view: View) = Unit
}
