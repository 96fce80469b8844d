// The consent-string decoder's utility types under the names that com.zalbenix.decoder.TCString uses: those of the
// published IAB consent-string decoder (com.iabtcf), which does the work.
package com.zalbenix.utils

typealias BitReader = com.iabtcf.utils.BitReader
typealias FieldDefs = com.iabtcf.utils.FieldDefs
typealias IntIterable = com.iabtcf.utils.IntIterable
