// Stand-in for the analytics SDK's map helper, named z1.MapUtils in the code (the SDK is shrunk and
// renamed; no registry serves it). capacityFor gives a hash table capacity that holds the given
// number of entries without resizing at the default load factor of 0.75.
package z1

object MapUtils {
    fun capacityFor(expectedSize: Int): Int =
        if (expectedSize < 3) expectedSize + 1 else (expectedSize / 0.75f + 1f).toInt()
}
