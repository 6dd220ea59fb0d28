package com.samsung.android.widget.pictureframe.graphics.utils

import java.util.WeakHashMap

/**
 * Keeps one read buffer per thread, so a buffer is reused only after its thread has finished
 * decoding from it. Requests above capacity get a buffer that is not kept.
 */
class SharedByteBufferPool(private val capacity: Int) {
    private val buffers = WeakHashMap<Thread, ByteArray>()

    /**
     * The returned array may be longer than size; only its first size bytes are meant.
     */
    @Synchronized
    fun getByteBuffer(size: Int): ByteArray {
        val thread = Thread.currentThread()
        val buffer = buffers[thread]
        if (buffer != null && buffer.size >= size) {
            return buffer
        }
        val newBuffer = ByteArray(size)
        if (size <= capacity) {
            buffers[thread] = newBuffer
        }
        return newBuffer
    }

    @Synchronized
    fun clear() {
        buffers.clear()
    }
}
