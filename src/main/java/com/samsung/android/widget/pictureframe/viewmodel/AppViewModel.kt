/*
 * Holds whether a story exists. The flag can only be set inside this class and stays false until
 * initialize asks DbUtils.
 */
package com.samsung.android.widget.pictureframe.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.samsung.android.widget.pictureframe.data.DbUtils

class AppViewModel(app: Application) : AndroidViewModel(app) {
    var storyExists: Boolean = false
        private set

    fun initialize() {
        storyExists = DbUtils.checkExistStory()
    }
}
