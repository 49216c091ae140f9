/*
 * Holds a player's permissions, hidden players, game mode, flight, effects and action-bar text in
 * plain fields.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_12_R1.EntityPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Stand-in for a player on the server: the permissions given at join, what the player sees and
 * the state that FireVanish changes.
 */
public class Player extends Entity {

    private final UUID uniqueId;
    private final Set<String> permissions;
    private final Set<UUID> hidden = new HashSet<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityPlayer handle = new EntityPlayer(this);
    private final Location location = new Location(0.5, 64, 0.5);
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private volatile String actionBar = "";

    public Player(String name, String... permissions) {
        super(name);
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.permissions = new HashSet<>(Arrays.asList(permissions));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean hasPermission(String permission) {
        // Only names given at construction count; Bukkit also applies operator status and
        // permission defaults.
        return permissions.contains(permission);
    }

    public void hidePlayer(Player player) {
        hidePlayer(null, player);
    }

    /**
     * As on a server, a player is never hidden from itself.
     */
    public void hidePlayer(JavaPlugin plugin, Player player) {
        if (!player.getUniqueId().equals(uniqueId)) {
            hidden.add(player.getUniqueId());
        }
    }

    public void showPlayer(JavaPlugin plugin, Player player) {
        // One call unhides whatever plugin hid; Bukkit keeps hiding until every hiding plugin
        // shows.
        hidden.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffectType> getActivePotionEffectTypes() {
        return effects.keySet();
    }

    public void sendActionBar(String text) {
        actionBar = text;
    }

    public String getActionBar() {
        return actionBar;
    }

    public Location getLocation() {
        return location;
    }

    public EntityPlayer getHandle() {
        return handle;
    }
}
