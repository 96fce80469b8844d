/*
 * Creates an instance of a given class by reflectively calling a stored allocateInstance method on
 * a stored receiver object, after first passing the class to _BOUNDARY.assertInstantiable.
 */
package com.dradavex.allocator;

import _COROUTINE._BOUNDARY;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class UnsafeAllocator$1 extends _BOUNDARY {
  public final Method val$allocateInstance;
  public final Object val$unsafe;
  
  public UnsafeAllocator$1(Object unsafe, Method allocateInstance) {
    this.val$allocateInstance = allocateInstance;
    this.val$unsafe = unsafe;
  }
  
  public final Object newInstance(Class type) throws IllegalAccessException, InvocationTargetException {
    _BOUNDARY.assertInstantiable(type);
    Object[] args = new Object[1];
    args[0] = type;
    // The stored object is the receiver and the class is the only argument; any exception thrown
    // by the target arrives wrapped in InvocationTargetException.
    return this.val$allocateInstance.invoke(this.val$unsafe, args);
  }
}
