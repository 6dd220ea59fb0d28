/*
 * Carries the flags and id lists that select which media a query should return. The five
 * constructor flags are copied into read-only properties in init, while the array and path
 * properties are mutable and are set after construction. Equality and hashing compare only those
 * five flags, so two instances that differ only in ids or paths are equal and hash alike.
 */
package com.samsung.android.widget.pictureframe.dal.abstraction.query

class QueryParams(getDefaultFilters: Boolean = false, getRecommended: Boolean = false, getGroupedImages: Boolean = false, getImages: Boolean = false, getFaceImages: Boolean = false) {
    private var mIds: IntArray? = null
    private var mFilePaths: Array<String>? = null
    private var mGroupIds: IntArray? = null
    private var mServerIds: Array<String>? = null
    private var mIdsExtra: LongArray? = null
    private var mRetailPath: String? = null

    val isAllStories: Boolean
    val isReminderStory: Boolean

    // Media, story and album ids share the same backing array
    var mediaIds: IntArray?
        get() = mIds
        set(value) {
            mIds = value
        }
    var filePaths: Array<String>?
        get() = mFilePaths
        set(value) {
            mFilePaths = value
        }
    var storyIds: IntArray?
        get() = mIds
        set(value) {
            mIds = value
        }
    var albumIds: IntArray?
        get() = mIds
        set(value) {
            mIds = value
        }
    var groupIds: IntArray?
        get() = mGroupIds
        set(value) {
            mGroupIds = value
        }
    val filterAlbums: Boolean
    val filterImages: Boolean
    val retailModeAlbum: Boolean
    var cloudServerIds: Array<String>?
        get() = mServerIds
        set(value) {
            mServerIds = value
        }
    var mediaIdsExtra: LongArray?
        get() = mIdsExtra
        set(value) {
            mIdsExtra = value
        }
    var retailPath: String?
        get() = mRetailPath
        set(value) {
            mRetailPath = value
        }
    val STORY_ONE_UI_5X: Boolean

    init {
        // Flags map by position rather than by matching names: getDefaultFilters becomes
        // isAllStories, getRecommended becomes isReminderStory, getGroupedImages becomes
        // filterAlbums, getImages becomes filterImages and getFaceImages becomes retailModeAlbum.
        this.isAllStories = getDefaultFilters
        this.isReminderStory = getRecommended
        this.filterAlbums = getGroupedImages
        this.filterImages = getImages
        this.retailModeAlbum = getFaceImages
        // Set to true for every instance, takes no constructor argument, and is left out of
        // equals, hashCode and toString.
        this.STORY_ONE_UI_5X = true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is QueryParams) {
            return false
        }
        val that = other
        if (this.isAllStories != that.isAllStories) {
            return false
        }
        if (this.isReminderStory != that.isReminderStory) {
            return false
        }
        if (this.filterAlbums != that.filterAlbums) {
            return false
        }
        if (this.filterImages != that.filterImages) {
            return false
        }
        return this.retailModeAlbum == that.retailModeAlbum
    }

    override fun hashCode(): Int {
        // Folds the five flags with a multiplier of 31, in the same order as equals; with every
        // flag false, the first two steps give 1237 and then 31*1237+1237 = 39584.
        var result = this.isAllStories.hashCode()
        result = 31 * result + this.isReminderStory.hashCode()
        result = 31 * result + this.filterAlbums.hashCode()
        result = 31 * result + this.filterImages.hashCode()
        result = 31 * result + this.retailModeAlbum.hashCode()
        return result
    }

    public override fun toString(): String {
        // Prints only the five flags; the id arrays, paths and STORY_ONE_UI_5X are omitted.
        return "QueryParams(isAllStories=" + isAllStories + ", isReminderStory=" + isReminderStory + ", " +
                "" + "filterAlbums=" + filterAlbums + ", filterImages=" + filterImages + ", " +
                "retailModeAlbum=" + retailModeAlbum + ")"
    }
}
