package com.elletro.fireutils.actionbar;

import org.bukkit.entity.Player;

/**
 * Replacement for FireUtils' ActionBar, written from its callers: a text for players' action bars.
 */
public class ActionBar {

    private final String text;

    public ActionBar(String text) {
        this.text = text;
    }

    public void send(Player player) {
        player.sendActionBar(text);
    }
}
