/*
 * Reads or writes one reflected field, with GET or SET mode held per thread instead of per
 * instance. Callers pick the mode through threadInvokeType, then call invoke; reflection errors
 * are printed and give null.
 */
package com.gq.jsph.mobile.manager.util.reflection.invoker;

import java.lang.reflect.Field;

public class FieldInvoker implements Invoker {

    private final Field     mField;
    private final Class<?>  mFieldType;

    /**
     * Static, so a mode set through any invoker applies to every FieldInvoker on the current
     * thread until changed; each thread starts in GET.
     */
    private static final ThreadLocal<InvokeType> mThreadInvokeType = new ThreadLocal<InvokeType>() {
        @Override
        protected InvokeType initialValue() {
            return InvokeType.GET;
        }
    };

    public enum InvokeType {
        GET, SET
    }

    public FieldInvoker(Field field) {
        mField = field;
        mFieldType = field.getType();
    }

    public final FieldInvoker threadInvokeType(InvokeType type) {
        mThreadInvokeType.set(type);
        return this;
    }

    public Object invoke(Object target, Object... param) {
        Object o = null;
        try {
            switch (mThreadInvokeType.get()) {
                case GET:
                    o = mField.get(target);
                    break;
                case SET:
                    // Only the first argument is written; with none, null is written, which a
                    // primitive field rejects through the caught IllegalArgumentException.
                    if (param != null && param.length > 0) {
                        mField.set(target, param[0]);
                    } else {
                        mField.set(target, null);
                    }
                    break;
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return o;
    }

    public Class<?> getType() {
        return mFieldType;
    }

}
