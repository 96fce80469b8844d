/*
 * Provides joinToString, take and toList for sequences: joinToString and toList consume the whole
 * sequence at once, while take returns a lazy sequence.
 */
package kotlin.sequences

import okio.Okio
import okio._UtilKt

public fun <T> Sequence<T>.joinToString(separator: String): String {
    val builder = StringBuilder()
    var count = 0
    for (element in this) {
        if (++count > 1) {
            builder.append(separator)
        }
        Okio.appendElement(builder, element, null)
    }
    return builder.toString()
}

public fun <T> Sequence<T>.take(count: Int): Sequence<T> {
    require(count >= 0) { "Requested element count $count is less than zero." }
    return if (count == 0) emptySequence() else sequence {
        // Stops after count elements or when the source runs out, whichever comes first.
        var left = count; val source = this@take.iterator(); while (left-- > 0 && source.hasNext()) yield(source.next()) }
}

public fun <T> Sequence<T>.toList(): List<T> {
    val list = ArrayList<T>()
    for (element in this) {
        list.add(element)
    }
    return _UtilKt.optimizeReadOnlyList(list)
}
