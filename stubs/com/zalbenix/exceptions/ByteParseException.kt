// The consent-string decoder's parse error under the name that com.zalbenix.decoder.TCString uses: the published IAB
// consent-string decoder's (com.iabtcf).
package com.zalbenix.exceptions

typealias ByteParseException = com.iabtcf.exceptions.ByteParseException
