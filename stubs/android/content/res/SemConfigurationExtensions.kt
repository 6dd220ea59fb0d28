// Stand-in for Configuration.semDisplayDeviceType, a field the device vendor adds to
// android.content.res.Configuration (which display of a foldable the configuration is for), which
// no registry serves. android-all's class cannot take new members, so it is an extension property
// here (callers import it). This platform does not tell the displays apart, so the type is judged
// from the configuration's size: 5 (the phone-sized cover display) below a smallest width of
// 600 dp, 0 (the main display) otherwise.
package android.content.res

val Configuration.semDisplayDeviceType: Int
    get() = if (smallestScreenWidthDp < 600) 5 else 0
