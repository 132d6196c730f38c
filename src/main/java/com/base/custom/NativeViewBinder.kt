/*
 * An immutable set of layout and view ids for native ad rendering, made only through
 * NativeViewBinderBuilder. Each builder setter returns the builder so calls chain, and build
 * copies the current values. Any id that is never set stays 0, and Ad.render treats a layoutId of
 * 0 as no layout and falls back to its default native layout.
 */
package com.base.custom

/** Layout and view ids into which a native ad is rendered. */
class NativeViewBinder private constructor(
    val layoutId: Int,
    val expressRootLayoutId: Int,
    val mediaViewId: Int,
    val iconViewId: Int,
    val titleViewId: Int,
    val bodyViewId: Int,
    val choiceViewId: Int,
    val clickableViewIds: List<Int?>
) {
    /**
     * A builder can be reused: build reads its fields at each call, so later setter calls change
     * only binders built afterwards.
     */
    class NativeViewBinderBuilder {
        private var layoutId = 0
        private var expressRootLayoutId = 0
        private var mediaViewId = 0
        private var iconViewId = 0
        private var titleViewId = 0
        private var bodyViewId = 0
        private var choiceViewId = 0
        /**
         * Empty by default, so no view gets an ad click listener unless ids are given.
         */
        private var clickableViewIds: List<Int?> = emptyList()

        fun layoutId(id: Int) = apply { layoutId = id }
        fun expressRootLayoutId(id: Int) = apply { expressRootLayoutId = id }
        fun mediaViewId(id: Int) = apply { mediaViewId = id }
        fun iconViewId(id: Int) = apply { iconViewId = id }
        fun titleViewId(id: Int) = apply { titleViewId = id }
        fun bodyViewId(id: Int) = apply { bodyViewId = id }
        fun choiceViewId(id: Int) = apply { choiceViewId = id }
        fun clickableViewIds(ids: List<Int?>) = apply { clickableViewIds = ids }

        fun build() = NativeViewBinder(
            layoutId, expressRootLayoutId, mediaViewId, iconViewId, titleViewId, bodyViewId,
            choiceViewId, clickableViewIds
        )
    }
}
