// Stand-in for the DeepSky SDK's push option, named z1.z in the code (the SDK is shrunk and
// renamed; no registry serves it), with the one value the code passes, z.d.
package z1

enum class z { d }
