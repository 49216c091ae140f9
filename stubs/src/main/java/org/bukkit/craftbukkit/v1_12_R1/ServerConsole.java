/*
 * Runs the plug-ins from a terminal. main builds a CraftServer on args[0] or "." and passes each
 * line of standard input to perform, then stops the scheduler when input ends. A line can be "join
 * name perms…", "quit name", "console /command", "A attack B", "name /command" or "name action".
 */
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;

/**
 * Console of the server stand-in: starts it on the directory given (default: the current one),
 * then reads one player action a line from standard input until it ends. The README lists them.
 */
public final class ServerConsole {

    private static final CommandSender CONSOLE = new CommandSender("CONSOLE");
    private static final Entity MOB = new Entity("mob");

    private ServerConsole() {
    }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        CraftServer server = new CraftServer(new File(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Too few words, an unknown action, an offline name or a bad game mode from valueOf each
        // print a "?" line, and reading continues.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                perform(server, line.trim());
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("? too few words: " + line);
            } catch (IllegalArgumentException e) {
                System.out.println("? " + e.getMessage());
            }
        }
        server.shutdown();
    }

    private static void perform(CraftServer server, String line) {
        String[] words = line.split(" +");
        if (line.isEmpty()) {
            return;
        } else if (words[0].equals("join")) {
            server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
        } else if (words[0].equals("quit")) {
            server.quit(player(server, words[1]));
        } else if (words[0].equals("console")) {
            server.dispatchCommand(CONSOLE, line.substring("console".length()));
        } else if (words[1].equals("attack")) {
            fire(server, new EntityDamageByEntityEvent(entity(server, words[0]), entity(server, words[2])));
        } else if (words[1].startsWith("/")) {
            server.dispatchCommand(player(server, words[0]), line.substring(words[0].length()));
        } else {
            act(server, player(server, words[0]), words);
        }
    }

    private static void act(CraftServer server, Player player, String[] words) {
        switch (words[1]) {
            case "chat": fire(server, new AsyncPlayerChatEvent(player)); break;
            case "break": fire(server, new BlockBreakEvent(new Block(Material.STONE), player)); break;
            case "place": fire(server, new BlockPlaceEvent(new Block(Material.STONE), player)); break;
            case "pickup": fire(server, new EntityPickupItemEvent(player)); break;
            case "drop": fire(server, new PlayerDropItemEvent(player)); break;
            case "open": fire(server, new InventoryOpenEvent(player)); break;
            case "fill": fire(server, new PlayerBucketFillEvent(player)); break;
            case "empty": fire(server, new PlayerBucketEmptyEvent(player)); break;
            case "interact": fire(server, new PlayerInteractEntityEvent(player)); break;
            case "shear": fire(server, new PlayerShearEntityEvent(player)); break;
            case "gamemode": player.setGameMode(GameMode.valueOf(words[2].toUpperCase())); break;
            case "look": look(server, player); break;
            default: throw new IllegalArgumentException("unknown action: " + words[1]);
        }
    }

    private static void fire(CraftServer server, Event event) {
        System.out.println(server.getPluginManager().callEvent(event) ? "cancelled" : "not cancelled");
    }

    private static void look(CraftServer server, Player player) {
        List<String> hiddenFrom = server.getOnlinePlayers().stream().filter(online -> !online.canSee(player))
            .map(Player::getName).collect(Collectors.toList());
        System.out.println(player.getName() + ": hidden from " + hiddenFrom + ", allowFlight " + player.getAllowFlight()
            + ", gamemode " + player.getGameMode() + ", effects " + player.getActivePotionEffectTypes()
            + ", action bar \"" + player.getActionBar() + "\"");
    }

    private static Entity entity(CraftServer server, String name) {
        return name.equals("mob") ? MOB : player(server, name);
    }

    private static Player player(CraftServer server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }
}
