package com.base.custom

import android.content.Context

/** An ad shown in a floating window; it renders like a native ad. */
class FloatAd(context: Context?, placementId: String?, adId: String?, ecpm: Float?) :
    Ad(context, placementId, "float", adId, ecpm)
