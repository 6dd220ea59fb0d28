/*
 * Holds one coroutine Mutex that callers share to serialize suspending work.
 */
package com.samsung.android.widget.pictureframe.data.dataset

import kotlinx.coroutines.sync.Mutex

object SharedLock {
    val mutex: Mutex = Mutex()
}
