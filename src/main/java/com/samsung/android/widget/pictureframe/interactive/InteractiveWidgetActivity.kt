/*
 * Expands a photo widget into a full-screen stack of cards that starts from the widget's own
 * bounds on the home screen. onCreate reads the widget id and item position, places card 0 over
 * the widget, starts decoding the following images in the background, and waits for the first
 * layout pass to run the opening animation. The stack fans out only after both the opening
 * animation and the decode have finished: whichever arrives first sets mAnimateCardStack, and the
 * second one calls animateCardStacks. Touch and animation events come back through the two
 * callback interfaces. Closing saves the new front position, refreshes the widget, collapses the
 * cards and finishes once the shrink animation ends.
 */
package com.samsung.android.widget.pictureframe.interactive

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.activity.ClickHandlerActivity
import com.samsung.android.widget.pictureframe.concurrent.ConcurrentRunner
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetActivityBinding
import com.samsung.android.widget.pictureframe.glance.helper.GlanceHomeWidgetHelper
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.graphics.BitmapUtils
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.interactive.animation.StackViewAnimationCallback
import com.samsung.android.widget.pictureframe.interactive.animation.StackViewAnimationManager
import com.samsung.android.widget.pictureframe.interactive.animation.state.ViewState
import com.samsung.android.widget.pictureframe.interactive.gesture.TouchGestureCallback
import com.samsung.android.widget.pictureframe.interactive.gesture.TouchGestureListener
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Logger
import com.samsung.android.widget.pictureframe.util.Pref
import com.samsung.android.widget.pictureframe.utils.WidgetLayoutUtils
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.ArrayList
import java.util.HashMap

import kotlin.math.abs
import kotlin.math.min

