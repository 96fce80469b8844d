/*
 * Creates an instance of a given class by invoking a stored static method with the class and
 * Object.class as its two arguments, after the _BOUNDARY.assertInstantiable check.
 */
package com.dradavex.allocator;

import _COROUTINE._BOUNDARY;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class UnsafeAllocator$3 extends _BOUNDARY {
  public final Method val$newInstance;
  
  public UnsafeAllocator$3(Method newInstance) {
    this.val$newInstance = newInstance;
  }
  
  public final Object newInstance(Class type) throws IllegalAccessException, InvocationTargetException {
    _BOUNDARY.assertInstantiable(type);
    Object[] args = new Object[2];
    args[0] = type;
    args[1] = Object.class;
    // A null receiver works only because the stored method is invoked as a static method.
    return this.val$newInstance.invoke(null, args);
  }
}
