package okio;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the R8-renamed library helper that the merged sequence functions (kotlin.sequences) join with: one
 * element appended to a builder, through the transform when there is one. The real okio must not go on the class
 * path beside it.
 */
public final class Okio {
	public static <T> void appendElement(StringBuilder builder, T element, Function1<? super T, ? extends CharSequence> transform) {
		if (transform != null) {
			builder.append(transform.invoke(element));
		} else if (element == null || element instanceof CharSequence) {
			builder.append((CharSequence) element);
		} else if (element instanceof Character) {
			builder.append(((Character) element).charValue());
		} else {
			builder.append(element.toString());
		}
	}
}
