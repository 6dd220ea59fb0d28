package com.samsung.android.widget.pictureframe.concurrent

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

// One mutex per key.
object KeyLocks {
    val locks = ConcurrentHashMap<Int, Mutex>()

    /**
     * Runs action while holding the mutex of key; callers with the same key run one at a time.
     */
    suspend inline fun <T> withLock(key: Int, action: () -> T): T {
        return locks.getOrPut(key) { MutexFactory(key) }.withLock(action = action)
    }
}
