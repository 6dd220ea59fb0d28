/*
 * Lists promise states by string id; fromId returns UNKNOWN for any id that no state carries.
 */
package com.samsung.android.app.sdk.deepsky.contract.search

enum class  PromiseState(val id: String) {
    PENDING("pending"),
    FULFILLED("fulfilled"),
    REJECTED("rejected"),
    UNKNOWN("unknown");

    companion object {
        fun fromId(id: String) = PromiseState.values().find { it.id == id } ?: PromiseState.UNKNOWN
    }
}
