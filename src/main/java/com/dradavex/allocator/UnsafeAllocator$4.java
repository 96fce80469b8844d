/*
 * Supplies lock-based compare-and-set and field-write helpers for the listeners, value and waiters
 * fields of two future classes, and a newInstance that refuses every allocation. Each cas method
 * locks the future itself, compares the current field with the expected reference, and stores the
 * update only on a match, returning whether it did. The put methods write waiter links with no
 * locking at all. The cas methods are atomic only with respect to other code that synchronizes on
 * the same future object.
 */
package com.dradavex.allocator;

import _COROUTINE._BOUNDARY;

import androidx.concurrent.futures.AbstractResolvableFuture;
import androidx.concurrent.futures.AbstractResolvableFuture$Listener;
import androidx.concurrent.futures.AbstractResolvableFuture$Waiter;
import androidx.work.impl.utils.futures.AbstractFuture;
import androidx.work.impl.utils.futures.AbstractFuture$Listener;
import androidx.work.impl.utils.futures.AbstractFuture$Waiter;

public final class UnsafeAllocator$4 extends _BOUNDARY {
  public boolean casListeners(AbstractFuture future, AbstractFuture$Listener expect, AbstractFuture$Listener update) {
    synchronized (future) {
      // The check uses reference identity, not equals, so an equal but distinct expected object
      // makes the swap fail and leaves the field untouched.
      if (future.listeners != expect)
        return false; 
      future.listeners = update;
      return true;
    } 
  }
  
  public boolean casValue(AbstractFuture future, Object expect, Object update) {
    synchronized (future) {
      if (future.value != expect)
        return false; 
      future.value = update;
      return true;
    } 
  }
  
  public boolean casWaiters(AbstractFuture future, AbstractFuture$Waiter expect, AbstractFuture$Waiter update) {
    synchronized (future) {
      if (future.waiters != expect)
        return false; 
      future.waiters = update;
      return true;
    } 
  }
  
  public Object newInstance(Class type) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Cannot allocate ");
    stringBuilder.append(type);
    // Appending a Class uses its toString, so for String the message reads "Cannot allocate class
    // java.lang.String".
    throw new UnsupportedOperationException(stringBuilder.toString());
  }
  
  /**
   * Unlike the cas methods, this write takes no lock on anything.
   */
  public void putNext(AbstractFuture$Waiter waiter, AbstractFuture$Waiter next) {
    waiter.next = next;
  }
  
  public void putThread(AbstractFuture$Waiter waiter, Thread thread) {
    waiter.thread = thread;
  }
  
  public void putNext(AbstractResolvableFuture$Waiter waiter, AbstractResolvableFuture$Waiter next) {
    waiter.next = next;
  }
  
  public void putThread(AbstractResolvableFuture$Waiter waiter, Thread thread) {
    waiter.thread = thread;
  }
  
  public boolean casListeners(AbstractResolvableFuture future, AbstractResolvableFuture$Listener expect, AbstractResolvableFuture$Listener update) {
    synchronized (future) {
      if (future.listeners != expect)
        return false; 
      future.listeners = update;
      return true;
    } 
  }
  
  public boolean casValue(AbstractResolvableFuture future, Object expect, Object update) {
    synchronized (future) {
      if (future.value != expect)
        return false; 
      future.value = update;
      return true;
    } 
  }
  
  public boolean casWaiters(AbstractResolvableFuture future, AbstractResolvableFuture$Waiter expect, AbstractResolvableFuture$Waiter update) {
    synchronized (future) {
      if (future.waiters != expect)
        return false; 
      future.waiters = update;
      return true;
    } 
  }
}
