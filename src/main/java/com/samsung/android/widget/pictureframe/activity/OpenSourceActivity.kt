/*
 * Shows the app's open source licence screen. onCreate binds the layout, sets up the toolbar,
 * loads the NOTICE.txt asset into a WebView as preformatted HTML, and adjusts the system bars for
 * orientation and dark mode. The text colour comes from a colour resource, converted to a CSS hex
 * string. The WebView reference is the only mutable state, and onDestroy tears it down and clears
 * it. When the screen stops, the launching intent's widget id and media count decide whether photo
 * cycling restarts for that widget.
 */
package com.samsung.android.widget.pictureframe.activity

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.databinding.DataBindingUtil
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.databinding.OpenSourceLicenceBinding
import com.samsung.android.widget.pictureframe.glance.helper.GlanceWidgetHelper
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.SystemUi
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Optional
import java.util.regex.Pattern

class OpenSourceActivity : AppCompatActivity() {
    private lateinit var mBinding: OpenSourceLicenceBinding
    /**
     * Nullable so that onDestroy can release it and later code sees null; it is set only in
     * bindView.
     */
    private var mWebView: WebView? = null
    private val TAG = "OpenSourceActivity"
    private fun bindView() {
        mWebView = mBinding.openSourceWebView
        try {
            // URLEncoder turns spaces into '+', but loadData percent-decodes its data without
            // treating '+' as a space, so each '+' becomes %20. A literal '+' in the text was
            // already encoded as %2B and is left alone. The asset text sits inside pre so its line
            // breaks and spacing are kept.
            mWebView?.loadData(URLEncoder.encode(java.lang.String.format("<html><head></head><meta name='viewport' content='width=device-width, " +
                    "user-scalable=yes'/><body style='color:${getTextColor()};'>" +
                    "<pre>%s</pre></body></html>", readTextFromAsset()), "utf-8")
                    .replace(Pattern.compile("\\+").pattern().toRegex(), "%20"),
                "text/html", "utf-8")
            if (mWebView != null)
                // Transparent so the activity background shows behind the page.
                mWebView?.setBackgroundColor(Color.TRANSPARENT)

            val webSettings = mWebView?.settings
            // Wide viewport plus overview mode start the page zoomed out to fit the screen width.
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            webSettings?.useWideViewPort = true
            webSettings?.setSupportZoom(true)
            webSettings?.builtInZoomControls = true
            webSettings?.displayZoomControls = false
            webSettings?.loadWithOverviewMode = true
            webSettings?.setDefaultFontSize(13)
        } catch (e: UnsupportedEncodingException) {
            // Only the checked exception of URLEncoder.encode is caught here; when it is thrown,
            // neither loadData nor the settings below run.
            e.printStackTrace()
        }
    }

    private fun getTextColor(): String {
        val colorValue = getColor(R.color.cancel_button_color)
        // Android colours are ARGB while CSS hex takes RGBA, so alpha moves to the end. For opaque
        // 0xFF112233, shr 24 gives all ones, shl 8 or 255 gives 0x112233FF, and their and gives
        // #112233FF.
        val color = ((colorValue shr 24).and(colorValue.shl(8).or(255)))
        return java.lang.String.format("#%08X", color)
    }

    private fun initActionBar() {
        val toolbar = mBinding.toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = getString(R.string.open_source_licence)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(false)
            try {
                // getIdentifier returns 0 when the platform has no such id.
                @SuppressLint("DiscouragedApi") val actionBarTitleId =
                    Resources.getSystem().getIdentifier("action_bar_title", "id", "android")
                // If no view is found, the cast to the non-null TextView throws
                // NullPointerException, which is caught below, so the title simply keeps its case.
                val titleView = window.findViewById<View>(actionBarTitleId) as TextView
                Optional.ofNullable(titleView).ifPresent { v -> v.isAllCaps = true }
            } catch (e: NullPointerException) {
                Log.d(TAG, "initActionBar#action_bar_title failed")
            }
        }
    }

    private fun readTextFromAsset(): String {
        val scanner = StringBuilder()
        try {
            BufferedReader(
                InputStreamReader(assets.open("NOTICE.txt"), StandardCharsets.UTF_8)
            ).use { reader ->
                var line = reader.readLine()
                while (line != null) {
                    // A newline goes before every line, so the result starts with one, and an
                    // empty asset gives an empty string.
                    scanner.append('\n').append(line)
                    line = reader.readLine()
                }
            }
        } catch (e: IOException) {
            // On failure the text read so far is returned, possibly empty, and the page shows just
            // that.
            Log.e(TAG, "failed to read text from asset NOTICE.txt")
        }
        return scanner.toString()
    }

    private fun showBars() {
        try {
            showSystemUI()
            // In light mode the light-bar flags are set so the bar icons are drawn dark; in dark
            // mode the same masks are cleared.
            if (!SystemUi.isSystemDarkMode(this)) {
                window.insetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
                window.insetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                )
            } else {
                window.insetsController?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
                window.insetsController?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                )
            }
        } catch (e: Exception) {
            // window.insetsController exists only from API 30; any failure here leaves the bars as
            // they were.
            Log.e(TAG, "changeScreenMode failed e = " + e.message)
        }
    }

    private fun showSystemUI() {
        // Landscape hides the status bar and lets a swipe show it briefly; portrait shows both
        // status and navigation bars.
        if (SystemUi.isLandscapeOrientation(this)) {
            WindowInsetsControllerCompat(
                window,
                window.decorView
            ).hide(WindowInsetsCompat.Type.statusBars())
            WindowInsetsControllerCompat(
                window,
                window.decorView
            ).systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            val controller = WindowInsetsControllerCompat(
                window,
                window.decorView
            )
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate " + (savedInstanceState ?: ""))
        // Must come first, because the helpers below read the lateinit binding and would throw if
        // it were unset.
        mBinding = DataBindingUtil.setContentView(this, R.layout.open_source_licence)

        initActionBar()
        bindView()
        showBars()
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        try {
            val webView = mWebView
            if (webView != null) {
                // Child views are removed before destroy, and the field is cleared so nothing
                // reaches the destroyed WebView.
                webView.removeAllViews()
                webView.destroy()
                mWebView = null
            }
        } catch (error: Exception) {
            Log.e(TAG, "onDestroy", error)
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        Log.i(TAG, "onStop")
        // Both extras default to 0 when the launching intent omits them.
        val appWidgetId = intent.getIntExtra("appWidgetId", 0)
        val mediaDataSize = intent.getIntExtra("media_data_size", 0)
        val widget = LocalDbUtils.getWidgetAsync(appWidgetId)
        if (GlanceWidgetHelper.typeSupportedUpdateAlarm(widget)) {
            // Cycling restarts only when the widget's type supports the update alarm and it holds
            // more than one media item; a single item has nothing to cycle.
            if (mediaDataSize > 1) {
                GlanceWidgetHelper.setupCyclePhoto(this)
            }
        }
    }
}
