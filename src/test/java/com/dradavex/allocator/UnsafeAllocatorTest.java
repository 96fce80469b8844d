/*
 * Checks two allocators built on sun.misc.Unsafe: one creates objects without running any
 * constructor, and the other refuses every allocation but offers compare-and-set helpers on future
 * fields. The Unsafe instance is read by reflection from its private static field and handed in
 * together with its allocateInstance method.
 */
package com.dradavex.allocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import androidx.concurrent.futures.AbstractResolvableFuture;
import androidx.concurrent.futures.AbstractResolvableFuture$Listener;
import androidx.work.impl.utils.futures.AbstractFuture;
import androidx.work.impl.utils.futures.AbstractFuture$Waiter;
import org.junit.Test;

public class UnsafeAllocatorTest {
	static class Made {
		/**
		 * Only the initializer that a constructor runs sets this, so a false value proves that no
		 * constructor ran.
		 */
		boolean constructed = true;
	}

	@Test
	public void unsafeAllocatesWithoutTheConstructorAndTheLockHelperSwapsOnlyTheExpected() throws Exception {
		Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		field.setAccessible(true);
		Object unsafe = field.get(null);
		UnsafeAllocator$1 allocator = new UnsafeAllocator$1(unsafe, unsafe.getClass().getMethod("allocateInstance", Class.class));
		assertFalse(((Made) allocator.newInstance(Made.class)).constructed);
		// An interface has no instance to allocate, so the call fails.
		assertThrows(UnsupportedOperationException.class, () -> allocator.newInstance(Runnable.class));

		UnsafeAllocator$4 helper = new UnsafeAllocator$4();
		assertEquals("Cannot allocate class java.lang.Object",
				assertThrows(UnsupportedOperationException.class, () -> helper.newInstance(Object.class)).getMessage());
		AbstractFuture future = new AbstractFuture();
		assertTrue(helper.casValue(future, null, "done"));
		// Fails because the value is no longer null after the first swap.
		assertFalse(helper.casValue(future, null, "again"));
		assertEquals("done", future.value);
		AbstractFuture$Waiter waiter = new AbstractFuture$Waiter();
		assertTrue(helper.casWaiters(future, null, waiter));
		// The waiter is already linked into the future, so the thread shows through
		// future.waiters.
		helper.putThread(waiter, Thread.currentThread());
		assertSame(Thread.currentThread(), future.waiters.thread);
		AbstractResolvableFuture resolvable = new AbstractResolvableFuture();
		AbstractResolvableFuture$Listener listener = new AbstractResolvableFuture$Listener();
		assertTrue(helper.casListeners(resolvable, null, listener));
		// The expected listener is a fresh one, not the stored one, so nothing is swapped.
		assertFalse(helper.casListeners(resolvable, new AbstractResolvableFuture$Listener(), null));
		assertSame(listener, resolvable.listeners);
	}
}
