package com.samsung.android.widget.pictureframe.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefTest {
    @Test
    fun keepsPerWidgetValues() {
        AppResources.appContext = RuntimeEnvironment.getApplication()
        Pref.saveState(Pref.keyDataCount(12), 3)
        assertEquals(3, Pref.loadInt("12-data_count", 0))
    }
}
