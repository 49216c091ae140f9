package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's PlayerShearEntityEvent: a player shears an entity.
 */
public class PlayerShearEntityEvent extends Event {

    public PlayerShearEntityEvent(Player player) {
        super(player);
    }
}
