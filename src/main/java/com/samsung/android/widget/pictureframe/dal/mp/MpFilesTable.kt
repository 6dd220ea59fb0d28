/*
 * Builds projections, selections and orders for the media files table. With initialize true, the
 * constructor adds a projection aliased to names such as __absID and __absPath. It also adds a
 * selection made of a base condition (image or video, not cloud-only without a thumbnail, not
 * pending), one data filter picked from the params, and filters for hidden buckets, burst groups
 * and mounted volumes, and it orders rows by bucket and then newest datetime. With initialize
 * false everything starts empty, and callers assemble the query with the public methods.
 */
package com.samsung.android.widget.pictureframe.dal.mp

import android.net.Uri

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.abstraction.table.BaseTable
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Log

import java.util.ArrayList

class MpFilesTable(
    queryParams: QueryParams,
    initialize: Boolean = true
) :
    BaseTable(AUTHORITY_URI, queryParams) {
    companion object {
        private val AUTHORITY_URI = Uri.parse("content://secmedia/media")
        private const val TAG = "MpFilesTable"

        // Single quotes are doubled so the value stays a SQL string literal
        private fun quoteFilePathValue(s: String): String {
            return "'${s.replace("'", "''")}'"
        }

        /**
         * Uses the same quote doubling as quoteFilePathValue, here for cloud server ids.
         */
        private fun quoteServerIdValue(s: String): String {
            return "'" + s.replace("'", "''") + "'"
        }
    }

    init {
        if (initialize) {
            setDefaultProjection()
            setDefaultSelection()
            setDefaultOrder()
        }
    }

    private fun setDefaultProjection() {
        with(mProjectionArray) {
            add("_id as __absID")
            add("IFNULL(_data, cloud_thumb_path) as __absPath")
            add("orientation as __orientation")
            add("orientation_tag as __orientationTag")
            add("mime_type as __mimeType")
            add("date_modified as __dateModified")
            add("datetime as __dateTime")
            add("smartcrop_rect_ratio as __smartCropRectRatio")
            add("_size as __size")
            add("width as __width")
            add("height as __height")
        }
    }

    /**
     * The base condition goes in first without AND because the builder is empty at construction,
     * and every later term is joined with AND.
     */
    private fun setDefaultSelection() {
        mSelectionBuilder.append(addFilesTableCondition())
        setDataSelection()
        andSelection(filterHidden())
        andSelection(filterGroupMedia())
        andSelection(filterMountedVolumes())
    }

    private fun setDataSelection() {
        // Only the first true flag applies, in the order albums, images, retail album. If none is
        // set, no data filter is added, and every file that passes the other filters is returned.
        when {
            mParams.filterAlbums -> {
                andSelection(filterAlbumIds(mParams.albumIds))
            }
            mParams.filterImages -> {
                val mediaIds = mParams.mediaIds
                val filePaths = mParams.filePaths
                val cloudServerIds = mParams.cloudServerIds
                val groupIds = mParams.groupIds
                andSelection(filterMediaIds(mediaIds, filePaths, cloudServerIds, groupIds))
            }
            mParams.retailModeAlbum -> {
                andSelection(filterAlbumRelativePath(mParams.retailPath.toString()))
            }
        }
    }

    private fun setDefaultOrder() {
        mOrderBy.append("bucket_id, datetime DESC")
    }

    /**
     * Builds the same filter chain as the default selection but for a single bucket. The base
     * condition is written without a leading AND, so this needs a table whose selection is still
     * empty.
     */
    fun addSelectionFilterAlbumId(albumId: Long) {
        mSelectionBuilder.append(addFilesTableCondition())
        andSelection(filterAlbumIdOnly(albumId))
        andSelection(filterHidden())
        andSelection(filterGroupMedia())
        andSelection(filterMountedVolumes())
    }

    /**
     * mediaId is inserted as is after IN, so it must already be a parenthesized list such as
     * "(12,15)". With onlyBurstShot the match is limited to burst group members.
     */
    fun addSelectionFilterLocalIdOnly(mediaId: String, onlyBurstShot: Boolean) {
        if (onlyBurstShot) {
            andSelection("media_id IN $mediaId AND burst_group_id IS NOT NULL AND group_type = 1")
        } else {
            andSelection("media_id IN $mediaId")
        }
    }

    fun addSelectionFilterServerIdOnly(filePaths: String, onlyBurstShot: Boolean) {
        if (onlyBurstShot) {
            andSelection("cloud_server_id IN $filePaths AND burst_group_id IS NOT NULL AND group_type = 1")
        } else {
            andSelection("cloud_server_id IN $filePaths")
        }
    }

    fun filterFileId(fileId: Long) {
        andSelection("_id = $fileId")
    }

    /**
     * Each path is quoted, e.g. ["/a/b.jpg"] gives "_data in ('/a/b.jpg')", and an empty list
     * gives "_data in ()".
     */
    fun filterFilePaths(pathList: ArrayList<String>) {
        andSelection("_data in ${pathList.joinToString(prefix = "(", separator = ",", postfix = ")") { quoteFilePathValue(it) }}")
    }

    private fun addFilesTableCondition(): String {
        return filterImageAndVideo() +
            " AND " +
            filterCloudOnlyOnTransfer() +
            " AND " +
            filterIsPending()
    }

    private fun filterImageAndVideo(): String {
        return "media_type in (1,3)"
    }

    private fun filterCloudOnlyOnTransfer(): String {
        return "_id not in (select _id from files where is_cloud=2 and cloud_thumb_path is null)"
    }

    private fun filterIsPending(): String {
        return "is_pending = 0"
    }

    /**
     * The returned text is placed right after NOT IN, so it must be a parenthesized list of bucket
     * ids.
     */
    private fun getNonHideBucketIds(): String {
        return FileUtils.getDefaultBuckets()
    }

    private fun getGroupMediaTable(): String {
        return "(select _id, burst_group_id, datetime, best_image, bucket_id from files " +
            "where burst_group_id > 0 and group_type IN (1))"
    }

    /**
     * Drops every bucket that holds a hidden image or video unless that bucket is in the default
     * bucket list, so one hidden item removes its whole folder.
     */
    private fun filterHidden(): String {
        return "bucket_id NOT IN (SELECT bucket_id " +
            "FROM (SELECT * FROM files WHERE is_hide = 1) " +
            "WHERE media_type in (1,3) " +
            "AND bucket_id NOT IN ${getNonHideBucketIds()})"
    }

    private fun getBurstShot(): String {
        return "(group_type IN (1) AND best_image = 1)"
    }

    private fun getGroupBestMedia(): String {
        return "(burst_group_id = 0 OR " +
            "(burst_group_id is null) OR " +
            "(group_type NOT IN (1) OR group_type is null) OR " +
            "${getBurstShot()}" + " )"
    }

    /**
     * For burst groups that have no best image, keeps one _id per burst group and bucket, so each
     * such group is still shown by a single item.
     */
    private fun getGroupFirstMedia(): String {
        return "(_id in (select _id from ${getGroupMediaTable()} " +
            "where 1 \nGROUP BY burst_group_id, bucket_id " +
            "\nHAVING max(coalesce(best_image, 0))<1 AND max(datetime) ))"
    }

    private fun filterGroupMedia(): String {
        return "(${getGroupBestMedia()} OR ${getGroupFirstMedia()})"
    }

    /**
     * The volume list is wrapped in parentheses as is and logged on each call, so it must already
     * be a comma list of quoted names.
     */
    private fun filterMountedVolumes(): String {
        val mountedVolumes = FileUtils.getMountedVolumes()
        Log.i(TAG, "mounted : $mountedVolumes")
        return "volume_name in ($mountedVolumes)"
    }

    /**
     * A row matches if any of the four sources matches, and a null source becomes an empty list.
     * For example, mediaIds [5, 7] with the rest null gives "(media_id in (5,7) OR _data in () OR
     * cloud_server_id in () OR (burst_group_id in () AND group_type = 1))".
     */
    private fun filterMediaIds(
        mediaIds: IntArray?,
        filePaths: Array<String>?,
        cloudServerIds: Array<String>?,
        groupIds: IntArray?
    ): String {
        val mediaIdsCluster = mediaIds?.let { it.joinToString(separator = ",", prefix = "(", postfix = ")") } ?: "()"

        val filePathsCluster = filePaths?.joinToString(prefix = "(", separator = ",", postfix = ")") {
            quoteFilePathValue(
                it
            )
        } ?: "()"

        val cloudServerIdsCluster = cloudServerIds?.joinToString(prefix = "(", separator = ",", postfix = ")") {
            quoteServerIdValue(
                it
            )
        } ?: "()"

        val groupIdsCluster = groupIds?.let { it.joinToString(separator = ",", prefix = "(", postfix = ")") } ?: "()"

        return "(media_id in $mediaIdsCluster OR " +
            "_data in $filePathsCluster OR " +
            "cloud_server_id in $cloudServerIdsCluster OR " +
            "${isBurstShotImage(groupIdsCluster)})"
    }

    private fun isBurstShotImage(burstGroupIds: String): String {
        return "(burst_group_id in $burstGroupIds AND group_type = 1)"
    }

    /**
     * Null ids give "_id in ()". Otherwise files are matched by bucket through a subquery on
     * files.
     */
    private fun filterAlbumIds(albumIds: IntArray?): String {
        val process = { ids: IntArray ->
            ids.joinToString(separator = ",", prefix = "(", postfix = ")")
        }
        return (if (albumIds != null) "_id in (SELECT _id FROM files WHERE bucket_id IN ${process(albumIds)})" else null)
            ?: "_id in ()"
    }

    private fun filterAlbumIdOnly(albumIds: Long): String {
        return "bucket_id = $albumIds"
    }

    /**
     * The path must not be empty, because its first character is read. One leading slash is
     * removed, e.g. "/DCIM/Demo/" gives "DCIM/Demo/". Because LIKE is used, % and _ in the path
     * act as wildcards.
     */
    private fun filterAlbumRelativePath(path: String): String {
        val relativePath = if (path[0] == '/') path.substring(1, path.length) else path
        return "_id in (SELECT _id FROM files WHERE relative_path LIKE '${relativePath.replace("'", "''")}')"
    }

    fun addProjectionForAlbum() {
        mProjectionArray.add("bucket_id as __albumID")
        mProjectionArray.add("bucket_display_name as __albumName")
    }

    fun addProjectionForMediaId() {
        mProjectionArray.add("media_id as __absID")
    }

    fun addProjectionForIdOnly() {
        mProjectionArray.add("_id as __absID")
    }

    fun addProjectionForLocalIds() {
        mProjectionArray.add("_data as __absPath")
        mProjectionArray.add("media_id as __mediaId")
        mProjectionArray.add("burst_group_id as __burstGroupId")
    }

    fun addProjectionForCloudIds() {
        mProjectionArray.add("cloud_server_id __cloudServerId")
        mProjectionArray.add("burst_group_id as __burstGroupId")
    }

    fun addProjectionForBurstGroupImage() {
        mProjectionArray.add("media_id as __mediaId")
        mProjectionArray.add("cloud_server_id as __cloudServerId")
        mProjectionArray.add("burst_group_id as __burstGroupId")
    }

    fun addSelectionForFavorites() {
        andSelection("is_favorite = 1")
    }

    /**
     * Appends with no leading comma, so the order must be empty beforehand, as it is with
     * initialize false.
     */
    fun setOrderForCoverWidget() {
        mOrderBy.append("date_added DESC, _id DESC")
    }

    /**
     * LIMIT is added to the order text, so call this after any order setter. On an empty order,
     * the order text is only the LIMIT clause.
     */
    fun setLimit(limit: Int) {
        mOrderBy.append(" LIMIT $limit")
    }
}
