// Stand-in for the device vendor's android.os.SemSystemProperties (read access to the system
// properties), which no registry serves. It reads the same store through android.os.SystemProperties,
// so a Robolectric run can set a value with ShadowSystemProperties.override(key, value).
package android.os

object SemSystemProperties {
    fun get(key: String, def: String): String = SystemProperties.get(key, def)

    fun getInt(key: String, def: Int): Int = SystemProperties.getInt(key, def)

    fun getBoolean(key: String, def: Boolean): Boolean = SystemProperties.getBoolean(key, def)
}
