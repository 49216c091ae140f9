package net.minecraft.server.v1_12_R1;

/**
 * Stand-in for the Minecraft 1.12 server's particles: those that FireVanish sends.
 */
public enum EnumParticle {
    SMOKE_LARGE, FLAME
}
