/*
 * Configures a query over the story map content URI that lists story photos with their album,
 * path, orientation, type, size and crop data. When applyDefault is set, the constructor builds
 * the projection, then a selection of AND-ed conditions, then the sort order. The conditions cover
 * story ids, story type, hidden buckets, cloud transfer, capture time, media type, curation and
 * visibility. The sort follows the supplied random story list only when every story is queried and
 * the query is not for a reminder. The public methods can later reshape the query for existence or
 * count checks and append a limit.
 */
package com.samsung.android.widget.pictureframe.dal.mp;

import android.net.Uri;

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams;
import com.samsung.android.widget.pictureframe.dal.abstraction.table.BaseTable;
import com.samsung.android.widget.pictureframe.util.FileUtils;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MpStoryMapTable extends BaseTable {
    private static final Uri AUTHORITY_URI_STORY_MAP = Uri.parse("content://secmedia/cmh/story_map");
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    /**
     * Compared as text in filterGalleryMedia; only rows whose datetaken is greater than this value
     * pass.
     */
    private final String DEFAULT_TIME_LIMIT;
    /**
     * Story ids in the order the stories should be sorted; null or empty disables random ordering.
     */
    private final ArrayList<Integer> randomStoryList;

    /**
     * With applyDefault false, the projection, selection and order are left untouched for the
     * caller to fill.
     */
    public MpStoryMapTable(QueryParams queryParams, ArrayList<Integer> arrayList, boolean applyDefault) {
        super(AUTHORITY_URI_STORY_MAP, queryParams);
        Intrinsics.checkNotNullParameter(queryParams, "queryParams");
        this.randomStoryList = arrayList;
        this.DEFAULT_TIME_LIMIT = "-62167219200000";
        if (applyDefault) {
            setDefaultProjection();
            setDefaultSelection();
            setDefaultOrder();
        }
    }

    /**
     * Mask bit 2 sets the list to null and bit 4 forces applyDefault to true, so mask 6 gives a
     * default-filled table with no random order.
     */
    public MpStoryMapTable(QueryParams queryParams, ArrayList arrayList, boolean applyDefault, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(queryParams, (mask & 2) != 0 ? null : arrayList, (mask & 4) != 0 ? true : applyDefault);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * True only when all stories are requested, the query is not for a reminder story and the
     * random list holds at least one id.
     */
    private final boolean useRandomOrder() {
        if (!getMParams().isAllStories() || getMParams().isReminderStory()) {
            return false;
        }
        ArrayList<Integer> arrayList = this.randomStoryList;
        return !(arrayList == null || arrayList.isEmpty());
    }

    private final void setDefaultProjection() {
        getMProjectionArray().add("story_id as __albumID");
        getMProjectionArray().add("sec_media_id as __absID");
        getMProjectionArray().add("IFNULL(_data, cloud_thumb_path) as __absPath");
        getMProjectionArray().add("orientation as __orientation");
        getMProjectionArray().add("orientation_tag as __orientationTag");
        getMProjectionArray().add("mime_type as __mimeType");
        getMProjectionArray().add("title as __albumName");
        getMProjectionArray().add("date_modified as __dateModified");
        getMProjectionArray().add("smartcrop_rect_ratio as __smartCropRectRatio");
        getMProjectionArray().add("_size as __size");
        getMProjectionArray().add("width as __width");
        getMProjectionArray().add("height as __height");
    }

    /**
     * Story ids are filtered only when not all stories are requested; every later condition
     * applies in both cases.
     */
    private final void setDefaultSelection() {
        if (!getMParams().isAllStories()) {
            filterStoryIds(getMParams().getStoryIds());
        }
        andSelection("story_type <= 100");
        addCmhFilesTableCondition();
        filterUserCuration();
        addStoryVisibilityCondition(true);
    }

    private final void filterStoryIds(int[] idList) {
        if (idList != null) {
            // A limit of -1 never truncates the ids, so {3, 8} gives "story_id in (3,8)"; a null
            // array gives an empty list.
            andSelection("story_id in " + ArraysKt.joinToString(idList, ",", "(", ")", -1, "...", null));
            return;
        }
        andSelection("story_id in ()");
    }

    /**
     * Reminder stories allow media_type 1 and 3; all other stories allow only 1.
     */
    private final void addCmhFilesTableCondition() {
        filterHidden();
        filterCloudOnlyOnTransfer();
        filterGalleryMedia();
        if (getMParams().isReminderStory()) {
            filterImageAndVideo();
        } else {
            filterImageOnly();
        }
    }

    private final void filterUserCuration() {
        if (getMParams().getSTORY_ONE_UI_5X()) {
            andSelection("(user_enter IS NULL OR (user_enter > 1 AND user_curation > 0))");
        }
    }

    private final void filterHidden() {
        // Drops rows from any bucket holding a hidden row of media_type 1 or 3, unless that bucket
        // is in the default list. The list is spliced in after NOT IN, so it must be a
        // parenthesised SQL list.
        andSelection("bucket_id NOT IN (SELECT bucket_id FROM (SELECT * FROM files WHERE is_hide = 1) WHERE media_type in (1,3) AND bucket_id NOT IN " + getNonHideBucketIds() + " GROUP BY bucket_id)");
    }

    private final void filterCloudOnlyOnTransfer() {
        // Excludes files with is_cloud 2 that still have no cloud thumbnail path.
        andSelection("_id not in (select _id from files where is_cloud=2 and cloud_thumb_path is null)");
    }

    private final void filterGalleryMedia() {
        andSelection("datetaken > " + this.DEFAULT_TIME_LIMIT);
    }

    private final String getNonHideBucketIds() {
        return FileUtils.INSTANCE.getDefaultBuckets();
    }

    private final void filterImageOnly() {
        andSelection("media_type = 1");
    }

    private final void filterImageAndVideo() {
        andSelection("media_type in (1,3)");
    }

    private final void addStoryVisibilityCondition(boolean visible) {
        andSelection("is_visible=" + (visible ? 1 : 0));
    }

    /**
     * Random order ranks listed stories by their position in the list. For example, [42, 7] gives
     * "CASE WHEN story_id = 42 THEN 1 WHEN story_id = 7 THEN 2 ELSE story_id end". Otherwise the
     * newest creation time comes first. Both branches then add datetaken as a secondary key.
     */
    private final void setDefaultOrder() {
        if (useRandomOrder()) {
            String caseOrder = "CASE ";
            ArrayList<Integer> arrayList = this.randomStoryList;
            if (arrayList != null) {
                int index = 0;
                for (Object item : arrayList) {
                    index++;
                    caseOrder = caseOrder + "WHEN story_id = " + item + " THEN " + index + " ";
                }
                caseOrder = caseOrder + "ELSE story_id end";
            }
            getMOrderBy().append(caseOrder);
        } else {
            getMOrderBy().append("creation_time DESC, story_id DESC");
        }
        getMOrderBy().append(", datetaken " + getStoryImageOrder());
    }

    private final String getStoryImageOrder() {
        if (getMParams().getSTORY_ONE_UI_5X()) {
            return " ASC";
        }
        return " DESC";
    }

    /**
     * Keeps the selection but reduces the output to story ids and clears the ordering, including
     * any limit already appended.
     */
    public final void checkExistStoryQuery() {
        getMProjectionArray().clear();
        StringsKt.clear(getMOrderBy());
        getMProjectionArray().add("story_id as __albumID");
    }

    public final void getStoryCntQuery() {
        getMProjectionArray().clear();
        StringsKt.clear(getMOrderBy());
        getMProjectionArray().add("story_id as __albumID");
    }

    /**
     * The limit is appended to the order text, so a later checkExistStoryQuery or getStoryCntQuery
     * clears it; for example, setLimit(1) appends " LIMIT 1".
     */
    public final void setLimit(int limit) {
        getMOrderBy().append(" LIMIT " + limit);
    }
}
