/*
 * Holds the permission node strings that the vanish plugin checks. The interact nodes give
 * canInteract its defaults when a player has no grant list, and the remaining nodes gate commands,
 * visibility, flight, particles and chat.
 */
package com.elletro.firevanish;

public class Perms {
    public static final String VANISH_COMMAND = "firevanish.command.vanish";
    public static final String VANISH_COMMAND_OTHERS = "firevanish.command.vanish.others";
    /**
     * Protects its holder from being toggled by other players through /vanish <name>.
     */
    public static final String VANISH_COMMAND_OTHERS_PREVENT = "firevanish.command.vanish.others.prevent";
    public static final String VANISH_FLY = "firevanish.fly";
    /**
     * Holders see vanished players: setVanished, onEnable and onPlayerJoin skip hiding from them.
     */
    public static final String VANISH_VIEW_OTHER = "firevanish.view.others";
    public static final String VANISH_VIEW_STATUS = "firevanish.view.status";
    public static final String VANISH_PARTICLE = "firevanish.effect.particle";
    public static final String VANISH_INTERACT_INVENTORY = "firevanish.interact.inventory";
    public static final String VANISH_INTERACT_ITEM = "firevanish.interact.item";
    public static final String VANISH_INTERACT_BLOCK = "firevanish.interact.block";
    public static final String VANISH_INTERACT_ENTITY = "firevanish.interact.entity";
    public static final String VANISH_CHAT_OVERRIDE = "firevanish.chat.override";
    /**
     * Backs ITEM_USE, which gates filling and emptying buckets.
     */
    public static final String VANISH_INTERACT_ITEM_USE = "firevanish.interact.bucket.use";
}
