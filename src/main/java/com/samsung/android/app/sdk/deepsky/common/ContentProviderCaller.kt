/*
 * Declares ContentProviderCaller as an interface with no members, so implementing it requires
 * nothing.
 */
package com.samsung.android.app.sdk.deepsky.common

interface ContentProviderCaller {
}
