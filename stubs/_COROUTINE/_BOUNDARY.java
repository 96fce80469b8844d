// Stand-in for the support SDK's entry class under its shrunk name (the SDK is outside this
// source): install keeps the app's support config, and the FAQ calls open the stand-in FAQ screen.
// One class for all its users: the allocators com.dradavex.allocator.UnsafeAllocator$1..$4 extend it, so it stays
// abstract, and assertInstantiable is their check.
package _COROUTINE;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.helpshift.FAQActivity;
import com.helpshift.UnsupportedOSVersionException;
import com.helpshift.core.HSContext;

import java.util.Map;

public abstract class _BOUNDARY {
	public static void install(Application application, Map config) throws UnsupportedOSVersionException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			throw new UnsupportedOSVersionException();
		}
		HSContext.instance = new HSContext(application, config);
	}

	// Interfaces and abstract classes have no instances to allocate
	public static void assertInstantiable(Class<?> type) {
		if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
			throw new UnsupportedOperationException("Cannot allocate interface or abstract class " + type.getName());
		}
	}

	public static void showFAQs(Activity activity, Map config) {
		FAQActivity.show(activity, config, null, null);
	}

	public static void showFAQSection(Activity activity, String sectionId, Map config) {
		FAQActivity.show(activity, config, FAQActivity.SECTION, sectionId);
	}
}
