/*
 * Wraps a reflected Method so it can be called on a target and can report its return type.
 */
package com.gq.jsph.mobile.manager.util.reflection.invoker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodInvoker implements Invoker {

    private final Method mMethod;

    public MethodInvoker(Method method) {
        mMethod = method;
    }

    /**
     * The varargs array is passed on as the method's arguments; for a static method the target is
     * ignored. A null result can mean that the method returned null, that it is void, or that the
     * call failed, because each of these gives null here.
     */
    public Object invoke(Object target, Object... param) {
        try {
            return mMethod.invoke(target, param);
        } catch (IllegalAccessException e) {
            // Errors are printed rather than thrown, and the call returns null.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Class<?> getType() {
        // A void method reports void.class here.
        return mMethod.getReturnType();
    }
}
