/*
 * Describes one navigation tab: its fragment, title, optional title color and icon, and an
 * optional factory that builds a custom tab view inside a given parent.
 */
package com.lanvelia.navigation

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

data class NavigationItem(
        val fragment: Fragment,
        val title: String,
        val titleColor: ColorStateList?,
        val icon: Drawable?,
        val getCustomView: ((parent: ViewGroup) -> View)? = null
)
