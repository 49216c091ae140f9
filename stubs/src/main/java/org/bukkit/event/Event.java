package org.bukkit.event;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's events: the entity or player it is about, and whether a handler cancelled
 * it.
 */
public class Event {

    private final Entity entity;
    private boolean cancelled;

    public Event(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public Player getPlayer() {
        return (Player) entity;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
