package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's EntityPickupItemEvent: an entity picks up an item.
 */
public class EntityPickupItemEvent extends Event {

    public EntityPickupItemEvent(Entity entity) {
        super(entity);
    }
}
