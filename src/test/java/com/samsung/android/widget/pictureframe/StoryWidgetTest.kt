/*
 * Checks the recommended-story widget. Each test adds a story to GalleryStandIn and leaves its id
 * in Pref under relatedStoryId. It then adds StoryWidgetProvider and reads what the widget stored
 * and shows. start writes two solid-colour photos and empties the app's database first, so each
 * test sees only its own widget rows. The pending id has to be saved before the add, because the
 * add is what binds it and clears it.
 */
package com.samsung.android.widget.pictureframe

import android.graphics.Color
import android.widget.AdapterViewFlipper
import android.widget.BaseAdapter
import com.samsung.android.widget.pictureframe.database.LocalDb
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.util.Pref
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.GalleryStandIn
import standin.HomeScreen
import standin.photo

/** Job 7: the recommended-story widget, bound to the story id left pending as StoryServiceReceiver leaves it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class StoryWidgetTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var photos: List<File>

    @Before
    fun start() {
        val dir = folder.newFolder("Trip")
        // Photo 0 is cyan and photo 1 is magenta. The first test looks for the cyan one in the
        // drawing.
        photos = listOf(Color.CYAN, Color.MAGENTA).mapIndexed { i, color ->
            photo(File(dir, "p$i.png"), color)
        }
        // The app's database outlives a test in Robolectric's class loader: start from a fresh install's.
        thread { LocalDb.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }.join()
        HomeScreen.start(folder.root)
    }

    @Test
    fun pendingStoryShowsItsPhotosAndTitle() {
        // addStory returns the story id, which is then saved as the pending one.
        val story = GalleryStandIn.addStory("Seaside days", 1, photos)
        Pref.saveState("relatedStoryId", story)
        val w = HomeScreen.add("StoryWidgetProvider")
        // A bound story gives the widget type 6.
        assertEquals(6, LocalDbUtils.getWidgetAsync(w.id).widgetType)
        assertEquals(listOf(story), LocalDbUtils.readStoryIds(w.id))
        // The pending id is used up: after the add it reads back as the default 0.
        assertEquals(0, Pref.loadInt("relatedStoryId", 0))
        assertEquals(R.layout.suggested_story_frame, HomeScreen.views(w)!!.layoutId)
        assertTrue(HomeScreen.describe(w), HomeScreen.describe(w).endsWith("texts=[Seaside days] images=1"))
        val bitmap = HomeScreen.draw(w, File("target/home-screen/story.png"))!!
        // The pixel at the centre, a third of the way down, is the cyan first photo.
        assertEquals(Color.CYAN, bitmap.getPixel(bitmap.width / 2, bitmap.height / 3))
    }

    @Test
    fun storyNoLongerThereWritesNoRowAndShowsNothing() {
        val story = GalleryStandIn.addStory("Gone", 1, photos)
        // The story's row is deleted, so the pending id names no story.
        GalleryStandIn.db.delete("story", "story_id = ?", arrayOf(story.toString()))
        Pref.saveState("relatedStoryId", story)
        val w = HomeScreen.add("StoryWidgetProvider")
        // With no story found, the widget type is -1 and the description has no titles and no
        // images.
        assertEquals(-1, LocalDbUtils.getWidgetAsync(w.id).widgetType)
        assertTrue(HomeScreen.describe(w), HomeScreen.describe(w).endsWith("texts=[] images=0"))
    }

    @Test
    fun theStoryShownFollowsItsPhotosWhenTheHostReloads() {
        // The story starts with only the first photo, so the flipper's adapter counts 1.
        val story = GalleryStandIn.addStory("Seaside", 1, photos.take(1))
        Pref.saveState("relatedStoryId", story)
        val w = HomeScreen.add("StoryWidgetProvider")
        val flipper = HomeScreen.view(w)!!.findViewById<AdapterViewFlipper>(R.id.photo_frame_flipper)
        assertEquals(1, flipper.adapter.count)
        GalleryStandIn.addToStory(story, photos.drop(1))
        // settle lets the change made by addToStory finish before the adapter is asked to reload.
        HomeScreen.settle()
        // The host's reload after notifyAppWidgetViewDataChanged: the factory's onDataSetChanged.
        (flipper.adapter as BaseAdapter).notifyDataSetChanged()
        // After the reload, the count follows the story: 2 photos.
        assertEquals(2, flipper.adapter.count)
    }
}
