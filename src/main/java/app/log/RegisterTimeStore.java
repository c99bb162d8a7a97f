/*
 * Saves and reads one registration-time value under a fixed key in a private SharedPreferences
 * file. Saving picks the editor put method matching the value's runtime class, then writes through
 * Editor.apply found once by reflection in ApplyMethodHolder, falling back to commit when that
 * lookup or call fails. Reading mirrors the same type dispatch based on the default value's class.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

/**
 * 账号注册时间保存
 */
public final class RegisterTimeStore {

    private static final String STORE_NAME = "com.jalvozo.dueros.auth";

    private static final String REGISTER_TIME_KEY = "registerTime";

    /**
     * 保存注册时间
     *
     * @param context      Context.
     * @param registerTime 注册时间
     */
    public static void saveRegisterTime(final Context context, final Long registerTime) {
        final SharedPreferences prefs =
                context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Each branch calls the put method for the runtime class it tests, so the stored type
        // follows the argument's actual class.
        if ((Object) registerTime instanceof String) {
            editor.putString(REGISTER_TIME_KEY, (String) (Object) registerTime);
        } else if ((Object) registerTime instanceof Integer) {
            editor.putInt(REGISTER_TIME_KEY, ((Integer) (Object) registerTime));
        } else if ((Object) registerTime instanceof Boolean) {
            editor.putBoolean(REGISTER_TIME_KEY, (Boolean) (Object) registerTime);
        } else if ((Object) registerTime instanceof Float) {
            editor.putFloat(REGISTER_TIME_KEY, (Float) (Object) registerTime);
        } else if (registerTime instanceof Long) {
            editor.putLong(REGISTER_TIME_KEY, registerTime);
        } else {
            editor.putString(REGISTER_TIME_KEY, registerTime.toString());
        }
        try {
            // apply queues the write asynchronously; commit below writes synchronously and returns
            // a success flag that is ignored here.
            final Method applyMethod = ApplyMethodHolder.applyMethod;
            if (applyMethod != null) {
                applyMethod.invoke(editor);
                // Returning here keeps the change from being written a second time by commit.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * 获取注册时间
     *
     * @param context  Context.
     * @param defValue The default value if there is no previous value.
     * @return The stored value, or null if the type of defValue is not supported.
     */
    public static Object getRegisterTime(final Context context, final Long defValue) {
        final SharedPreferences prefs =
                context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // A null defValue matches no branch, so null is returned without reading the store even if
        // a value was saved.
        if ((Object) defValue instanceof String) {
            return prefs.getString(REGISTER_TIME_KEY, (String) (Object) defValue);
        } else if ((Object) defValue instanceof Integer) {
            return prefs.getInt(REGISTER_TIME_KEY, ((Integer) (Object) defValue));
        } else if ((Object) defValue instanceof Boolean) {
            return prefs.getBoolean(REGISTER_TIME_KEY, (Boolean) (Object) defValue);
        } else if ((Object) defValue instanceof Float) {
            return prefs.getFloat(REGISTER_TIME_KEY, (Float) (Object) defValue);
        } else if (defValue instanceof Long) {
            // Returns defValue when the key is absent; SharedPreferences throws ClassCastException
            // if the key holds a non-long value.
            return prefs.getLong(REGISTER_TIME_KEY, (Long) defValue);
        }
        return null;
    }

    /**
     * Static Inner Class.
     */
    public static final class ApplyMethodHolder {
        /**
         * The SharedPreferences.Editor.apply method.
         */
        public static final Method applyMethod;

        static {
            // Runs once when the holder class is first used; applyMethod stays null if the lookup
            // fails, which sends saveRegisterTime to commit.
            Method method = null;
            try {
                method = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            applyMethod = method;
        }
    }
}
