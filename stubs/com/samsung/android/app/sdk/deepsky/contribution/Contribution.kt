// Stand-in for the DeepSky SDK's contribution client,
// com.samsung.android.app.sdk.deepsky.contribution.Contribution, which no registry serves. A pushed
// shortcut is kept by the platform's ShortcutManager.pushDynamicShortcut, where the system's
// suggestion services read donated shortcuts (and ShortcutManager.getDynamicShortcuts shows it).
package com.samsung.android.app.sdk.deepsky.contribution

import android.content.Context
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import z1.z

class Contribution(private val context: Context) {
    fun pushDynamicShortcut(shortcut: ShortcutInfo, option: z) {
        context.getSystemService(ShortcutManager::class.java).pushDynamicShortcut(shortcut)
    }
}
