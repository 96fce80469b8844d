// Stand-in for the string checks that the offer-wall code imports from okio (outside code; not okio's own API).
package okio

fun nullOrEmpty(value: String?) = value.isNullOrEmpty()

fun notNullNorEmpty(value: String?) = !value.isNullOrEmpty()
