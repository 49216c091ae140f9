package com.elletro.firevanish;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elletro.hypervanish.HyperVanishAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs on a fresh server stand-in that loads FireVanish from its plugin.yml; what players
 * are sent is read from standard output.
 */
class FireVanishTest {

    @TempDir
    File directory;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream standardOut;
    private CraftServer server;

    @BeforeEach
    void start() throws Exception {
        standardOut = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = new CraftServer(directory);
    }

    @AfterEach
    void stop() {
        server.shutdown();
        System.setOut(standardOut);
    }

    private String output() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void vanishHidesFromPlayersWithoutViewPermission() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND);
        Player bob = server.join("Bob");
        Player carol = server.join("Carol", Perms.VANISH_VIEW_OTHER);

        server.dispatchCommand(alice, "/vanish");

        assertFalse(bob.canSee(alice));
        assertTrue(carol.canSee(alice));
    }

    @Test
    void apiTellsWhetherAPlayerIsVanished() {
        Player alice = server.join("Alice", Perms.VANISH_COMMAND);
        HyperVanishAPI api = new HyperVanishAPI();

        server.dispatchCommand(alice, "/vanish");
        assertTrue(api.isVanished(alice) && api.isVanished(alice.getUniqueId()));

        server.dispatchCommand(alice, "/vanish");
        assertFalse(api.isVanished(alice) || api.isVanished(alice.getUniqueId()));
    }
}
