/* Stand-in for Bukkit's Listener (Minecraft 1.12): a class whose @EventHandler methods receive events. */
package org.bukkit.event;

public interface Listener {
}
