package com.elletro.fireutils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Replacement for FireUtils, written from its callers: records the plug-ins that use it.
 */
public final class FireUtilities {

    private static final List<JavaPlugin> PLUGINS = new ArrayList<>();

    private FireUtilities() {
    }

    public static void addPlugin(JavaPlugin plugin) {
        PLUGINS.add(plugin);
    }
}
