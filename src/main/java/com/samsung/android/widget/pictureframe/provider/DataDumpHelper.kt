/*
 * Writes a plain-text snapshot of the widget database to a PrintWriter for diagnostic dumps.
 * dumpLog is the only public entry. It prints a start timestamp, then calls the private section
 * writers in a fixed order: widgets, albums, images, stories and the log table. It ends with the
 * elapsed milliseconds. Each section reads its rows from LocalDbUtils and prints a header, a row
 * count, a column line, one space-separated line per row and a blank line. Nothing is caught here,
 * so a failing query stops the dump midway and the exception reaches the caller.
 */
package com.samsung.android.widget.pictureframe.provider

import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.LogDump
import com.samsung.android.widget.pictureframe.util.Logger

import java.io.PrintWriter
import java.sql.Timestamp

object DataDumpHelper {
    private fun dumpWidgetInfo(pw: PrintWriter) {
        pw.println("== Widget Info ==")
        val allWidgetInfo = LocalDbUtils.getAllWidgetData()
        pw.println("Widget Count : " + allWidgetInfo.size)
        pw.println("widget_Id type widget_Type background_shape scale_type background_color background_alpha album_count")
        for (widgetInfo in allWidgetInfo) {
            pw.println("${widgetInfo.widgetId} ${widgetInfo.type} ${widgetInfo.widgetType} ${widgetInfo.bgShape} ${widgetInfo.bgEnable} ${widgetInfo.scaleType} ${widgetInfo.bgColor} ${widgetInfo.bgAlpha} ${widgetInfo.itemCount}")
        }
        pw.println()
    }

    private fun dumpAlbumInfo(pw: PrintWriter) {
        pw.println("== Album Info ==")
        val allAlbumInfo = LocalDbUtils.getAllAlbumData()
        pw.println("AlbumList Count : " + allAlbumInfo.size)
        pw.println("wId albumType albumIds")
        for (albumInfo in allAlbumInfo) {
            pw.println("${albumInfo.widgetId} ${albumInfo.albumType} ${albumInfo.albumIds}")
        }
        pw.println()
    }

    private fun dumpImageInfo(pw: PrintWriter) {
        pw.println("== Image Info ==")
        val allImageInfo = LocalDbUtils.getAllImageLogData()
        pw.println("ImageList Count : " + allImageInfo.size)
        pw.println("wId filePath_count serverIds_count")
        for (imageInfo in allImageInfo) {
            pw.println("${imageInfo.widgetId} ${imageInfo.filePathCount} ${imageInfo.serverIdCount}")
        }
        pw.println()
    }

    private fun dumpStoryInfo(pw: PrintWriter) {
        pw.println("== Story Info ==")
        val allStoryInfo = LocalDbUtils.getAllStoryIdData()
        pw.println("StoryList Count : " + allStoryInfo.size)
        pw.println("wId storyIds")
        for (storyInfo in allStoryInfo) {
            pw.println("${storyInfo.widgetId} ${storyInfo.storyIds}")
        }
        pw.println()
    }

    private fun dumpLogTable(pw: PrintWriter) {
        pw.println("== Log Info ==")
        pw.println("Timestamp Type Log")
        // The log list may be null; then only the header lines and the END marker are printed, and
        // unlike the other sections there is no count line.
        val logTableItemList: List<LogDump>? = LocalDbUtils.getAllLogDump()
        logTableItemList?.let {
            for (i in it) {
                // Each row shows the timestamp as a java.sql.Timestamp string, then the type, then
                // the log text passed through Logger.getEncodedString rather than printed raw.
                pw.println(
                    "" + Timestamp(i.timestamp) + " " +
                        i.type + " " +
                        Logger.getEncodedString(i.log)
                )
            }
        }
        pw.println("== Log Info END==")
        pw.println()
    }

    fun dumpLog(pw:PrintWriter){
        val dumpStartTime = System.currentTimeMillis()
        pw.println(Timestamp(System.currentTimeMillis()))
        dumpWidgetInfo(pw)
        dumpAlbumInfo(pw)
        dumpImageInfo(pw)
        dumpStoryInfo(pw)
        dumpLogTable(pw)
        // Despite its name this is a duration, e.g. a start of 1000 and a current time of 1042
        // give 42, printed as milliseconds.
        val dumpEndTime = System.currentTimeMillis() - dumpStartTime
        pw.println("Total dump time = $dumpEndTime Millis")
    }
}
