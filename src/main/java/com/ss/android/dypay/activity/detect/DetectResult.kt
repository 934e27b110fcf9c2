/*
 * A value object for one detection outcome, with equality and hashing over all four fields.
 */
package com.ss.android.dypay.activity.detect

import android.content.ComponentName

/**
 * ActivityDetector 检测结果。
 *
 * ## 错位现象
 *
 * - false（未检测到）：无错位现象，返回当前栈顶
 * - true（检测到）：检测过程中出现错位现象，栈顶已变为非本应用且不在忽略列表中的 Activity
 *
 * ## 字段语义
 *
 * - isDetected：是否在检测过程中出现错位现象
 * - topComponent：当前栈顶 Activity
 * - detectCount：从开始检测到结束累计检测次数
 * - durationMs：从开始检测到结束累计检测时长（毫秒）
 */
class DetectResult(
    val isDetected: Boolean,
    val topComponent: ComponentName?,
    val detectCount: Int,
    val durationMs: Long,
) {
    override fun toString(): String =
        "Result(isDetected=$isDetected, topComponent=$topComponent, detectCount=$detectCount, durationMs=$durationMs)"

    /**
     * All four fields take part in the comparison, including durationMs, so two results that
     * differ only in timing are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DetectResult) return false
        return isDetected == other.isDetected &&
            topComponent == other.topComponent &&
            detectCount == other.detectCount &&
            durationMs == other.durationMs
    }

    /**
     * Matches equals: each field is folded in with the factor 31, and a null component adds 0.
     */
    override fun hashCode(): Int {
        var result = if (isDetected) 1 else 0
        result = 31 * result + (topComponent?.hashCode() ?: 0)
        result = 31 * result + detectCount.hashCode()
        result = 31 * result + durationMs.hashCode()
        return result
    }
}
