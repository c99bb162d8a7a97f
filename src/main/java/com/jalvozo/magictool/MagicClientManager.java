/*
 * Creates a builder of the requested class through its no-argument constructor by reflection,
 * printing the trace and returning null if instantiation fails.
 */
package com.jalvozo.magictool;

public class MagicClientManager {

    public static <T extends IClientBuilder> T getClientBuilder(final Class<T> tClass) {
        T t = null;
        try {
            t = tClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }
}
