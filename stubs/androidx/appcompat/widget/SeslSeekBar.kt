// Stand-in for the device vendor's androidx.appcompat.widget.SeslSeekBar (its appcompat
// library's seek bar), which no registry serves. It is appcompat's seek bar with the vendor's
// listener type, whose calls name this seek bar, and setMode.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

open class SeslSeekBar(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {
    private var mMode = 0

    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: SeslSeekBar?, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekBar: SeslSeekBar?)
        fun onStopTrackingTouch(seekBar: SeslSeekBar?)
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        super.setOnSeekBarChangeListener(listener?.let {
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) =
                    it.onProgressChanged(this@SeslSeekBar, progress, fromUser)

                override fun onStartTrackingTouch(seekBar: SeekBar?) = it.onStartTrackingTouch(this@SeslSeekBar)

                override fun onStopTrackingTouch(seekBar: SeekBar?) = it.onStopTrackingTouch(this@SeslSeekBar)
            }
        })
    }

    /**
     * The vendor's seek bar draws in several modes; appcompat's has one look, so the mode is only
     * kept.
     */
    fun setMode(mode: Int) {
        mMode = mode
    }
}
