/*
 * Decodes a dot-separated consent string into a TCString, and also holds unrelated static helpers
 * in the companion. decode splits the input on dots, Base64url-decodes each segment into a
 * BitReader and reads the version from the first one. It then builds a version 1 object from that
 * segment alone, or a version 2 object from it plus the remaining segments. The other helpers are
 * independent of decode and of each other: they map small integer codes to names or brackets, add
 * up encoded sizes, build and log messages, open ServiceLoader iterators, or throw a
 * NullPointerException naming a caller. None of them share state.
 */
package com.zalbenix.decoder

import android.widget.RelativeLayout
import com.google.android.gms.internal.play_billing.zzck
import com.google.protobuf.CodedOutputStream
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.exceptions.ByteParseException
import com.iabtcf.utils.BitReader
import com.iabtcf.utils.FieldDefs
import com.iabtcf.utils.IntIterable
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.sdk.utils.Logger
import com.mbridge.msdk.c.g
import com.mbridge.msdk.c.h
import com.mbridge.msdk.foundation.controller.c
import com.mbridge.msdk.foundation.same.report.k
import com.mbridge.msdk.foundation.tools.af
import com.mbridge.msdk.foundation.tools.ak
import java.util.Base64
import java.util.EnumSet
import java.util.ServiceConfigurationError
import java.util.ServiceLoader
import java.util.regex.Pattern
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

/**
 * Common view of a decoded string; decode returns either a TCStringV1 or a TCStringV2 through this
 * type.
 */
interface TCString {
    val isServiceSpecific: Boolean
    val vendorConsent: IntIterable

