package com.module.fileclean

import android.graphics.drawable.Drawable
import java.io.File

/**
 * A group of junk files shown under one header; the items are shown while the group is expanded.
 */
class GroupFileData(val name: String, val items: List<FileItem>, var isExpand: Boolean) {

    /**
     * extraSize is added to the file's own size when shown and counted.
     */
    class FileItem(val name: String, val icon: Drawable?, val file: File, isChecked: Boolean, val isCleanFile: Boolean) {
        var isSelected = isChecked
        var extraSize = 0L
    }
}
