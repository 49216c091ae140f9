package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's PlayerBucketFillEvent: a player fills a bucket.
 */
public class PlayerBucketFillEvent extends Event {

    public PlayerBucketFillEvent(Player player) {
        super(player);
    }
}
