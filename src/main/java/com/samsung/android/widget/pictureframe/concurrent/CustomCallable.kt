/*
 * A Callable whose result is then passed back through decodeDone.
 */
package com.samsung.android.widget.pictureframe.concurrent

import java.util.concurrent.Callable

interface CustomCallable<T> : Callable<T> {
    fun decodeDone(result: T) : Unit
}
