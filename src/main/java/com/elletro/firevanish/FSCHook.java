/*
 * Gives this plugin a link to the staff-chat client plugin, found by name, and writes each message
 * as one line to that client's output stream.
 */
package com.elletro.firevanish;

import net.firecraftmc.staffchat.serverclient.FSCServerClient;

import org.bukkit.Bukkit;

public class FSCHook {
    
    private final FSCServerClient client;
    
    public FSCHook() {
        this.client = (FSCServerClient) Bukkit.getPluginManager().getPlugin("FirecraftStaffChatServerClient");
    }
    
    public void send(String string) {
        this.client.getOut().println(string);
    }
}
