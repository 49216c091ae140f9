package com.elletro.fireutils.classes;

import org.bukkit.ChatColor;

/**
 * Replacement for FireUtils' Utils, written from its callers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Turns &amp; colour codes into § codes.
     */
    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Whether args[index] is one of the options, ignoring case.
     */
    public static boolean checkArguments(String[] args, int index, String[] options) {
        for (String option : options) {
            if (option.equalsIgnoreCase(args[index])) {
                return true;
            }
        }
        return false;
    }
}
