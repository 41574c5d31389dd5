package com.syvonix.lib.applet.modules.ext

import kotlin.math.min

/**
 * Split the array into N parts, each of parts is the [size] bytes
 * the size of the last part may be smaller the [size]
 * @param size the part's bytes
 * @return N parts each of which is the specified size
 */
fun ByteArray.split(size: Int): Array<ByteArray> {
    val remaining = this.size
    // The part count is rounded up. For example, 10 bytes with size 4 gives ceil(2.5) = 3 parts of
    // 4, 4 and 2 bytes. An empty array gives no parts.
    val array = Array(Math.ceil(remaining / size.toDouble()).toInt()) {
        val start = (it * size)
        val end = min(start + size, remaining)
        this.copyOfRange(start, end)
    }
    return array
}

fun ByteArray.merge(another: ByteArray): ByteArray {
    val targetByteArraySize = this.size
    val sourceByteArraySize = another.size
    val newArray = ByteArray(targetByteArraySize + sourceByteArraySize)
    System.arraycopy(this, 0, newArray, 0, targetByteArraySize)
    System.arraycopy(another, 0, newArray, targetByteArraySize, sourceByteArraySize)
    return newArray
}

fun Array<ByteArray?>.merge(): ByteArray? {
    return when (val count = size) {
        0 -> null
        // A single part is returned as is, without copying, even when it is null.
        1 -> this[0]
        else -> {
            var targetArray = this[0]
            for (i in 1 until count) {
                // null parts are skipped, the first one too
                val sourceArray = this[i] ?: continue
                // Each step allocates a new array holding everything merged so far.
                targetArray = targetArray?.merge(sourceArray) ?: sourceArray
            }
            targetArray
        }
    }
}
