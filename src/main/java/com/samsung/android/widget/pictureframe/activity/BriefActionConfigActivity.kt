/*
 * Reuses the BriefConfigActivity flow unchanged under another activity class.
 */
package com.samsung.android.widget.pictureframe.activity

class BriefActionConfigActivity : BriefConfigActivity()
