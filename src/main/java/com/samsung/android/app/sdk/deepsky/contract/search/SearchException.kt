/*
 * Unchecked exception carrying a message, thrown by the Validate helpers when a check fails.
 */
package com.samsung.android.app.sdk.deepsky.contract.search

class SearchException(msg: String) : RuntimeException(msg)
