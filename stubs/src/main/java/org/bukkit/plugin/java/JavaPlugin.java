package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;

/**
 * Stand-in for Bukkit's JavaPlugin: a plug-in's name, data folder and config.yml, and the calls the
 * server makes on it.
 */
public class JavaPlugin {

    private CraftServer server;
    private String name;
    private File dataFolder;
    private FileConfiguration config;

    /**
     * The running plug-in of that class.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> pluginClass) {
        for (JavaPlugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (pluginClass.isInstance(plugin)) {
                return pluginClass.cast(plugin);
            }
        }
        throw new IllegalArgumentException(pluginClass.getName() + " is not enabled");
    }

    /**
     * Called by the server once it has created the plug-in from its plugin.yml.
     */
    public void init(CraftServer server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public CraftServer getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    /**
     * Copies the config.yml bundled with the plug-in into its data folder, unless one is there.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The data folder's config.yml, read once.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }
}
