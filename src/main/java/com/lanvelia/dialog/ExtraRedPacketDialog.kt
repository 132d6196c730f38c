package com.lanvelia.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lanvelia.R

/**
 * A red envelope offering an extra reward. Opening is left to okListener (which dismisses it when
 * its ad is done); the close button dismisses it and then calls closeListener.
 */
class ExtraRedPacketDialog(
    private val okListener: View.OnClickListener?,
    private val closeListener: View.OnClickListener?,
    private val title: String,
    private val content: String
) : DialogFragment() {

    /** A restored instance has no listeners, so it closes itself. */
    constructor() : this(null, null, "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
        setStyle(STYLE_NORMAL, R.style.rewardDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_extra_red_packet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_red_packet_title).text = title
        view.findViewById<TextView>(R.id.tv_red_packet_content).text = content
        view.findViewById<View>(R.id.btn_red_packet_open).setOnClickListener { okListener?.onClick(it) }
        view.findViewById<View>(R.id.iv_red_packet_close).setOnClickListener {
            dismissAllowingStateLoss()
            closeListener?.onClick(it)
        }
    }
}
