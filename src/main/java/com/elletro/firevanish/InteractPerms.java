/*
 * Kinds of action that canInteract checks, each settable per player.
 */
package com.elletro.firevanish;

public enum InteractPerms {
    INVENTORY, ITEM, ITEM_USE, BLOCK, ENTITY
}
