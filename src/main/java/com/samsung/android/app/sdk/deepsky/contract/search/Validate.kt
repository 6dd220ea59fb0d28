/*
 * Static check helpers that throw SearchException, building the message lazily so it is computed
 * only when a check fails.
 */
package com.samsung.android.app.sdk.deepsky.contract.search

class Validate {
    companion object {
        /**
         * Exposes the helper as a static method to Java callers.
         */
        @JvmStatic
        inline fun checkTrue(value: Boolean, lazyMessage: () -> Any) {
            if (!value) {
                val message = lazyMessage()
                throw SearchException(message.toString())
            }
        }

        @JvmStatic
        inline fun <T : Any> notNull(value: T?, lazyMessage: () -> Any): T {
            return value ?: throw SearchException(lazyMessage().toString())
        }
    }
}
