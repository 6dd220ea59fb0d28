/*
 * Watches two content URIs, SD card state and media scanner completion, and passes each change on
 * to registered DataChangeListener objects. Content changes arrive on the main looper through
 * DataChangeObserver and are sorted by URI. They are then posted as delayed messages to
 * EventPoster on a background looper, where a repeat of the same kind of change within one second
 * replaces the pending message. EventPoster then calls notify or notifyChange, which run every
 * listener in the chosen list while holding lock. The first registered listener sets up the
 * observers and receivers, and all of them are released once both listener lists are empty; init
 * must run before any listener is registered.
 */
package com.samsung.android.widget.pictureframe.data.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.BaseIntentFilter
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Log

import java.util.concurrent.atomic.AtomicBoolean

object ChangeNotifier {
    private const val TAG = "ChangeNotifier"

    /**
     * Chosen from the feature flag once, when the object is first used; isCmhUri compares incoming
     * URIs against this exact string.
     */
    private val CMH_STORY = if (Features.isEnabled(Features.ONE_UI_8_5)) {
        "content://secmedia/cmh/story"
    } else {
        "content://com.samsung.cmh/story"
    }
    private val CMH_STORY_URI = Uri.parse(CMH_STORY)
    private val SEC_MP_IMAGE_WATCH_URI = Uri.parse("content://secmedia/media")
    /**
     * Listeners for the two sources; both lists are read and changed only inside
     * synchronized(lock).
     */
    private val cmhNotifierList = mutableListOf<DataChangeListener>()
    private val mpNotifierList = mutableListOf<DataChangeListener>()
    private val lock = Any()

    /**
     * Handles the debounced messages on a background looper, so listeners run off the main thread.
     */
    private val mPoster = EventPoster(ThreadUtils.getBackgroundThreadLooper("EventPoster"))

    private const val MSG_CMH_DATA_CHANGED = 100
    private const val MSG_MP_DATA_CHANGED = 101
    private const val MSG_SD_CARD_CHANGED = 102

