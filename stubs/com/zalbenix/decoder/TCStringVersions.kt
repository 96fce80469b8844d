// The consent string's versions 1 and 2 under the names that TCString.decode uses: each
// version hands on to the published IAB consent-string decoder's own class of that version (com.iabtcf.decoder,
// package-private there, so reached by reflection), which reads the fields.
package com.zalbenix.decoder

import com.iabtcf.utils.BitReader
import com.iabtcf.utils.IntIterable

class TCStringV1(root: BitReader) : TCStringVersion(fromBitVector("TCStringV1", root))

class TCStringV2(root: BitReader, segments: Array<BitReader>) :
    TCStringVersion(fromBitVector("TCStringV2", root, segments))

open class TCStringVersion(private val decoded: com.iabtcf.decoder.TCString) : TCString {
    override val isServiceSpecific: Boolean get() = decoded.isServiceSpecific
    override val vendorConsent: IntIterable get() = decoded.vendorConsent

    // Reads every field, as the published decoder's hash does
    override fun hashCode() = decoded.hashCode()
}

private fun fromBitVector(version: String, vararg args: Any): com.iabtcf.decoder.TCString {
    val method = Class.forName("com.iabtcf.decoder.$version").methods.first { it.name == "fromBitVector" }
    method.isAccessible = true
    return method.invoke(null, *args) as com.iabtcf.decoder.TCString
}
