// Stand-in for the support SDK's utility class under its shrunk name (the SDK is outside this
// source); one class for all its users, the merged sequence functions (kotlin.sequences) too.
package okio;

import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class _UtilKt {
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isEmpty(Map map) {
		return map == null || map.isEmpty();
	}

	// A login needs a user id or an e-mail address
	public static boolean validateUserIdEmailForLogin(String userId, String email) {
		return !isEmpty(userId) || !isEmpty(email);
	}

	// Drops the entries whose key or value is null or an empty string
	public static void removeEmptyKeyValues(Map map) {
		for (Iterator<Map.Entry> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = it.next();
			if (entry.getKey() == null || entry.getValue() == null || "".equals(entry.getKey()) || "".equals(entry.getValue())) {
				it.remove();
			}
		}
	}

	// A list of no or one element becomes the shared read-only empty or single-element list
	public static <T> List<T> optimizeReadOnlyList(List<? extends T> list) {
		switch (list.size()) {
		case 0:
			return CollectionsKt.emptyList();
		case 1:
			return CollectionsKt.listOf(list.get(0));
		default:
			return (List<T>) list;
		}
	}

	// Joins query pairs: ["a=1", "b=2"] gives "a=1&b=2"
	public static String join(List parts) {
		return String.join("&", parts);
	}
}
