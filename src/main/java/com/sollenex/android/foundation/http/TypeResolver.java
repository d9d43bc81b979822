/*
 * resolveArgument first collects variable-to-argument bindings from the target's superclass chain,
 * then resolve walks the requested type parameter through them recursively, rebuilding
 * parameterized and array types with Gson's TypeToken. When a variable has no binding there,
 * enclosingInstance follows the synthetic this$ fields outward and resolution goes on with that
 * outer object's bindings. Whatever stays unresolved, or needs more than 16 steps, becomes
 * Object.class.
 */
package com.sollenex.android.foundation.http;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the type argument that an object's class binds for a generic base class. A type variable
 * left open (a callback made inside a generic class) is looked up in the enclosing instances'
 * classes, so `new Loader<Topic>() {...}` that creates `new HttpCallback<ArrayList<T>>() {...}`
 * gives ArrayList<Topic>.
 */
final class TypeResolver {

    private TypeResolver() {
    }

    /**
     * index is a position among base's own type parameters, so HttpCallback with 0 means its T; an
     * index out of range throws ArrayIndexOutOfBoundsException.
     */
    static Type resolveArgument(Object target, Class<?> base, int index) {
        Map<TypeVariable<?>, Type> bindings = bindingsOf(target.getClass());
        Type type = base.getTypeParameters()[index];
        return resolve(type, bindings, target, 0);
    }

    /**
     * Only generic superclasses are read, never interfaces; for example class A extends
     * HttpCallback<List<B>> maps HttpCallback's T to List<B>.
     */
    private static Map<TypeVariable<?>, Type> bindingsOf(Class<?> type) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> current = type;
        while (current != null && current != Object.class) {
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                TypeVariable<?>[] variables = ((Class<?>) parameterized.getRawType()).getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    bindings.put(variables[i], arguments[i]);
                }
            }
            current = current.getSuperclass();
        }
        return bindings;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bindings, Object target, int depth) {
        // Caps recursion so that long variable-to-variable chains or repeated outer-instance hops
        // end as Object instead of going on.
        if (depth > 16) {
            return Object.class;
        }
        if (type instanceof Class) {
            return type;
        }
        if (type instanceof TypeVariable) {
            TypeVariable<?> variable = (TypeVariable<?>) type;
            Type bound = bindings.get(variable);
            // A variable bound to another variable (Sub<X> extends HttpCallback<X> maps T to X) is
            // followed, while one bound to itself would loop and is treated as unbound.
            if (bound != null && !bound.equals(variable)) {
                return resolve(bound, bindings, target, depth + 1);
            }
            // Unbound here means the variable belongs to a generic class enclosing the target,
            // such as a loader's T, so its binding is sought in that outer instance's class chain.
            Object outer = enclosingInstance(target, variable.getGenericDeclaration());
            if (outer != null) {
                return resolve(variable, bindingsOf(outer.getClass()), outer, depth + 1);
            }
            return Object.class;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            // Each argument is resolved in a copy, so ArrayList<T> with T bound to Topic is
            // rebuilt as ArrayList<Topic>.
            Type[] arguments = parameterized.getActualTypeArguments().clone();
            for (int i = 0; i < arguments.length; i++) {
                arguments[i] = resolve(arguments[i], bindings, target, depth + 1);
            }
            return TypeToken.getParameterized(parameterized.getRawType(), arguments).getType();
        }
        if (type instanceof GenericArrayType) {
            Type component = resolve(((GenericArrayType) type).getGenericComponentType(), bindings, target, depth + 1);
            return TypeToken.getArray(component).getType();
        }
        if (type instanceof WildcardType) {
            // A wildcard takes its first upper bound: ? extends Topic gives Topic, while ? and ?
            // super X give Object.
            return resolve(((WildcardType) type).getUpperBounds()[0], bindings, target, depth + 1);
        }
        return Object.class;
    }

    /**
     * The instance enclosing target whose class (or a superclass of it) declares the variable.
     */
    private static Object enclosingInstance(Object target, GenericDeclaration declaration) {
        Object current = target;
        // At most 8 hops outward; a variable declared by a method rather than a class never
        // matches, so it ends as Object.
        for (int i = 0; i < 8 && current != null; i++) {
            current = outerOf(current);
            if (current != null && declaration instanceof Class
                    && ((Class<?>) declaration).isInstance(current)) {
                return current;
            }
        }
        return null;
    }

    private static Object outerOf(Object object) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Inner and anonymous classes keep their enclosing instance in a synthetic field
                // named this$0 (this$1 and so on when nested); the first one found, starting from
                // the object's own class, is used.
                if (field.isSynthetic() && field.getName().startsWith("this$")) {
                    try {
                        field.setAccessible(true);
                        return field.get(object);
                    } catch (IllegalAccessException | RuntimeException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
