// Stand-in for UserManager.semIsManagedProfile, a member the device vendor adds to
// android.os.UserManager, which no registry serves. android-all's class cannot take new members, so
// it is an extension function here (callers import it); it asks the platform's isManagedProfile.
package android.os

fun UserManager.semIsManagedProfile(): Boolean = isManagedProfile
