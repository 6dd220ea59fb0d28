/*
 * Maps a command id string to a Command, returning UNKNOWN when no id matches.
 */
package com.samsung.android.app.sdk.deepsky.contract.search

enum class Command(val id: String) {
    UNKNOWN("unknown"),

    STATE("state"),
    CANCEL("cancel");

    companion object {
        fun fromId(id: String) = Command.values().find { it.id == id } ?: Command.UNKNOWN
    }
}
