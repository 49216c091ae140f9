package org.bukkit;

/**
 * Stand-in for Bukkit's block and item types: air and the one block the console breaks.
 */
public enum Material {
    AIR, STONE
}
