package net.firecraftmc.staffchat.serverclient;

import java.io.PrintStream;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Replacement for the staff-chat client plug-in: it stands in for the connection to the staff-chat
 * server, and each line written to it goes to standard output.
 */
public class FSCServerClient extends JavaPlugin {

    public PrintStream getOut() {
        return System.out;
    }
}
