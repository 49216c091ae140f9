package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's PlayerBucketEmptyEvent: a player empties a bucket.
 */
public class PlayerBucketEmptyEvent extends Event {

    public PlayerBucketEmptyEvent(Player player) {
        super(player);
    }
}
