/*
 * Finds the running Application's context by calling the framework's
 * ActivityThread.currentApplication through reflection, and caches the result under one key as a
 * soft reference on a lazily created singleton. getContext first reads the cache without a lock,
 * then checks again under a class-level lock before doing the reflective lookup. If reflection
 * fails or no application exists yet, it prints the stack trace, caches nothing and returns null,
 * so the next call tries again.
 */
package app.log;

import android.app.Application;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Holder Of Context.
 */
public final class ContextHolder {

    private static final String CONTEXT_KEY = "context";
    private static final String TAG = "SystemServiceManager";
    /**
     * Only ever holds the single "context" entry; being soft, the garbage collector may clear it
     * under memory pressure, after which getContext repeats the reflective lookup.
     */
    public HashMap<String, SoftReference<Context>> cache
            = new HashMap<String, SoftReference<Context>>();

    /**
     * Instance Holder.
     */
    public static final class InstanceHolder {
        /**
         * The holder class is initialized only when first touched, so the singleton is created on
         * the first getContext call.
         */
        public static ContextHolder instance = new ContextHolder();
    }

    /**
     * Reflect to get the context which is the current application.
     */
    public static Context getContext() {
        final ContextHolder instance = InstanceHolder.instance;
        SoftReference<Context> ref = instance.cache.get(CONTEXT_KEY);
        Context context = ref != null ? ref.get() : null;
        if (context == null) {
            synchronized (ContextHolder.class) {
                // Checked again under the lock so a thread that waited does not repeat a lookup
                // another thread has just stored.
                ref = instance.cache.get(CONTEXT_KEY);
                context = ref != null ? ref.get() : null;
                if (context == null) {
                    try {
                        final Class<?> activityThread = Class.forName("android.app.ActivityThread");
                        final Method m = activityThread.getDeclaredMethod("currentApplication");
                        // getDeclaredMethod can return a non-public method, so it is made
                        // accessible before invoke.
                        if (!m.isAccessible()) {
                            m.setAccessible(true);
                        }
                        // currentApplication is static, hence the null receiver; it yields null
                        // when no application has been created in this process yet.
                        final Application app = (Application) m.invoke(null);
                        if (app != null) {
                            // context from ContextWrapper.
                            final Context base = app.getBaseContext();
                            // Prefers the base context the Application wraps, falling back to the
                            // Application itself when no base is attached.
                            context = (base == null ? app : base);
                            Logger.debug(TAG, "context package name is " + context.getPackageName());
                            instance.cache.put(CONTEXT_KEY, new SoftReference<Context>(context));
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Null when every attempt above failed or returned no application.
        return context;
    }
}
