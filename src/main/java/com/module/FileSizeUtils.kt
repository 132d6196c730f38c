/*
 * Turns byte counts into KB, MB or GB strings, rounded up to two decimals, and walks a file or
 * directory tree to add up its size or delete it. formatSize picks the unit by range and hands off
 * to the private BigDecimal helpers. calculateSize and deleteRecursively recurse the same way: a
 * file is handled directly, a directory through its children, and a null listing is skipped.
 */
package com.module

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

object FileSizeUtils {
    /**
     * 使用[BigDecimal]将byte转换成KB/MB/GB: 不超过1MB返回KB, 不超过1GB返回MB, 不超过1TB返回GB, 负数或更大时返回0KB
     *
     */
    fun formatSize(size: Long): String {
        // Branches are tried in order, so each range starts just above the previous one. 1536
        // gives 1.50KB, and exactly 0x100000 gives 1024.00KB, not 1.00MB. A negative size or one
        // above 1 TiB falls to "0KB".
        return when (size) {
            in 0..0x100000 -> "${toKB(size)}KB"
            in 0..0x40000000 -> "${toMB(size)}MB"
            in 0..1099511627776L -> "${toGB(size)}GB"
            else -> "0KB"
        }
    }

    /**
     * 使用[BigDecimal]将byte转换成MB
     *
     */
    fun toMB(size: Long) = size.toBigDecimal().divide(0x100000.toBigDecimal(), 2, RoundingMode.UP)

    /**
     * 使用[BigDecimal]转换成GB
     *
     */
    private fun toGB(size: Long) = size.toBigDecimal().divide(0x40000000.toBigDecimal(), 2, RoundingMode.UP)

    /**
     * 使用[BigDecimal]将byte转换成KB
     *
     */
    private fun toKB(size: Long) =
        size.toBigDecimal().divide(1024.toBigDecimal(), 2, RoundingMode.UP)

    /**
     * 将byte转换成MB, 不带小数, 单位B --> MB
     *
     */
    fun toWholeMB(size: Long) = size / 1024L / 1024L

    /**
     * 根据路径递归计算文件总大小
     *
     * @param file 文件或文件夹
     *
     * @return 文件总大小
     */
    fun calculateSize(file: File): Long {
        if (file.isFile) {
            return file.length()
        }
        var total = 0L
        // listFiles returns null for a path that is not a readable directory, so such a path adds
        // 0.
        file.listFiles()?.forEach {
            total += calculateSize(it)
        }
        return total
    }

    /**
     * 根据路径递归删除文件
     *
     * @param file 文件或文件夹
     *
     */
    fun deleteRecursively(file: File) {
        if (file.isFile) {
            file.delete()
            return
        }
        file.listFiles()?.forEach {
            deleteRecursively(it)
        }
        // The directory is deleted only after its children, because File.delete does not remove a
        // non-empty directory.
        file.delete()
    }
}