    companion object {
        @JvmStatic
        fun addRuleFromSubstring(s: String, i: Int, params: RelativeLayout.LayoutParams, verb: Int) {
            // The rule argument given to addRule is the hash code of the suffix from index i, so
            // for s = "abc" and i = 1 it is "bc".hashCode(); an i greater than the length throws
            // StringIndexOutOfBoundsException.
            val ruleToAdd = s.substring(i).hashCode()
            params.addRule(verb, ruleToAdd)
        }

        @JvmStatic
        fun dpToPx(f: Float): Int {
            return ak.a(c.m().c(), f)
        }

        @JvmStatic
        fun buildReport(s: String): k {
            return k.a(s).a()
        }

        @JvmStatic
        fun appendAndLogVerbose(builder: StringBuilder, first: String, second: String, log: IronLog) {
            // Appends to the caller's builder rather than a fresh one, so any text already in it
            // is logged too and stays in it afterwards.
            builder.append(first)
            builder.append(second)
            log.verbose(builder.toString())
        }

        @JvmStatic
        fun getBegin(i: Int): Char {
            // Codes 1 and 3 open with a brace and 2 and 4 with a bracket, matching getEnd for the
            // same code so the two calls form a pair; any other code throws.
            return when (i) {
                1 -> '{'
                2 -> '['
                3 -> '{'
                4 -> '['
                else -> throw null as Throwable
            }
        }

        @JvmStatic
        fun stateName(i: Int): String {
            return when (i) {
                1 -> "OPEN"
                2 -> "BOUND"
                3 -> "CONNECTED"
                4 -> "INTEREST_OPS"
                else -> throw null as Throwable
            }
        }

        @JvmStatic
        fun getEnd(i: Int): Char {
            return when (i) {
                1 -> '}'
                2 -> ']'
                3 -> '}'
                4 -> ']'
                else -> throw null as Throwable
            }
        }

        @JvmStatic
        fun computeUInt32FieldSize(value: Int, first: Int, second: Int, third: Int): Int {
            // Adds three byte counts to the varint length of value: for value 300 (two varint
            // bytes) and extras 1, 2, 3 the result is 8.
            return CodedOutputStream.computeUInt32SizeNoTag(value) + first + second + third
        }

        @JvmStatic
        fun compactionModeOf(str: String?): Int {
            // The explicit check gives a null name its own message before the lookup; the names
            // map to codes 1 to 4 in this order and any other name is rejected with
            // IllegalArgumentException.
            if (str == null) {
                throw NullPointerException("Name is null")
            }
            return when (str) {
                "AUTO" -> 1
                "TEXT" -> 2
                "BYTE" -> 3
                "NUMERIC" -> 4
                else -> throw IllegalArgumentException("No enum constant com.google.zxing.pdf417.encoder.Compaction.$str")
            }
        }

        @JvmStatic
        fun logErrorWithThrowable(s: String, e: Throwable, tag: String) {
            // The message is s followed by the throwable's toString, with no separator.
            af.b(tag, StringBuilder(s).append(e).toString())
        }

        @JvmStatic
        fun logThrowableInfo(e: Throwable, builder: StringBuilder, tag: String) {
            // A throwable without a message makes StringBuilder append the text "null".
            builder.append(e.message)
            af.a(tag, builder.toString())
        }

        @JvmStatic
        fun inOutName(i: Int): String {
            return when (i) {
                // Unlike getBegin, getEnd, stateName and levelName, an unknown code here yields
                // the string "null" instead of throwing.
                1 -> "INVARIANT"
                2 -> "IN"
                3 -> "OUT"
                else -> "null"
            }
        }

        @JvmStatic
        fun computeFieldSize(value: Int, first: Int, second: Int): Int {
            return zzck.zzw(value) + first + second
        }

        @JvmStatic
        fun parseCompactionMode(mode: String?): Int {
            return compactionModeOf(mode)
        }

        @JvmStatic
        fun mainDispatcherIterator(): Iterator<MainDispatcherFactory> {
            return try {
                // Any Throwable raised while creating the loader is rethrown as
                // ServiceConfigurationError, keeping its message and cause; providers are located
                // lazily, so faults in them can still surface later, during iteration.
                ServiceLoader.load(MainDispatcherFactory::class.java).iterator()
            } catch (th: Throwable) {
                throw ServiceConfigurationError(th.message, th)
            }
        }

        @JvmStatic
        fun barcodeFormatName(i: Int): String {
            // Codes run from 1 to 17 in this order, and anything outside that range returns the
            // string "null".
            return when (i) {
                1 -> "AZTEC"
                2 -> "CODABAR"
                3 -> "CODE_39"
                4 -> "CODE_93"
                5 -> "CODE_128"
                6 -> "DATA_MATRIX"
                7 -> "EAN_8"
                8 -> "EAN_13"
                9 -> "ITF"
                10 -> "MAXICODE"
                11 -> "PDF_417"
                12 -> "QR_CODE"
                13 -> "RSS_14"
                14 -> "RSS_EXPANDED"
                15 -> "UPC_A"
                16 -> "UPC_E"
                17 -> "UPC_EAN_EXTENSION"
                else -> "null"
            }
        }

        @JvmStatic
        fun logIronSourceInfo(prefix: String, first: String, second: String, tag: String) {
            Logger.i(tag, StringBuilder(prefix).append(first).append(second).toString())
        }

        @JvmStatic
        fun logInfoWithIndex(prefix: String, i: Int, tag: String) {
            af.a(tag, StringBuilder(prefix).append(i).toString())
        }

        @JvmStatic
        @Throws(NullPointerException::class)
        fun throwIfParamNull(i: Int, s: String) {
            // Only a zero flag throws; any other value returns without doing anything.
            if (i == 0) {
                val stackTrace = Thread.currentThread().stackTrace
                val name = Intrinsics::class.java.name
                var index = 0
                // Skip to the Intrinsics frames, then past them, to reach the calling method
                while (stackTrace[index].className != name) {
                    index++
                }
                while (stackTrace[index].className == name) {
                    index++
                }
                val element = stackTrace[index]
                // The method named is the first frame after the run of Intrinsics frames, which is
                // the code that received the null parameter.
                val message = "Parameter specified as non-null is null: method " +
                    element.className + "." + element.methodName + ", parameter " + s
                val e = NullPointerException(message)
                // The trace is cut to start at that frame, so the getStackTrace and Intrinsics
                // frames do not appear in the thrown exception.
                e.stackTrace = stackTrace.copyOfRange(index, stackTrace.size)
                throw e
            }
        }

        @JvmStatic
        fun logInfoConcat(prefix: String, suffix: String, tag: String) {
            af.a(tag, StringBuilder(prefix).append(suffix).toString())
        }

        @JvmStatic
        fun logExceptionError(e: Exception, builder: StringBuilder, tag: String) {
            builder.append(e.message)
            af.b(tag, builder.toString())
        }

        @JvmStatic
        fun shouldEncodeDefault(encoder: CompositeEncoder?, encoderName: String, descriptor: SerialDescriptor?, descriptorName: String, elementDescriptor: SerialDescriptor, index: Int): Boolean {
            // Both checks throw with the given parameter names when their argument is null, so the
            // !! below is reached only with a non-null encoder; descriptor is checked but not used
            // further.
            Intrinsics.checkNotNullParameter(encoder, encoderName)
            Intrinsics.checkNotNullParameter(descriptor, descriptorName)
            return encoder!!.shouldEncodeElementDefault(elementDescriptor, index)
        }

        @JvmStatic
        fun coroutineHandlerIterator(): Iterator<CoroutineExceptionHandler> {
            return try {
                ServiceLoader.load(CoroutineExceptionHandler::class.java).iterator()
            } catch (th: Throwable) {
                throw ServiceConfigurationError(th.message, th)
            }
        }

        @JvmStatic
        fun resolveSettings(provider: h): g {
            return provider.b(c.m().k())
        }

        @JvmStatic
        fun levelName(i: Int): String {
            return when (i) {
                1 -> "DEBUG"
                2 -> "WARN"
                3 -> "ERROR"
                else -> throw null as Throwable
            }
        }

        @JvmStatic
        fun decode(input: String, vararg options: DecoderOption): TCString {
            // Duplicate options collapse in the set, and LAZY is the only option consulted below.
            val optionSet = EnumSet.noneOf(DecoderOption::class.java)
            for (option in options) {
                optionSet.add(option)
            }
            // Splits on a literal dot: parts[0] is the core segment and any later parts are the
            // extra segments.
            val parts = Pattern.compile("\\.").split(input)
            // Uses the URL-safe alphabet, so a segment with '+' or '/' makes the decoder throw
            // IllegalArgumentException.
            val rootBits = BitReader(Base64.getUrlDecoder().decode(parts[0]))
            val version = rootBits.readBits6(FieldDefs.CORE_VERSION)
            return when (version.toInt()) {
                // Version 1 reads only the core segment; any further parts of the input are
                // ignored.
                1 -> TCStringV1(rootBits)
                2 -> {
                    // Each remaining segment gets its own reader in input order, so "A.B.C" yields
                    // two readers, for B and for C.
                    val segmentReaders = parts.copyOfRange(1, parts.size)
                        .map { BitReader(Base64.getUrlDecoder().decode(it)) }.toTypedArray()
                    val tcString = TCStringV2(rootBits, segmentReaders)
                    if (!optionSet.contains(DecoderOption.LAZY)) {
                        // Eager decoding unless DecoderOption.LAZY was given
                        tcString.hashCode()
                    }
                    tcString
                }
                else -> throw ByteParseException("Version ${version}is unsupported yet")
            }
        }
    }
}
