// Stand-in for the ad SDK's debug logger switch (the SDK is not part of this source).
package com.fyber.fairbid

class DebugLogger {
    companion object {
        @JvmStatic
        var enabled = false
    }
}
