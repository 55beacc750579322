/*
 * Common contract for reflective members: invoke applies the member to a target, getType reports
 * its type.
 */
package com.gq.jsph.mobile.manager.util.reflection.invoker;

import java.lang.reflect.InvocationTargetException;

public interface Invoker {

    public Object invoke(Object target, Object[] param) throws IllegalAccessException, InvocationTargetException;

    public Class<?> getType();

}
