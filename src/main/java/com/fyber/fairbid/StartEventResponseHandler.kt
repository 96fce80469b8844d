/*
 * Parses the HTTP response to start event 2000 into a JSONObject. When the body carries an
 * init_timestamp, the timestamp goes to the subclass through setStartTimestamp and the
 * QueuingEventSender's queue is released. Otherwise, and on HTTP errors, reportStartEventFailure
 * is called and the outcome is logged through the DebugLogger.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream

abstract class StartEventResponseHandler(
  val eventSender: QueuingEventSender,
  val debugLogger: DebugLogger
) : ResponseHandler() {

  /**
   * Must be assigned before a failed response or an error arrives, because both the
   * missing-timestamp branch of onSuccess and onError call it.
   */
  lateinit var reportStartEventFailure: (Int, String?) -> Unit

  @Throws(IOException::class, JSONException::class)
  public override fun process(statusCode: Int, statusMessage: String?, inputStream: InputStream): Any {
    val bodyString = StreamUtils.readString(inputStream)
    // An empty body becomes "{}" so that it still parses, as an empty object, instead of raising
    // JSONException.
    val json = if (bodyString.isNotEmpty()) bodyString else "{}"
    return JSONObject(json)
  }

  override fun onSuccess(statusCode: Int, response: Any?): Boolean {
    val jsonResponse = response as JSONObject?
    debugLogger.info("StartEventResponseHandler - Event 2000 reported successfully - Status code: $statusCode")
    // Both a missing key and a null response give -1, so a server value of exactly -1 is also
    // treated as a missing timestamp.
    val initTimestamp = jsonResponse?.optLong("init_timestamp", -1L) ?: -1L
    return if (initTimestamp != -1L) {
      debugLogger.info("[StartEventResponseHandler] - The start event got a valid timestamp from the server -> $initTimestamp")
      setStartTimestamp(initTimestamp)
      // Only the head of the pending queue is sent here. When the queue is empty, canSendEvents is
      // switched from false to true instead.
      val event = eventSender.pendingEvents.poll()
      if(event != null) {
        Logger.debug("[QueuingEventSender] The event ${event.event.id} will now be sent")
        eventSender.sendEvent(event, false)
      } else {
        eventSender.canSendEvents.compareAndSet(false, true)
      }
      true
    } else {
      debugLogger.info("[StartEventResponseHandler] - The start event didn't get a valid timestamp from the server -> \n" + jsonResponse?.toString(2))
      reportStartEventFailure(statusCode, "Missing \"init_timestamp\" key on the response")
      false
    }
  }

  abstract fun setStartTimestamp(timestamp: Long)

  override fun onError(statusCode: Int, response: Any?, message: String?) {
    val errorFeedback = response as JSONObject?
    reportStartEventFailure(statusCode, message)
    val errorMessagesLog = StringBuilder().append("[StartEventResponseHandler] Error (status code: ")
    errorMessagesLog.append(statusCode).append(") while sending event ")
    errorMessagesLog.append("2000").append(":\n")
    errorMessagesLog.append("Error message: ").append(message)
    try {
        // the feedback is only appended when it can be formatted
        errorMessagesLog.append("\nError feedback from server:\n" + errorFeedback?.toString(2))
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    debugLogger.error(errorMessagesLog.toString())
  }
}
