package net.minecraft.server.v1_12_R1;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Minecraft 1.12 server's connection to a player: each packet sent is printed as
 * "[name] packet".
 */
public class PlayerConnection {

    private final Player player;

    public PlayerConnection(Player player) {
        this.player = player;
    }

    public void sendPacket(Packet packet) {
        System.out.println("[" + player.getName() + "] " + packet);
    }
}
