package net.minecraft.server.v1_12_R1;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Minecraft 1.12 server's player handle: only its connection.
 */
public class EntityPlayer {

    public final PlayerConnection playerConnection;

    public EntityPlayer(Player player) {
        this.playerConnection = new PlayerConnection(player);
    }
}
