// Stand-in for the analytics SDK's collection helper, named z1.CollectionUtils in the code (the SDK
// is shrunk and renamed; no registry serves it).
package z1

object CollectionUtils {
    fun <T> addAllTo(items: Array<out T>, collection: MutableCollection<in T>) {
        collection.addAll(items)
    }
}
