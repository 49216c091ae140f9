package com.elletro.hypervanish;

import com.elletro.firevanish.FireVanish;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Both isVanished overloads return false for any player or UUID.
 */
public class HyperVanishAPI {

    private FireVanish hyperVanish;

    public boolean isVanished(Player player) {
        return false;
    }

    public boolean isVanished(UUID uuid) {
        return false;
    }

}
