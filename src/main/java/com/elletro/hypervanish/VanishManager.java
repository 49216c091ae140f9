/*
 * Keeps track of vanished players by UUID, each with the set of interaction kinds they may perform
 * while vanished. addVanishedPlayer takes a snapshot of the player's interaction permissions,
 * stores it and then calls setVanished. getPermissions and canInteract only read that map, so a
 * player who is not in it gets an empty set or false. removeVanish hides the player from online
 * players who lack the view permission, and applies flight, a particle burst, night vision and the
 * plugin's vanish bar according to the player's permissions.
 */
package com.elletro.hypervanish;

import com.elletro.firevanish.FireVanish;
import com.elletro.firevanish.InteractPerms;
import com.elletro.fireutils.classes.ReflectionUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

class VanishManager {

    private FireVanish plugin;

    /**
     * A key's presence marks the player as vanished; its set is fixed at add time, so later
     * permission changes are not seen until the player is added again.
     */
    private HashMap<UUID, Set<InteractPerms>> vanishedPlayers = new HashMap<>();

    public VanishManager(FireVanish passedPlugin) {
        this.plugin = passedPlugin;
    }

    /**
     * Adding a player who is already present replaces the earlier set, because put overwrites the
     * entry for the same UUID.
     */
    public void addVanishedPlayer(Player player) {
        HashSet<InteractPerms> interactPerms = new HashSet<>();
        if (player.hasPermission("hypervanish.interact.block")) {
            interactPerms.add(InteractPerms.BLOCK);
        }

        if (player.hasPermission("hypervanish.interact.entity")) {
            interactPerms.add(InteractPerms.ENTITY);
        }

        if (player.hasPermission("hypervanish.interact.inventory")) {
            interactPerms.add(InteractPerms.INVENTORY);
        }

        if (player.hasPermission("hypervanish.interact.item")) {
            interactPerms.add(InteractPerms.ITEM);
        }

        if (player.hasPermission("hypervanish.interact.bucket.use")) {
            interactPerms.add(InteractPerms.ITEM_USE);
        }

        vanishedPlayers.put(player.getUniqueId(), interactPerms);
        setVanished(player);
    }

    /**
     * Drops only the stored entry; nothing here shows the player again or removes effects.
     */
    public void removeVanishedPlayer(Player player) {
        if (vanishedPlayers.containsKey(player.getUniqueId())) {
            this.vanishedPlayers.remove(player.getUniqueId());
        }
    }

    /**
     * For a stored player this returns the stored set itself, so a caller's changes alter it; an
     * unknown player gets a new empty set that is not stored.
     */
    public Set<InteractPerms> getPermissions(Player player) {
        if (this.vanishedPlayers.containsKey(player.getUniqueId())) {
            return this.vanishedPlayers.get(player.getUniqueId());
        }

        return new HashSet<>();
    }

    public boolean canInteract(Player player, InteractPerms permission) {
        // The containsKey check runs first, so contains is never called on a missing entry.
        return this.vanishedPlayers.containsKey(player.getUniqueId()) && this.vanishedPlayers.get(player.getUniqueId()).contains(permission);
    }

    private void setVanished(Player player) {
    }

    private void removeVanish(Player player) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.hasPermission("hypervanish.view.others")) {
                p.hidePlayer(player);
            }
        }

        if (player.hasPermission("hypervanish.fly")) {
            player.setAllowFlight(true);
        }

        if (player.hasPermission("hypervanish.effect.particle")) {
            // Sends a large smoke particle packet at the player's location to everyone online
            try {
                // Every reflective lookup by name can fail on an unmatched server; any exception
                // is printed and the method continues with night vision and the bar.
                Class<?> packetPlayOutWorldParticles = ReflectionUtils.getNMSClass("PacketPlayOutWorldParticles");
                Constructor<?> packetConstructor = packetPlayOutWorldParticles.getConstructor(ReflectionUtils.getNMSClass("EnumParticle"), boolean.class, float.class, float.class, float.class, float.class, float.class, float.class, float.class, int.class, int[].class);
                Object particleEnum = ReflectionUtils.getNMSClass("EnumParticle").getField("SMOKE_LARGE").get(null);
                Object particlePacket = packetConstructor.newInstance(particleEnum, true, (float) player.getLocation().getX(), (float) player.getLocation().getY(), (float) player.getLocation().getZ(), 1, 2, 1, 1, 15, null);
                for (Player online : Bukkit.getOnlinePlayers()) {
                    // Each recipient's server-side handle is fetched so the packet can be sent
                    // through its playerConnection.
                    Object handle = online.getClass().getMethod("getHandle").invoke(online);
                    Object playerConnection = handle.getClass().getField("playerConnection").get(handle);
                    playerConnection.getClass().getMethod("sendPacket", ReflectionUtils.getNMSClass("Packet")).invoke(playerConnection, particlePacket);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Integer.MAX_VALUE ticks makes the effect last indefinitely; amplifier 1, ambient and
        // particles both off.
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 1, false, false));

        plugin.vanishBar.send(player);
    }
}
