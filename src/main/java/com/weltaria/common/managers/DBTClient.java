/*
 * Keeps one lazily created object per manager interface in a static map under the class lock. A
 * first request builds it by a fixed rule: PrivacyManager gets an inline implementation, any other
 * interface is loaded by name through reflection, and where that class is absent a dynamic proxy
 * stands in. Later calls return the same object, so a choice made once holds for the process.
 */
package com.weltaria.common.managers;

import com.weltaria.common.policy.PrivacyHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds a manager's implementation: com.weltaria.third.manager.XImp for X where this product
 * packages it, the privacy code for PrivacyManager, and an empty one for a plug-in that is not
 * packaged. Each manager is created once.
 */
public class DBTClient {

    /**
     * A plain HashMap, read and written only inside the synchronized getManager.
     */
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getManager(Class<T> cls) {
        Object manager = managers.get(cls);
        // create returns an object or throws, so null here only means a first request; after a
        // throw nothing is stored and the next call tries again.
        if (manager == null) {
            manager = create(cls);
            managers.put(cls, manager);
        }
        return (T) manager;
    }

    private static Object create(Class<?> cls) {
        if (cls == PrivacyManager.class) {
            return new PrivacyManager() {
                @Override
                public boolean isAgreePrivacy() {
                    return PrivacyHelper.isAllowCollectUserInfoNorLogError();
                }
            };
        }
        try {
            // Built from the simple name: AppsFlyerManager maps to
            // com.weltaria.third.manager.AppsFlyerManagerImp, which needs a public no-argument
            // constructor.
            return Class.forName("com.weltaria.third.manager." + cls.getSimpleName() + "Imp").newInstance();
        } catch (ClassNotFoundException e) {
            return Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class || type == long.class || type == float.class || type == double.class
                            || type == short.class || type == byte.class || type == char.class) {
                        // Array.get on a fresh one-element array returns that primitive type's
                        // boxed zero (0, 0L, 0.0f, '\0'), which the proxy must return because
                        // returning null for a primitive return type throws when unboxed.
                        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }
}
