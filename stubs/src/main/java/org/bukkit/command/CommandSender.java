package org.bukkit.command;

/**
 * Stand-in for Bukkit's CommandSender: the console, and the base of every entity. Each message
 * sent to it is printed as "[name] text".
 */
public class CommandSender {

    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
