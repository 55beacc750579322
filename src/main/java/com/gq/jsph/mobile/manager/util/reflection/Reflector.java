/*
 * Resolves methods and fields by name on a class or its superclasses, makes them accessible, and
 * wraps them in MethodInvoker or FieldInvoker objects held in two static concurrent maps.
 * getMethodInvoker and getFieldInvoker build a string key with getVmStyleSignature and check the
 * map. Only on a miss do they call getMethod or getField, under a lock on that map. A failed
 * lookup throws NoSuchMethodException or NoSuchFieldException and caches nothing.
 */
package com.gq.jsph.mobile.manager.util.reflection;

import com.gq.jsph.mobile.manager.util.reflection.invoker.FieldInvoker;
import com.gq.jsph.mobile.manager.util.reflection.invoker.MethodInvoker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches reflective lookups in static maps, so each class and member name (with a method's
 * parameter types) is resolved once and the same invoker is then shared by all callers.
 */
public class Reflector {
    /**
     * Key is class signature, underscore, method name, then each parameter signature in order,
     * e.g. substring(int, int) on String gives "Ljava/lang/String;_substringII".
     */
    private final static Map<String, MethodInvoker> sMethodMapping = new ConcurrentHashMap<String, MethodInvoker>();
    /**
     * Key is class signature and field name only; the expected field type is not part of it.
     */
    private final static Map<String, FieldInvoker> sFieldMapping = new ConcurrentHashMap<String, FieldInvoker>();

    public final static MethodInvoker getMethodInvoker(String methodName, Class<?> clazz, Class<?>[] param)
            throws NoSuchMethodException {
        MethodInvoker invoker = null;
        String hashkey = toMethodHashKey(clazz, methodName);
        // Overloads differ only in their parameter types, so those are part of the key.
        if (param != null) {
            for (Class<?> type : param) {
                hashkey = hashkey.concat(getVmStyleSignature(type));
            }
        }
        invoker = sMethodMapping.get(hashkey);

        if (invoker == null) {
            synchronized (sMethodMapping) {
                // Re-read under the lock so two threads that miss together resolve and store the
                // member only once.
                invoker = sMethodMapping.get(hashkey);
                if (invoker == null) {
                    invoker = new MethodInvoker(getMethod(methodName, clazz, param));
                    sMethodMapping.put(hashkey, invoker);
                }
            }
        }
        return invoker;
    }

    public final static FieldInvoker getFieldInvoker(String fieldName, Class<?> clazz, Class<?> fieldClazz)
            throws NoSuchFieldException {
        FieldInvoker invoker = null;
        // Because fieldClazz is not in the key, getField checks the type only on the first lookup
        // of a name; later calls get the cached invoker whatever type they pass.
        String hashkey = toMethodHashKey(clazz, fieldName);
        invoker = sFieldMapping.get(hashkey);
        if (invoker == null) {
            synchronized (sFieldMapping) {
                invoker = sFieldMapping.get(hashkey);
                if (invoker == null) {
                    invoker = new FieldInvoker(getField(fieldName, clazz, fieldClazz));
                    sFieldMapping.put(hashkey, invoker);
                }
            }
        }
        return invoker;
    }

    private static String toMethodHashKey(Class<?> classe, String methodName) {
        return getVmStyleSignature(classe).concat("_").concat(methodName);
    }

    /**
     * Primitives map to one letter, classes to L plus the slash-separated name plus a semicolon,
     * and arrays to the component's signature followed by "[]", so String[] gives
     * "Ljava/lang/String;[]".
     */
    private static String getVmStyleSignature(Class<?> classe) {
        String signature = "";
        if (classe.isPrimitive()) {
            if (classe == int.class) {
                signature = "I";
            } else if (classe == short.class) {
                signature = "S";
            } else if (classe == byte.class) {
                signature = "B";
            } else if (classe == char.class) {
                signature = "C";
            } else if (classe == boolean.class) {
                signature = "Z";
            } else if (classe == long.class) {
                signature = "L";
            } else if (classe == double.class) {
                signature = "D";
            } else if (classe == float.class) {
                signature = "F";
            }
        } else if (classe.isArray()) {
            signature = getVmStyleSignature(classe.getComponentType()).concat("[]");
        } else {
            // replaceAll takes a regex, so the dot is escaped to match literally.
            signature = "L".concat(classe.getName().replaceAll("\\.", "\\/")).concat(";");
        }
        return signature;
    }

    /**
     * Walks from clazz up the superclass chain and returns the first match, made accessible so
     * non-public methods can be called.
     */
    private static Method getMethod(String methodName, Class<?> clazz, Class<?>[] param) throws NoSuchMethodException {
        Method method = null;
        Class<?> classe = clazz;
        while (classe != null) {
            try {
                // getDeclaredMethod sees every access level but only this class's own
                // declarations; getMethod then adds public members inherited from superclasses and
                // interfaces.
                method = classe.getDeclaredMethod(methodName, param);
            } catch (NoSuchMethodException e2) {}
            if (method == null) {
                try {
                    method = classe.getMethod(methodName, param);
                } catch (NoSuchMethodException e2) {}
            }
            if (method != null) {
                method.setAccessible(true);
                break;
            }
            classe = classe.getSuperclass();
        }
        if (method == null) {
            throw new NoSuchMethodException();
        }
        return method;
    }

    /**
     * Same upward walk as getMethod, but the first field found by name decides the outcome.
     */
    private static Field getField(String fieldName, Class<?> clazz, Class<?> fieldClazz) throws NoSuchFieldException {
        Field field = null;
        Class<?> classe = clazz;
        while (classe != null) {
            try {
                field = classe.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e2) {}
            if (field == null) {
                try {
                    field = classe.getField(fieldName);
                } catch (NoSuchFieldException e2) {}
            }
            if (field == null) {
                classe = classe.getSuperclass();
            } else {
                // The type must match exactly, so a field declared as Object does not match
                // String.class, and a mismatch throws at once without searching further up.
                if (fieldClazz == field.getType()) {
                    field.setAccessible(true);
                    break;
                } else {
                    throw new NoSuchFieldException(String.format("field %s with type %s not found int class %s",
                            new Object[] { fieldName, fieldClazz.getName(), clazz.getName() }));
                }
            }
        }
        if (field == null) {
            throw new NoSuchFieldException(String.format("field %s with type %s not found int class %s",
                    new Object[] { fieldName, fieldClazz.getName(), clazz.getName() }));
        }

        return field;
    }
}
