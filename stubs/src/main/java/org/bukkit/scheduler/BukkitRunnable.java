package org.bukkit.scheduler;

import java.util.TimerTask;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's BukkitRunnable: a task on the server's scheduler thread, 50 ms a tick.
 */
public abstract class BukkitRunnable implements Runnable {

    /**
     * Runs the task after delay ticks, then every period ticks. A run that throws is printed and
     * the task keeps its schedule, as on a server.
     */
    public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().getScheduler().scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    BukkitRunnable.this.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, delay * 50, period * 50);
    }
}
