package com.elletro.hypervanish;

import com.elletro.firevanish.FireVanish;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Tells other plug-ins whether a player is vanished in the running FireVanish.
 */
public class HyperVanishAPI {

    private FireVanish plugin = JavaPlugin.getPlugin(FireVanish.class);

    public boolean isVanished(Player player) {
        return isVanished(player.getUniqueId());
    }

    public boolean isVanished(UUID uuid) {
        return plugin.isVanished(uuid);
    }

}
