/*
 * Returns a new, unlocked Mutex on every call; the key is ignored.
 */
package com.samsung.android.widget.pictureframe.concurrent

import kotlinx.coroutines.sync.Mutex

object MutexFactory : (Int) -> Mutex {
    override fun invoke(key: Int):  Mutex =
         Mutex()

}
