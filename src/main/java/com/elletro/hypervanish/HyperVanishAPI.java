package com.elletro.hypervanish;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Both isVanished overloads return false for any player or UUID.
 */
public class HyperVanishAPI {

    private HyperVanish hyperVanish;

    public boolean isVanished(Player player) {
        return false;
    }

    public boolean isVanished(UUID uuid) {
        return false;
    }

}
