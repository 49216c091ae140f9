package com.elletro.fireutils.classes;

import org.bukkit.Bukkit;

/**
 * Replacement for FireUtils' ReflectionUtils, written from its callers.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * The server internals' class of that name, for the version in the running server's package
     * (such as v1_12_R1).
     */
    public static Class<?> getNMSClass(String name) throws ClassNotFoundException {
        String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
        return Class.forName("net.minecraft.server." + version + "." + name);
    }
}
