// Stand-in for the offer-wall SDK's log and server addresses (outside code); the host is a placeholder that no request
// reaches.
package com.fyber.utils

import android.util.Log

object FyberBaseUrlProvider {
    @JvmStatic
    fun getBaseUrl(service: String) = "https://offerwall.example/$service"
}

object FyberLogger {
    enum class Level(val priority: Int) { VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR) }

    @JvmStatic
    var enabled = false

    @JvmStatic
    var logLevel = Level.INFO

    @JvmStatic
    fun d(tag: String, message: String) = log(Level.DEBUG, tag, message)

    @JvmStatic
    fun w(tag: String, message: String) = log(Level.WARNING, tag, message)

    @JvmStatic
    fun outputLogInfoMessage(tag: String, message: String) = log(Level.INFO, tag, message)

    private fun log(level: Level, tag: String, message: String) {
        if (enabled && level >= logLevel) Log.println(level.priority, tag, message)
    }
}
