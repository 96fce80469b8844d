/*
 * Creates an instance of a given class by invoking a stored static method with the class and a
 * stored integer id, after the class is passed to _BOUNDARY.assertInstantiable.
 */
package com.dradavex.allocator;

import _COROUTINE._BOUNDARY;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class UnsafeAllocator$2 extends _BOUNDARY {
  public final int val$constructorId;
  public final Method val$newInstance;
  
  public UnsafeAllocator$2(int constructorId, Method newInstance) {
    this.val$newInstance = newInstance;
    this.val$constructorId = constructorId;
  }
  
  public final Object newInstance(Class type) throws IllegalAccessException, InvocationTargetException {
    _BOUNDARY.assertInstantiable(type);
    Object[] args = new Object[2];
    args[0] = type;
    // The id is boxed because Method.invoke takes an Object array; the null receiver means the
    // stored method must be static.
    args[1] = Integer.valueOf(this.val$constructorId);
    return this.val$newInstance.invoke(null, args);
  }
}
