package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's AsyncPlayerChatEvent: a player chats.
 */
public class AsyncPlayerChatEvent extends Event {

    public AsyncPlayerChatEvent(Player player) {
        super(player);
    }
}
