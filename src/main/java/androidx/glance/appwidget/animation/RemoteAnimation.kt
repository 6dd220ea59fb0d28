/*
 * Sealed family of remote animations; its one variant holds an integer id.
 */
package androidx.glance.appwidget.animation

public sealed class RemoteAnimation {
     public class PropertyAnimation(public val animResId: Int) : RemoteAnimation()
}
