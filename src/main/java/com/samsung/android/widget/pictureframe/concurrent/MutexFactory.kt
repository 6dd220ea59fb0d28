package com.samsung.android.widget.pictureframe.concurrent

import kotlinx.coroutines.sync.Mutex

object MutexFactory : (Int) -> Mutex {
    override fun invoke(p1: Int):  Mutex =
         Mutex()

}
