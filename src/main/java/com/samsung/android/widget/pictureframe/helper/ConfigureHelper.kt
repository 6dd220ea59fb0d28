/*
 * Finds which required permissions are still not granted, and sorts picked media URIs into server
 * ids and local numeric ids. getMediaIdFromUri uses isCloudUri to pick a branch for each URI and
 * getServerIdFromUri to take the id out of cloud URIs. It then passes both lists to the consumer
 * in a single call, server ids first and local ids second.
 */
package com.samsung.android.widget.pictureframe.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import com.samsung.android.widget.pictureframe.util.PermissionUtils
import java.util.function.BiConsumer

object ConfigureHelper {
    fun getDisabledPermissionList(context: Context): ArrayList<String> {
        val permissionList = ArrayList<String>()
        val requiredPermissionList = PermissionUtils.requiredPermission
        for (permission in requiredPermissionList) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The user-selected media permission is skipped only while no other permission has
                // been added yet, so whether it is reported depends on its place in
                // requiredPermission: it is kept only after some earlier permission was found
                // missing.
                if (permission == Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED && permissionList.isEmpty()) {
                    continue
                }
                permissionList.add(permission)
            }
        }
        return permissionList
    }

    fun getMediaIdFromUri(uris: ArrayList<Uri>, consumer: BiConsumer<List<String>, List<Int>>) {
        val localUris = mutableListOf<Int>()
        val serverUris = mutableListOf<String>()
        for (uri in uris) {
            // URIs with no last path segment are dropped silently, and a local segment that is not
            // a number makes toInt throw NumberFormatException.
            uri.lastPathSegment?.let { mediaId ->
                if (isCloudUri(uri)) {
                    serverUris.add(getServerIdFromUri(uri.toString()))
                } else {
                    localUris.add(mediaId.toInt())
                }
            }
        }
        consumer.accept(serverUris, localUris)
    }

    // The server id is the path segment just before the last one
    fun getServerIdFromUri(uri: String): String {
        val lastSlashIndex = uri.lastIndexOf('/')
        val previousSlashIndex = uri.lastIndexOf('/', lastSlashIndex - 1)
        return uri.substring(previousSlashIndex + 1, lastSlashIndex)
    }

    fun isCloudUri(uri: Uri): Boolean {
        val standard = "content://secmedia/gallery"
        return uri.toString().contains(standard)
    }
}