    class DataChangeObserver(handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        /**
         * A null URI is dropped, so the one-argument onChange, which passes null, never leads to
         * any notification.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (uri == null) {
                Log.e(TAG, "onChange with null uri")
                return
            }
            processOnChange(uri)
        }
    }

    /**
     * Set by init; registering a listener before init fails when this still-uninitialized property
     * is passed to the content resolver.
     */
    private lateinit var changeObserver: DataChangeObserver

    class EventPoster(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_CMH_DATA_CHANGED -> notify(msg.obj as Uri, true)
                MSG_MP_DATA_CHANGED -> notify(msg.obj as Uri, false)
                MSG_SD_CARD_CHANGED -> notifyChange()
            }
        }
    }

    private fun initObserver() {
        changeObserver = DataChangeObserver(Handler(Looper.getMainLooper()))
    }

    private fun isCmhUri(uri: Uri): Boolean {
        // Only the exact story URI matches; a change reported for a path below it is handled as a
        // media change.
        return CMH_STORY == uri.toString()
    }

    private fun processOnChange(uri: Uri) {
        if (isCmhUri(uri)) {
            processOnChangeCmh(uri)
        } else {
            processOnChangeMp(uri)
        }
    }

    private fun processOnChangeCmh(uri: Uri) {
        Log.i(TAG, "processOnChangeCmh")
        // Debounce: any pending story message is dropped and a new one is queued, so changes
        // arriving at 0 ms, 400 ms and 900 ms yield one notify, carrying the last URI, at 1900 ms.
        mPoster.run {
            if (hasMessages(MSG_CMH_DATA_CHANGED)) {
                removeMessages(MSG_CMH_DATA_CHANGED)
            }
            val msg = Message().apply {
                what = MSG_CMH_DATA_CHANGED
                obj = uri
            }
            sendMessageDelayed(msg, 1_000)
        }
    }

    private fun processOnChangeMp(uri: Uri) {
        Log.i(TAG, "processOnChangeMp")
        // Same one-second debounce as the story path, with a separate message code so story and
        // media bursts do not cancel each other.
        mPoster.run {
            if (hasMessages(MSG_MP_DATA_CHANGED)) {
                removeMessages(MSG_MP_DATA_CHANGED)
            }
            val msg = Message().apply {
                what = MSG_MP_DATA_CHANGED
                obj = uri
            }
            sendMessageDelayed(msg, 1_000)
        }
    }

    private fun processSdCardStatusChange() {
        Log.i(TAG, "processSdCardStatusChange")
        mPoster.run {
            if (hasMessages(MSG_SD_CARD_CHANGED)) {
                removeMessages(MSG_SD_CARD_CHANGED)
            }

            // Carries no URI; its handler calls notifyChange, which runs both lists.
            sendEmptyMessageDelayed(MSG_SD_CARD_CHANGED, 1_000)
        }
    }

    fun init() {
        initObserver()
    }

    /**
     * A story change runs only cmhNotifierList; a media change runs both lists, story listeners
     * first, all on the EventPoster thread with lock held.
     */
    fun notify(uri: Uri, isCmh: Boolean) {
        Log.i(TAG, "notify: $uri")
        synchronized(lock) {
            if (isCmh) {
                cmhNotifierList.forEach { it?.onDataChange() }
            } else {
                cmhNotifierList.forEach { it?.onDataChange() }
                mpNotifierList.forEach { it?.onDataChange() }
            }
        }
    }

    fun notifyChange() {
        synchronized(lock) {
            cmhNotifierList.forEach { it?.onDataChange() }
            mpNotifierList.forEach { it?.onDataChange() }
        }
    }

    /**
     * A repeat registration into the same list is ignored, but a listener registered under a media
     * type and under another type sits in both lists and runs twice for a media change.
     */
    fun registerListener(listener: DataChangeListener, type: Int) {
        // The first registration, or the first after the lists emptied, sets up observers and
        // receivers again.
        if (!mRegistered.get()) {
            registerContentObserver()
        }
        synchronized(lock) {
            // Types 2, 3 and 7 follow media provider changes, all others follow the story provider
            if (type == 2 || type == 3 || type == 7) {
                if (!mpNotifierList.contains(listener)) {
                    mpNotifierList.add(listener)
                }
            } else {
                if (!cmhNotifierList.contains(listener)) {
                    cmhNotifierList.add(listener)
                }
            }
        }
    }

    /**
     * The type must match the one used at registration, since it picks the list to remove from;
     * removing from the wrong list changes nothing.
     */
    fun unRegisterListener(listener: DataChangeListener, type: Int) {
        synchronized(lock) {
            if (type == 2 || type == 3 || type == 7) {
                mpNotifierList.remove(listener)
            } else {
                cmhNotifierList.remove(listener)
            }

            // When the last listener leaves, every observer and receiver is released; the next
            // registerListener sets them all up again.
            if (cmhNotifierList.size + mpNotifierList.size == 0) {
                unregisterContentObserver()
            }
        }
    }

    private val mRegistered = AtomicBoolean(false)

    private fun registerContentObserver() {
        // Both URIs are watched with descendants, so a change to any path below either one reaches
        // DataChangeObserver.
        AppResources.appContext.contentResolver?.registerContentObserver(
            CMH_STORY_URI, true, changeObserver
        )
        AppResources.appContext.contentResolver?.registerContentObserver(
            SEC_MP_IMAGE_WATCH_URI, true, changeObserver
        )
        registerSdCardReceiver()
        registerMediaProviderLoadedReceiver()
        mRegistered.set(true)
    }

    private fun unregisterContentObserver() {
        AppResources.appContext.contentResolver?.unregisterContentObserver(changeObserver)
        unregisterSdCardReceiver()
        unregisterMediaProviderLoadedReceiver()
        mRegistered.set(false)
    }

    private fun registerMediaProviderLoadedReceiver() {
        val mediaProviderLoadedFilter = IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED)
        // The scanner-finished broadcast carries a file URI as its data, so the filter needs the
        // file scheme to match it.
        mediaProviderLoadedFilter.addDataScheme("file")
        try {
            AppResources.appContext.registerReceiver(
                mediaProviderLoadedReceiver,
                mediaProviderLoadedFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Exception) {
            Log.e(TAG, "mp loaded receiver register failed : ${e.message}")
        }

    }


    private val mediaProviderLoadedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Treated as a media change on the watched media URI, so it shares the media debounce
            // with content changes.
            processOnChangeMp(SEC_MP_IMAGE_WATCH_URI)
        }
    }

    private fun registerSdCardReceiver() {
        try {
            AppResources.appContext.registerReceiver(
                mSdCardReceiver,
                BaseIntentFilter().setActionSdCardReceiver().build(),
                Context.RECEIVER_NOT_EXPORTED
            )
            // updateMountedVolumes runs once here as well as on each SD card broadcast.
            FileUtils.updateMountedVolumes(AppResources.appContext)
        } catch (e: Exception) {
            Log.e(TAG, "sdcard receiver register failed : ${e.message}")
        }
    }

    private fun unregisterSdCardReceiver() {
        try {
            // Unregistering a receiver that is not registered throws; the catch logs it, so
            // unregistering twice does no further harm.
            AppResources.appContext.unregisterReceiver(mSdCardReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "sdcard receiver unregister failed : ${e.message}")
        }
    }

    private fun unregisterMediaProviderLoadedReceiver() {
        try {
            AppResources.appContext.unregisterReceiver(mediaProviderLoadedReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "mp loaded receiver unregister failed : ${e.message}")
        }
    }

    private val mSdCardReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null) {
                // Volumes are updated at once, while listeners are told only one second later
                // through the debounced message.
                FileUtils.updateMountedVolumes(context)
            }
            processSdCardStatusChange()
        }
    }
}
