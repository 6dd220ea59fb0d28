/*
 * Complication widget provider that inherits all behaviour, including widget type 4.
 */
package com.samsung.android.widget.pictureframe

class ComplicationWidgetProviderSmall : ComplicationWidgetProvider()
