/*
 * Drives the FireVanish plug-in through a CraftServer and checks what players end up with. Each
 * test builds a server in a temporary directory, and that server loads every plug-in whose
 * plugin.yml is on the classpath. Players join with the permission strings they are given, and
 * command lines and events are then fired at them. The tests check visibility, flight, effects and
 * the action bar, as well as the plug-in's vanished state. They also check the text captured from
 * standard output, where CommandSender.sendMessage and PlayerConnection.sendPacket print "[name]
 * text" lines. setUp must redirect output before building the server, and tearDown must shut the
 * server down before restoring output.
 */
package com.elletro.firevanish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elletro.fireutils.classes.Utils;
import com.elletro.hypervanish.HyperVanishAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs on a fresh server stand-in that loads FireVanish from its plugin.yml; what players
 * are sent is read from standard output.
 */
class FireVanishTest {

    /**
     * JUnit injects a new directory for each test, and CraftServer puts each plug-in's data folder
     * under plugins/<name>/ here, so a config.yml written by one test is never seen by another.
     */
    @TempDir
    File directory;

    /**
     * Collects everything printed during one test, and told() searches it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * A plain CommandSender rather than a Player, so commands sent through it reach the plug-in's
     * player-only refusals.
     */
    private final CommandSender console = new CommandSender("CONSOLE");
    private final Block stone = new Block(Material.STONE);
    private PrintStream standardOut;
    private CraftServer server;
    private FireVanish plugin;

    @BeforeEach
    void start() throws Exception {
        // Output is redirected before the server exists, so lines printed while plug-ins enable
        // are captured too. Autoflush makes each println land in out at once.
        standardOut = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = new CraftServer(directory);
        // The plug-in instance is created inside the CraftServer constructor, so this lookup must
        // come after it.
        plugin = JavaPlugin.getPlugin(FireVanish.class);
    }

    @AfterEach
    void stop() {
        // Cancelling the scheduler's Timer ends any repeating task the plug-in started, so it
        // cannot print into the next test's capture.
        server.shutdown();
        System.setOut(standardOut);
    }

    /**
     * Gives the configured text after the &-to-§ colour translation, which is the form the plug-in
     * sends. For example, "&aHi" becomes "§aHi".
     */
    private String message(String key) {
        return Utils.color(plugin.getConfig().getString(key));
    }

    private String output() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Matches a substring anywhere in the whole capture, so a message sent earlier in the test
     * still counts. This also means the expected text may be only the start of the real message,
     * as in "§cYou did not provide enough".
     */
    private boolean told(CommandSender sender, String text) {
        return output().contains("[" + sender.getName() + "] " + text);
    }

    private boolean cancelled(Event event) {
        // callEvent returns whether the event ended up cancelled once every listener has run.
        return server.getPluginManager().callEvent(event);
    }

    /**
     * Fires every guarded action of the player, and tells which were cancelled.
     */
    private List<Boolean> act(Player player) {
        List<Boolean> cancelled = new ArrayList<>();
        // Builds eleven new events in a fixed order, so the result lines up with
        // Collections.nCopies(11, ...). The damage event has the player hitting a mob.
        for (Event event : new Event[] {new BlockBreakEvent(stone, player), new BlockPlaceEvent(stone, player),
                new EntityPickupItemEvent(player), new PlayerDropItemEvent(player), new InventoryOpenEvent(player),
                new EntityDamageByEntityEvent(player, new Entity("mob")), new AsyncPlayerChatEvent(player),
                new PlayerBucketFillEvent(player), new PlayerBucketEmptyEvent(player),
                new PlayerInteractEntityEvent(player), new PlayerShearEntityEvent(player)}) {
            cancelled.add(cancelled(event));
        }
        return cancelled;
    }

    @Test
    void startWritesTheDefaultConfig() {
        // The default configuration is written while the plug-in enables, with no command needed.
        assertTrue(new File(directory, "plugins/FireVanish/config.yml").isFile());
    }

