package org.bukkit;

import java.util.Collection;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for Bukkit's static entry point: it hands on to the running server stand-in.
 */
public final class Bukkit {

    private static CraftServer server;

    private Bukkit() {
    }

    /**
     * Replaces any earlier server; Bukkit throws once one is already set.
     */
    public static void setServer(CraftServer running) {
        server = running;
    }

    public static CraftServer getServer() {
        return server;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }
}
