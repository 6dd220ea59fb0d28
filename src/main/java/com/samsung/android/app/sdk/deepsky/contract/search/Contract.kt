/*
 * Holds the string keys for search commands, requests, responses and their arguments, which both
 * sides of a search exchange must spell identically.
 */
package com.samsung.android.app.sdk.deepsky.contract.search

class Contract {
  companion object {
    const val COMMAND_SEARCH = "command_search"
    const val REQUEST_SEARCH = "request_search"
    const val RESPONSE_SEARCH = "response_search"
    const val RESPONSE_GZIP = "response_gzip"

    const val COMMAND = "command"
    const val PROMISE = "promise"
    const val RESPONSE = "response"

    /* string key */
    const val COMMAND_ID_STATE = "state"
    const val COMMAND_ID_CANCEL = "cancel"

    /* arguments */
    const val QUERY = "query"
    const val NOTIFY_URL = "notifyUri"
    const val DATA = "data"
    const val ERRORS = "errors"
    const val VARIABLE = "variable"
    const val PROMISE_ID = "promiseId"
    const val HEADERS = "headers"
    const val SUBSCRIPTION = "subscription"
    const val MESSAGE = "message"
  }
}
