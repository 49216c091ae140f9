package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's PlayerInteractEntityEvent: a player interacts with an entity.
 */
public class PlayerInteractEntityEvent extends Event {

    public PlayerInteractEntityEvent(Player player) {
        super(player);
    }
}
