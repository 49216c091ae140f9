package net.minecraft.server.v1_12_R1;

/**
 * Stand-in for the Minecraft 1.12 server's particle packet: which particle, and where.
 */
public class PacketPlayOutWorldParticles extends Packet {

    private final EnumParticle particle;
    private final float x;
    private final float y;
    private final float z;

    /**
     * Keeps only particle and position; the server's packet keeps every argument.
     */
    public PacketPlayOutWorldParticles(EnumParticle particle, boolean longDistance, float x, float y, float z,
            float offsetX, float offsetY, float offsetZ, float speed, int count, int... data) {
        this.particle = particle;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "particle " + particle + " at " + x + " " + y + " " + z;
    }
}
