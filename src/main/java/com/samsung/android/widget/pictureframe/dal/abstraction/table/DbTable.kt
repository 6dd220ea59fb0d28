/*
 * Base for tables queried with raw SQL. The filter methods append conditions to the shared
 * mQueryBuilder and all assume the files table is aliased A. buildSelectQuery wraps the builder in
 * a Query, and subclasses supply the date-taken column that filterGalleryMedia compares.
 */
package com.samsung.android.widget.pictureframe.dal.abstraction.table

import com.samsung.android.widget.pictureframe.dal.abstraction.query.Query
import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryBuilder
import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.util.FileUtils

abstract class DbTable(val mParams: QueryParams) {
    private val DEFAULT_TIME_LIMIT = "-62167219200000"

    val mQueryBuilder: QueryBuilder = QueryBuilder()

    fun buildSelectQuery(): Query {
        return Query(mQueryBuilder)
    }

    fun filterCloudOnlyOnTransfer() {
        mQueryBuilder.andCondition("A._id not in (select _id from files where is_cloud=2 and cloud_thumb_path is null)")
    }

    fun filterFileStatus() {
        mQueryBuilder.andCondition("(A.file_status = 0 OR A.file_status = 4)")
    }

    /**
     * Keeps rows whose date-taken value is greater than DEFAULT_TIME_LIMIT.
     */
    fun filterGalleryMedia(): QueryBuilder {
        return mQueryBuilder.andCondition("A." + this.columnDateTaken + " > " + DEFAULT_TIME_LIMIT)
    }

    /**
     * Drops every bucket that holds a hidden file of media type 1 or 3, unless it is in the
     * default bucket list. That string is pasted straight after NOT IN, so it must be a
     * parenthesized SQL list.
     */
    fun filterHidden() {
        mQueryBuilder.andCondition("A.bucket_id NOT IN (SELECT bucket_id FROM (SELECT * FROM files WHERE is_hide = 1) WHERE media_type in (1,3) AND bucket_id NOT IN "+getNonHideBucketIds()+" GROUP BY bucket_id)")
    }

    fun filterImageAndVideo(): QueryBuilder {
        return mQueryBuilder.andCondition("A.media_type in (1,3)")
    }

    fun filterImageOnly(): QueryBuilder {
        return mQueryBuilder.andCondition("A.media_type = 1")
    }

    fun getAliasedProjections(): List<String> {
        return mQueryBuilder.getAliasedProjections()
    }

    abstract val columnDateTaken: String

    private fun getNonHideBucketIds(): String {
        return FileUtils.getDefaultBuckets()
    }
}
