package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's PlayerQuitEvent: a player quits.
 */
public class PlayerQuitEvent extends Event {

    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
