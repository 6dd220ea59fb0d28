/*
 * Wraps a Kotlin lambda as a java.util.function.Function, forwarding each apply call to it
 * unchanged.
 */
package com.samsung.android.widget.pictureframe.concurrent

import java.util.function.Function

class FunctionAdapter(private val function: (Any?) -> Any?) :
    Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return function.invoke(t)
    }
}
