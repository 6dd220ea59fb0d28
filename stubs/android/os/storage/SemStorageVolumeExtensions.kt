// Stand-in for members the device vendor adds to android.os.storage.StorageVolume, which no
// registry serves: semGetSubSystem and semGetPath. android-all's class cannot take new members, so
// they are extension functions here (callers import them).
package android.os.storage

/**
 * The bus the volume's disk sits on: "sd" for a public volume on an MMC block device (the
 * platform names public volumes "public:<major>,<minor>"; 179 is the MMC major), "usb" for any
 * other removable volume, null for the others (internal and emulated storage).
 */
fun StorageVolume.semGetSubSystem(): String? = when {
    id.startsWith("public:179,") -> "sd"
    isRemovable -> "usb"
    else -> null
}

/** The volume's mount path, or null while it is not mounted. */
fun StorageVolume.semGetPath(): String? = directory?.path
