package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Entity; a plain Entity is a mob.
 */
public class Entity extends CommandSender {

    public Entity(String name) {
        super(name);
    }
}
