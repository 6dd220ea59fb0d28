package com.samsung.android.widget.pictureframe.concurrent

import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.ConcurrentHashMap

// One mutex per key.
object KeyLocks {
    val locks = ConcurrentHashMap<Int, Mutex>()
}