    @Test
    void vanishHidesFromPlayersWithoutViewPermissionUntilToggledOff() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND, Perms.VANISH_FLY);
        Player bob = server.join("Bob");
        Player carol = server.join("Carol", Perms.VANISH_VIEW_OTHER);

        server.dispatchCommand(alice, "/vanish");
        assertFalse(bob.canSee(alice));
        assertTrue(carol.canSee(alice));
        // Dave joins after Alice vanished, which checks that the join handling also hides her from
        // newcomers.
        assertFalse(server.join("Dave").canSee(alice));
        assertTrue(alice.getAllowFlight() && alice.getActivePotionEffectTypes().contains(PotionEffectType.NIGHT_VISION));
        assertEquals(message("actionbartext"), alice.getActionBar());
        assertTrue(told(alice, message("messages.vanishtoggleon")));

        server.dispatchCommand(alice, "/vanish");
        assertTrue(bob.canSee(alice));
        assertFalse(alice.getAllowFlight() || alice.getActivePotionEffectTypes().contains(PotionEffectType.NIGHT_VISION));
        // Unvanishing clears the action bar to an empty string, not to null.
        assertEquals("", alice.getActionBar());
        assertTrue(told(alice, message("messages.vanishtoggleoff")));
    }

    @Test
    void unvanishKeepsFlightInCreative() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND, Perms.VANISH_FLY);
        // The game mode is set before vanishing, and flight survives the unvanish only because the
        // player is in creative.
        alice.setGameMode(GameMode.CREATIVE);

        server.dispatchCommand(alice, "/vanish");
        server.dispatchCommand(alice, "/vanish");
        assertTrue(alice.getAllowFlight());
    }

    @Test
    void vanishOthersTogglesTheirVanish() {
        Player mod = server.join("Mod", Perms.VANISH_COMMAND, Perms.VANISH_COMMAND_OTHERS);
        Player alice = server.join("Alice");

        server.dispatchCommand(mod, "/vanish Alice");
        assertTrue(plugin.isVanished(alice.getUniqueId()));
        // These texts are compared as literals instead of being read from the configuration.
        assertTrue(told(mod, "§aYou have toggled vanish on for §bAlice"));
        assertTrue(told(alice, "§aYou have been put in vanish by §bMod"));

        server.dispatchCommand(mod, "/vanish Alice");
        assertFalse(plugin.isVanished(alice.getUniqueId()));
        assertTrue(told(alice, "§aYou have been taken out of vanish by §bMod"));
    }

    @Test
    void vanishRefusesConsoleMissingPermissionsAndProtectedOrOfflineTargets() {
        Player mod = server.join("Mod", Perms.VANISH_COMMAND, Perms.VANISH_COMMAND_OTHERS);
        Player bob = server.join("Bob", Perms.VANISH_COMMAND);
        Player admin = server.join("Admin", Perms.VANISH_COMMAND_OTHERS_PREVENT);

        // All four commands run before any check, because told() searches the whole capture
        // regardless of order. The Admin target is refused through its prevent permission, and
        // "Nobody" is not online.
        server.dispatchCommand(console, "/vanish");
        server.dispatchCommand(bob, "/vanish Mod");
        server.dispatchCommand(mod, "/vanish Nobody");
        server.dispatchCommand(mod, "/vanish Admin");
        assertTrue(told(console, message("messages.playeronly")));
        assertTrue(told(bob, message("messages.nopermission")));
        assertTrue(told(mod, "§cThe name you provided is not valid"));
        assertTrue(told(mod, "§cYou cannot toggle vanish"));
        assertFalse(plugin.isVanished(mod.getUniqueId()) || plugin.isVanished(admin.getUniqueId()));
    }

    @Test
    void statusTellsWhetherAnOnlinePlayerIsVanished() {
        Player mod = server.join("Mod", Perms.VANISH_COMMAND, Perms.VANISH_VIEW_STATUS);
        Player alice = server.join("Alice", Perms.VANISH_COMMAND);

        server.dispatchCommand(mod, "/vanish status Alice");
        server.dispatchCommand(alice, "/vanish");
        // "s" reaches the same subcommand as "status".
        server.dispatchCommand(mod, "/vanish s Alice");
        server.dispatchCommand(mod, "/vanish s Nobody");
        assertTrue(told(mod, "§bAlice §ais not currently vanished."));
        assertTrue(told(mod, "§bAlice §ais currently vanished."));
        assertTrue(told(mod, "§cThat name is not valid"));
    }

    @Test
    void allowInteractOverridesPermissionsUntilUnvanish() {
        Player mod = server.join("Mod", Perms.VANISH_COMMAND, Perms.VANISH_COMMAND_OTHERS);
        Player alice = server.join("Alice", Perms.VANISH_COMMAND, Perms.VANISH_INTERACT_BLOCK);
        server.dispatchCommand(alice, "/vanish");

        // "ai" is a shorter form of allowinteract, and the kind is case-insensitive: "Entity" is
        // echoed as ENTITY. Once an interaction is granted, only the granted kinds count, so the
        // block break is cancelled even though Alice holds the block permission.
        server.dispatchCommand(mod, "/vanish ai Alice Entity");
        assertTrue(told(mod, "§aYou have given the permission §bENTITY §ato §bAlice"));
        assertTrue(cancelled(new BlockBreakEvent(stone, alice)));
        assertFalse(cancelled(new PlayerInteractEntityEvent(alice)));

        server.dispatchCommand(mod, "/vanish allowinteract Alice entity");
        assertTrue(told(mod, "§aYou have removed the permission §bENTITY §afrom §bAlice"));
        assertTrue(cancelled(new PlayerInteractEntityEvent(alice)));

        // Alice toggles off and then on again. The block break then passes, which shows that
        // unvanishing cleared the granted list and her permission applies once more.
        server.dispatchCommand(alice, "/vanish");
        server.dispatchCommand(alice, "/vanish");
        assertFalse(cancelled(new BlockBreakEvent(stone, alice)));
    }

    @Test
    void allowInteractRefusesMissingArgumentsOfflineNamesAndUnknownKinds() {
        Player mod = server.join("Mod", Perms.VANISH_COMMAND, Perms.VANISH_COMMAND_OTHERS);

        // The commands cover, in order, a missing kind, an offline name and an unknown kind.
        server.dispatchCommand(mod, "/vanish ai Mod");
        server.dispatchCommand(mod, "/vanish ai Nobody item");
        server.dispatchCommand(mod, "/vanish ai Mod flying");
        assertTrue(told(mod, "§cYou did not provide enough"));
        assertTrue(told(mod, "§cThat name is not valid"));
        assertTrue(told(mod, "§cThat is not a valid interact"));
    }

    @Test
    void toggleItemPickupDecidesPickupWhenItemInteractionIsNotAllowed() {
        Player mod = server.join("Mod", Perms.VANISH_COMMAND, Perms.VANISH_COMMAND_OTHERS);
        Player alice = server.join("Alice", Perms.VANISH_COMMAND, Perms.VANISH_INTERACT_ITEM);

        // The console is refused as not a player, Mod lacks the item permission, and Alice has not
        // vanished yet.
        server.dispatchCommand(console, "/toggleitempickup");
        server.dispatchCommand(mod, "/toggleitempickup");
        server.dispatchCommand(alice, "/toggleitempickup");
        assertTrue(told(console, message("messages.playeronly")));
        assertTrue(told(mod, message("messages.nopermitempickup")));
        assertTrue(told(alice, message("messages.notinvanishitem")));

        server.dispatchCommand(alice, "/vanish");
        // Granting only block leaves item interaction disallowed, so pickup follows the toggle,
        // which starts allowing it and then flips with each command.
        server.dispatchCommand(mod, "/vanish ai Alice block");
        assertFalse(cancelled(new EntityPickupItemEvent(alice)));
        server.dispatchCommand(alice, "/toggleitempickup");
        assertTrue(told(alice, message("messages.toggleipoff")));
        assertTrue(cancelled(new EntityPickupItemEvent(alice)));
        server.dispatchCommand(alice, "/toggleitempickup");
        assertTrue(told(alice, message("messages.toggleipon")));
    }

    @Test
    void guardsStopAVanishedPlayerWithoutPermissions() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND);
        server.dispatchCommand(alice, "/vanish");

        // All eleven actions are cancelled. The messages are checked by configuration key, not one
        // per event, and the item-use refusal is checked as a literal.
        assertEquals(Collections.nCopies(11, true), act(alice));
        for (String key : new String[] {"blockbreak", "pickup", "inventory", "entitydamage", "chat", "buckets", "entityinteract"}) {
            assertTrue(told(alice, message("messages.vanishnoperm." + key)), key);
        }
        assertTrue(told(alice, "§cYou do not have permission to use items"));
        // Being hit by a mob is blocked too while vanished.
        assertTrue(cancelled(new EntityDamageByEntityEvent(new Entity("mob"), alice)));
    }

    @Test
    void guardsLetPermittedAndUnvanishedPlayersAct() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND, Perms.VANISH_INTERACT_BLOCK, Perms.VANISH_INTERACT_ITEM,
            Perms.VANISH_INTERACT_INVENTORY, Perms.VANISH_INTERACT_ENTITY, Perms.VANISH_INTERACT_ITEM_USE, Perms.VANISH_CHAT_OVERRIDE);
        Player bob = server.join("Bob");
        server.dispatchCommand(alice, "/vanish");

        // Alice holds every interact permission plus the chat override, and Bob has not vanished,
        // so nothing is cancelled for either of them.
        assertEquals(Collections.nCopies(11, false), act(alice));
        assertEquals(Collections.nCopies(11, false), act(bob));
        assertFalse(cancelled(new EntityDamageByEntityEvent(new Entity("mob"), bob)));
    }

    @Test
    void quitEndsVanishAndJoinReappliesIt() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND);
        Player bob = server.join("Bob");
        server.dispatchCommand(alice, "/vanish");

        // A second join under the same name replaces the online Alice with a new Player and fires
        // PlayerJoinEvent again. Night vision on the new object shows the vanish carried over the
        // rejoin.
        Player rejoined = server.join("Alice");
        assertTrue(rejoined.getActivePotionEffectTypes().contains(PotionEffectType.NIGHT_VISION));

        // Quitting ends the vanish, so even the original Alice object's ID is no longer vanished.
        server.quit(rejoined);
        assertFalse(plugin.isVanished(alice.getUniqueId()));
        assertTrue(bob.canSee(alice));
    }

    @Test
    void vanishBarIsSentAgainWhileVanished() throws InterruptedException {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND);
        server.dispatchCommand(alice, "/vanish");
        alice.sendActionBar("");

        // Waits at most 60 × 50 ms = 3 s for the repeating task to resend the bar, and stops as
        // soon as it is non-empty.
        for (int i = 0; i < 60 && alice.getActionBar().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(message("actionbartext"), alice.getActionBar());
    }

    @Test
    void staffChatHearsVanishAndUnvanish() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND);
        server.dispatchCommand(alice, "/vanish");
        server.dispatchCommand(alice, "/vanish");

        // Staff-chat lines are printed bare, without a "[name]" prefix, so they are matched as
        // whole lines.
        List<String> lines = Arrays.asList(output().split("\n"));
        assertTrue(lines.contains("vanish Alice") && lines.contains("unvanish Alice"));
    }

    @Test
    void particlesMarkVanishAndUnvanishForEveryone() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND, Perms.VANISH_PARTICLE);
        Player bob = server.join("Bob");

        server.dispatchCommand(alice, "/vanish");
        // Particle packets print as "particle <type> at x y z" through Bob's connection. Vanishing
        // sends SMOKE_LARGE and unvanishing sends FLAME.
        assertTrue(told(bob, "particle SMOKE_LARGE at 0.5 64.0 0.5"));
        server.dispatchCommand(alice, "/vanish");
        assertTrue(told(bob, "particle FLAME at 0.5 64.0 0.5"));
    }

    @Test
    void apiTellsWhetherAPlayerIsVanished() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND);
        HyperVanishAPI api = new HyperVanishAPI();

        server.dispatchCommand(alice, "/vanish");
        // Both the Player and the UUID overloads must agree.
        assertTrue(api.isVanished(alice) && api.isVanished(alice.getUniqueId()));

        server.dispatchCommand(alice, "/vanish");
        assertFalse(api.isVanished(alice) || api.isVanished(alice.getUniqueId()));
    }
}
