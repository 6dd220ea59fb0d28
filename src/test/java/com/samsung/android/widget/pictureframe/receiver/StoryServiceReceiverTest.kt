/*
 * Sends StoryServiceReceiver the related-story broadcast for story 12. After ten steps it checks
 * that nothing was kept: no related story id in Pref and no dynamic shortcut.
 */
package com.samsung.android.widget.pictureframe.receiver

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ShortcutManager
import com.samsung.android.widget.pictureframe.util.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.HomeScreen

/** Job 16: the story service's related-story broadcast, with smart suggestions off as the code has them. */
@RunWith(RobolectricTestRunner::class)
class StoryServiceReceiverTest {
    @Test
    fun relatedStoryStoresAndPushesNothing() {
        val app = RuntimeEnvironment.getApplication()
        HomeScreen.start()
        HomeScreen.send(ComponentName(app, StoryServiceReceiver::class.java),
            Intent("com.samsung.storyservice.action.relatedstory")
                .putExtra("story_id", 12).putExtra("title", "Trip").putExtra("creation_time", 1_700_000_000_000L))
        repeat(10) { HomeScreen.step() }
        // The default of 0 means this check passes whether the key is unset or stored as 0.
        assertEquals(0, Pref.loadInt("relatedStoryId", 0))
        assertTrue(app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.isEmpty())
    }
}
