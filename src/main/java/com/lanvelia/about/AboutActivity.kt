/*
 * Fills the About screen's version text from the installed package's versionName, using an empty
 * string when that name is null. The back view finishes the activity.
 */
package com.lanvelia.about

import android.os.Bundle
import android.widget.TextView
import com.lanvelia.R
import com.lanvelia.global.basic.BasicActivity

/** "About us": the app's name and version. */
class AboutActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.about_version).text =
            getString(R.string.about_version, packageManager.getPackageInfo(packageName, 0).versionName ?: "")
        findViewById<android.view.View>(R.id.back).setOnClickListener { finish() }
    }
}
