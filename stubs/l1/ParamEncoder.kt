// Stand-in for the analytics SDK's parameter encoder, named l1.ParamEncoder in the code (the SDK
// is shrunk and renamed; no registry serves it). It writes the parameters as key=value pairs
// joined by '&'.
package l1

object ParamEncoder {
    fun encodeParams(params: Map<String, String>): String =
        params.entries.joinToString("&") { "${it.key}=${it.value}" }
}
