package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Minecraft 1.12 server; its package carries the version that the plug-ins'
 * reflection reads. It loads and enables every plug-in whose plugin.yml is on the classpath, lets
 * players join, quit and type commands, and fires events to the registered listeners.
 */
public class CraftServer {

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Timer scheduler = new Timer(true);

    /**
     * Starts the server; each plug-in gets the data folder plugins/name/ under the directory.
     */
    public CraftServer(File directory) throws IOException {
        Bukkit.setServer(this);
        Map<String, Map<?, ?>> descriptions = new LinkedHashMap<>();
        Enumeration<URL> files = getClass().getClassLoader().getResources("plugin.yml");
        while (files.hasMoreElements()) {
            try (InputStream in = files.nextElement().openStream()) {
                Map<?, ?> description = new Yaml().load(in);
                descriptions.put((String) description.get("name"), description);
            }
        }
        for (String name : new ArrayList<>(descriptions.keySet())) {
            enable(name, descriptions, new File(directory, "plugins"));
        }
    }

    /**
     * Enables the named plug-in after those it soft-depends on; each description is used once.
     */
    private void enable(String name, Map<String, Map<?, ?>> descriptions, File pluginsFolder) {
        Map<?, ?> description = descriptions.remove(name);
        if (description == null) {
            return;
        }
        for (Object dependency : list(description.get("softdepend"))) {
            enable((String) dependency, descriptions, pluginsFolder);
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load " + name, e);
        }
        plugin.init(this, name, new File(pluginsFolder, name));
        Object declared = description.get("commands");
        if (declared instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) declared).entrySet()) {
                Command command = new Command((String) entry.getKey(), plugin);
                commands.put(command.getName().toLowerCase(), command);
                Object details = entry.getValue();
                for (Object alias : list(details instanceof Map ? ((Map<?, ?>) details).get("aliases") : null)) {
                    commands.put(alias.toString().toLowerCase(), command);
                }
            }
        }
        pluginManager.enablePlugin(plugin);
    }

    /**
     * A plugin.yml entry that may be left out, given as one value, or given as a list.
     */
    private static List<?> list(Object entry) {
        if (entry == null) {
            return Collections.emptyList();
        }
        return entry instanceof List ? (List<?>) entry : Collections.singletonList(entry);
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public Player getPlayer(UUID uniqueId) {
        for (Player player : players) {
            if (player.getUniqueId().equals(uniqueId)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Timer getScheduler() {
        return scheduler;
    }

    /**
     * A player with these permissions joins; one of the same name already online is replaced.
     */
    public Player join(String name, String... permissions) {
        Player player = new Player(name, permissions);
        players.remove(getPlayer(name));
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
    }

    /**
     * Runs a line such as "/vanish status Alice" as the sender, through the plug-in that declared
     * the command or its alias.
     */
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        command.getPlugin().onCommand(sender, command, words[0], args);
    }

    /**
     * Stops the scheduler, and with it every repeating task.
     */
    public void shutdown() {
        scheduler.cancel();
    }
}