class InteractiveWidgetActivity : AppCompatActivity(), TouchGestureCallback,
    StackViewAnimationCallback {
    private val TAG = "InteractiveWidgetActivity"

    private lateinit var mBinding: InteractiveWidgetActivityBinding
    lateinit var mViewModel: InteractiveWidgetViewModel

    /**
     * Offset of the front card from mViewModel.position, set by the animation manager through
     * updateCurrentActivePosition and read when the position is saved on close.
     */
    private var currentActivePosition = 0
    /**
     * Set when a close starts and cleared only in shrinkCardAnimationEnd, so a second back press
     * or outside tap during the collapse is ignored.
     */
    private var sInputBlocking = false
    /**
     * Flag shared by initialAnimationEnd and decodeDone; the first of the two to run sets it, and
     * the second one expands the stack.
     */
    private var mAnimateCardStack = false

    private val cardViewStateList = ArrayList<ViewState>()
    private val mAnimationManager = StackViewAnimationManager(this, this)
    /**
     * Shared by the container and the dummy card; cards 0 to 4 each get their own listener in
     * initializeViews.
     */
    private val mTouchListener = TouchGestureListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = DataBindingUtil.setContentView(this, R.layout.interactive_widget_activity)

        // Falls back to -1 when no widget id extra is present, and the position falls back to 0.
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val position = intent.getIntExtra("KEY_ITEM_POSITION", 0)
        Log.i(TAG, "onCreate# widgetId = $widgetId, position = $position")

        mViewModel = ViewModelProvider(this).get(InteractiveWidgetViewModel::class.java)
        mViewModel.initialize(widgetId, position)

        // Called before the media check, so the manager has the fake view even when the rest of
        // the setup is skipped.
        mAnimationManager.setWidgetInfo(widgetId, mBinding.fakeView)

        // With no media item at this position, views, decoding and the opening animation are all
        // skipped.
        if (mViewModel.mediaData.getMediaItem(position) == null) {
            return
        }

        initSystemUI()
        initializeViews()
        decodeBitmap()
        setupInitialAnimation()
    }

    /**
     * Handle configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-inflate the layout
        mBinding = DataBindingUtil.setContentView(this, R.layout.interactive_widget_activity)

        // The re-inflated binding holds new views, so the manager must be given the new fake view.
        mAnimationManager.setWidgetInfo(mViewModel.widgetId, mBinding.fakeView)
        mAnimateCardStack = false

        if (mViewModel.mediaData.getMediaItem(mViewModel.position) == null) {
            return
        }

        // Passing true skips initCardPosition, so card 0 keeps its layout position instead of
        // being moved onto the widget's bounds.
        initializeViews(true)
        setupInitialAnimation(false)

        // After a rotation the stack is shown at once without animation, instead of waiting for
        // the decode rendezvous.
        animateCardStacks(false)
    }

    /**
     * Cards from index 1 onward are made visible, but images are bound only for indexes below
     * NUMBER_OF_STACKS; a dummy entry past that range gets no image here.
     */
    private fun animateCardStacks(isRunAnimation: Boolean = true) {
        val numberOfCards = cardViewStateList.size
        // Start from index 1 because card 0 is already visible
        for (i in 1 until numberOfCards) {
            getCardView(i).visibility = View.VISIBLE
            if (i < mViewModel.NUMBER_OF_STACKS) {
                bindCardImages(i)
            }
        }
        mAnimationManager.animateCardExpand(cardViewStateList, isRunAnimation, currentActivePosition)
    }

    /**
     * Card i shows the item i steps after the current one, wrapping at the end of the media list,
     * and the bitmap is looked up by that media position. For example, position 8, i = 3 and 10
     * items give (8 + 3) % 10 = 1. Nothing is bound until the decode result has been saved.
     */
    private fun bindCardImages(i: Int) {
        val bitmapList = mViewModel.bitmapList
        if (bitmapList != null) {
            val image = getImageView(i)
            val position = mViewModel.position + i
            image.setImageBitmap(bitmapList[(position % mViewModel.mediaData.size())])
            setPropertyImageView(getImageView(i))
        }
    }

    private fun closeInteracterWidget() {
        Log.i(TAG, "reverseAnimateStacks")
        // The position is saved before the collapse starts, so the widget refresh does not depend
        // on the animation finishing.
        updateWidgetPosition()
        reverseAnimateStacks()
    }

    /**
     * Decoding starts at the item after the current one, wrapped: position 9 of 10 items starts at
     * 0. The result comes back through iOnBitmapFetched.
     */
    private fun decodeBitmap() {
        val runner = ConcurrentRunner()
        runner.executeAsync(
            DecodeBitmapTask(
                iOnBitmapFetched,
                this,
                mViewModel.widgetId,
                (mViewModel.position + 1) % mViewModel.mediaData.size(),
                mViewModel.mediaData
            )
        )
    }

    /**
     * Indexes 0 to 4 map to the numbered cards, and any other index returns the dummy card.
     */
    private fun getCardView(position: Int): CardView {
        return when (position) {
            0 -> mBinding.card0
            1 -> mBinding.card1
            2 -> mBinding.card2
            3 -> mBinding.card3
            4 -> mBinding.card4
            else -> mBinding.cardDummy
        }
    }

    /**
     * Builds the cache key from file path, modification date and widget id, the same scheme
     * updateNextBitmap uses. The !! relies on the media check made before this is called. A cache
     * miss returns null.
     */
    private fun getCurrentBitmap(): Bitmap? {
        val mediaData = mViewModel.mediaData
        val mediaItem = mediaData.getMediaItem(mViewModel.position)
        val key = WidgetUtils.createKey(
            mediaItem!!.mFilePath,
            mediaItem.mDateModified,
            mViewModel.widgetId
        )
        return BitmapMgr.getBitmapCached(mViewModel.widgetId, key)
    }

    /**
     * Index 0 is not handled because card 0's image is set directly in initializeViews; index 0
     * and indexes out of range fall back to card 1's image.
     */
    private fun getImageView(position: Int): ImageView {
        return when (position) {
            1 -> mBinding.cardImage1.imageView
            2 -> mBinding.cardImage2.imageView
            3 -> mBinding.cardImage3.imageView
            4 -> mBinding.cardImage4.imageView
            else -> mBinding.cardImage1.imageView
        }
    }

    /**
     * Card 0 is sized to the widget's layout width (wh[0]) and height (wh[1]) and moved to the
     * widget's on-screen point, so the stack opens from where the widget sits.
     */
    private fun initCardPosition() {
        val wh: IntArray =
            WidgetLayoutUtils.getWidthHeightByLayout(this, mViewModel.widgetId, false)
        val widgetPoint =
            WidgetLayoutUtils.getWidgetPoint(this, mViewModel.widgetId)
        val layoutParams = mBinding.card0.layoutParams
        layoutParams.width = wh[0]
        layoutParams.height = wh[1]
        mBinding.card0.layoutParams = layoutParams
        mBinding.card0.x = widgetPoint.x
        mBinding.card0.y = widgetPoint.y
    }

    private fun initSystemUI(){
        // Lets the window lay out past the usual screen limits, so the widget's screen coordinates
        // can be applied to card 0 as they are.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    /**
     * Runs both on create and after a rotation; isConfigChange only controls whether card 0 is
     * repositioned.
     */
    private fun initializeViews(isConfigChange: Boolean = false) {
        var currentBitmap = getCurrentBitmap()
        if (currentBitmap == null) {
            // The default bitmap stands in when the current image is not in the cache.
            currentBitmap = BitmapUtils.getDefaultBitmap(this)
        }

        if (!isConfigChange) {
            initCardPosition()
        }

        mBinding.cardImage0.imageView.setImageBitmap(currentBitmap)
        setPropertyImageView(mBinding.cardImage0.imageView)

        // Clear previous views if any and initialize new views
        cardViewStateList.clear()
        val numberOfViews = mViewModel.NUMBER_OF_STACKS
        // With fewer media items than stack slots, only that many cards are registered; 3 items
        // give cards 0 to 2.
        val resultNumberOfViews = min(numberOfViews, mViewModel.mediaData.size())
        for (idx in 0 until resultNumberOfViews) {
            val cardView = getCardView(idx)
            cardViewStateList.add(ViewState(idx, cardView))
            getCardView(idx).setOnTouchListener(TouchGestureListener(this))
            // Card 0 gets a Z of 5 and card 4 a Z of 1, so lower indexes draw on top.
            getCardView(idx).translationZ = 5f - idx
        }

        // The dummy card is appended at index NUMBER_OF_STACKS, after the numbered cards.
        if (mViewModel.showDummyView()) {
            val position = mViewModel.NUMBER_OF_STACKS
            cardViewStateList.add(ViewState(position, mBinding.cardDummy))
            mBinding.cardDummy.setOnTouchListener(mTouchListener)
        }

        mBinding.container.setOnTouchListener(mTouchListener)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back uses the same sInputBlocking guard as a tap outside the cards.
                    if (!sInputBlocking) {
                        sInputBlocking = true
                        closeInteracterWidget()
                    }
                }
            })
    }

    private fun reverseAnimateStacks() {
        mAnimationManager.animateCardCollapse(
            currentActivePosition,
            mBinding.blur,
            cardViewStateList
        )
    }

    /**
     * Picks the scale mode from the widget's stored scaleType. Mode 0 crops with a transparent
     * background, mode 2 stretches with a transparent background, and mode 1 fits inside a tinted
     * background. Any other value leaves the view unchanged.
     */
    private fun setPropertyImageView(image: ImageView) {
        val pictureFrameWidget = LocalDbUtils.getWidgetAsync(mViewModel.widgetId)
        when (pictureFrameWidget.scaleType) {
            0 -> {
                image.scaleType = ImageView.ScaleType.CENTER_CROP

                image.setBackgroundColor(Color.TRANSPARENT)
            }

            1 -> {
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                val backgroundColorMode: Int = WidgetLayoutUtils.getBackgroundColorMode(
                    this@InteractiveWidgetActivity, pictureFrameWidget.bgColor
                )
                val alpha: Int =
                    abs(WidgetLayoutUtils.getBackgroundAlpha(pictureFrameWidget.bgAlpha) * 255 / 100)
                image.setBackgroundColor(
                    ColorUtils.setAlphaComponent(
                        AppResources.getBgColor(backgroundColorMode),
                        alpha
                    )
                )
            }

            2 -> {
                image.scaleType = ImageView.ScaleType.FIT_XY
                image.setBackgroundColor(Color.TRANSPARENT)
            }

            else -> {}
        }

    }

    /**
     * Setup initial animation
     *
     */
    private fun setupInitialAnimation(isRunAnimation: Boolean = true) {
        // This ViewTreeObserver ensures that the initial animation is triggered after the layout pass
        val viewTreeObserver = mBinding.card0.viewTreeObserver
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself first so the animation runs only once; returning
                // true lets the frame draw.
                mBinding.card0.viewTreeObserver.removeOnPreDrawListener(this)
                mAnimationManager.initialAnimation(
                    mBinding.card0,
                    mBinding.blur,
                    isRunAnimation
                )
                return true
            }
        })
    }

    /**
     * Opens ClickHandlerActivity with the item's URI, MIME type, bucket ids and widget id in a new
     * cleared task. This activity is not finished here.
     */
    private fun startGallery(position: Int) {
        Log.i(TAG, "startGallery position = $position")
        val mediaItem = mViewModel.mediaData.getMediaItem(position)
        val intent = Intent(this, ClickHandlerActivity::class.java)
            .setData(mediaItem!!.mUri)
            .putExtra("KEY_ITEM_POSITION", position)
            .putExtra("key_mime_type", mediaItem.mMimeType)
            .putExtra("key_bucket_ids", mViewModel.mediaData.listIds)
            .putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                mViewModel.widgetId
            )
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * Provides the next Bitmap for the next widget animation.
     *
     * @param nextPosition the next item position to be fetched
     */
    private fun updateNextBitmap(nextPosition: Int) {
        // Hands the decoded bitmap to BitmapMgr under the cache key so the widget can use it. If
        // either the item or its bitmap is missing, nothing is stored.
        val mediaItem = mViewModel.mediaData.getMediaItem(nextPosition)
        val bitmap = mViewModel.bitmapList?.get(nextPosition)
        if (mediaItem != null && bitmap != null) {
            val key = WidgetUtils.createKey(
                mediaItem.mFilePath,
                mediaItem.mDateModified,
                mViewModel.widgetId
            )
            Log.gi(
                TAG,
                "updateNextBitmap " + Logger.getEncodedString(key) + ", wId = " + mViewModel.widgetId
            )
            BitmapMgr.addNextBitmap(mViewModel.widgetId, key, bitmap)
        }
    }

    private fun updateWidgetPosition() {
        val mediaData = mViewModel.mediaData
        // Position 8 with front offset 3 and 10 items gives (3 + 8) % 10 = 1.
        val updatedPosition =
            (currentActivePosition + mViewModel.position) % mediaData.size()
        Log.gi(
            TAG,
            "updateWidgetPosition# oldPosition = " + mViewModel.position + ", updateWidgetPosition = " + updatedPosition
        )

        // An offset of 0, or one that wraps back to the start, leaves the widget untouched.
        if (mViewModel.position == updatedPosition) {
            return
        }

        updateNextBitmap(updatedPosition)

        val keyCurrentPosition = Pref.keyCurrentPosition(mViewModel.widgetId)
        // The stored position is one before the new position
        Pref.saveState(keyCurrentPosition, updatedPosition - 1)

        // The widget update runs on the IO dispatcher inside lifecycleScope, so it is cancelled if
        // the activity is destroyed first.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                GlanceHomeWidgetHelper.updateGlanceAppWidget(
                    this@InteractiveWidgetActivity, mViewModel.widgetId
                )
            }
        }
    }

    /**
     * Called from the animation side as cards move; the value is read when the position is saved
     * on close.
     */
    override fun updateCurrentActivePosition(newPosition: Int) {
        Log.i(TAG, "updateCurrentActivePosition = $newPosition")
        this.currentActivePosition = newPosition
    }

    override fun animateCardsForward() {
        mAnimationManager.animateCardsForward(currentActivePosition, cardViewStateList)
    }

    override fun animateCardsBackward() {
        mAnimationManager.animateCardsBackward(currentActivePosition, cardViewStateList)
    }

    /**
     * The first call only records that the opening animation has finished. If the decode has
     * already finished, this call expands the stack.
     */
    override fun initialAnimationEnd() {
        if (!mAnimateCardStack) {
            mAnimateCardStack = true
            return
        }

        animateCardStacks()
    }

    /**
     * The collapse is complete, so input is unblocked before the activity finishes.
     */
    override fun shrinkCardAnimationEnd() {
        sInputBlocking = false
        finish()
    }

    /**
     * Card n opens the item n steps after the current position, wrapped, and the dummy card opens
     * the item 5 steps after it. Position 7 with 9 items and card 4 gives 11 % 9 = 2. Any other
     * view, such as the container, starts a close.
     */
    override fun onClick(viewId: Int) {
        if (viewId == R.id.card0) {
            startGallery(mViewModel.position)
        } else if (viewId == R.id.card1) {
            val position = (mViewModel.position + 1) % mViewModel.mediaData.size()
            startGallery(position)
        } else if (viewId == R.id.card2) {
            val position = (mViewModel.position + 2) % mViewModel.mediaData.size()
            startGallery(position)
        } else if (viewId == R.id.card3) {
            val position = (mViewModel.position + 3) % mViewModel.mediaData.size()
            startGallery(position)
        } else if (viewId == R.id.card4) {
            val position = (mViewModel.position + 4) % mViewModel.mediaData.size()
            startGallery(position)
        } else if (viewId == R.id.card_dummy) {
            val position = (mViewModel.position + 5) % mViewModel.mediaData.size()
            startGallery(position)
        } else if (!sInputBlocking) {
            sInputBlocking = true
            closeInteracterWidget()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy")
        // Runs on every destroy, whether the activity closed through the collapse or by another
        // path.
        GlanceWidgetHelper.setupCyclePhoto(this)
    }

    private val iOnBitmapFetched: DecodeBitmapTask.IOnDataFetched = object : DecodeBitmapTask.IOnDataFetched {
        override fun decodeDone(result: HashMap<Int, Bitmap>) {
            Log.d(TAG, "decode done")
            // Bitmaps are saved before the flag check so that bindCardImages finds them when the
            // stack expands.
            mViewModel.saveBitmap(result)
            if (!mAnimateCardStack) {
                mAnimateCardStack = true
                return
            }

            animateCardStacks()
        }
    }
}
