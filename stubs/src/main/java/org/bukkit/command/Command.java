package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's command: a name declared in a plugin.yml and the plug-in that declared it.
 */
public class Command {

    private final String name;
    private final JavaPlugin plugin;

    public Command(String name, JavaPlugin plugin) {
        this.name = name;
        this.plugin = plugin;
    }

    public String getName() {
        return name;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }
}
