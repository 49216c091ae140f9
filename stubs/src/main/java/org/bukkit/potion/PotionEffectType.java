package org.bukkit.potion;

/**
 * Stand-in for Bukkit's potion effect types: the one that FireVanish gives.
 */
public final class PotionEffectType {

    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("NIGHT_VISION");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
