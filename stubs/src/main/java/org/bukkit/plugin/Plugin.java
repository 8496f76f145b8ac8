/* Stand-in for Bukkit's Plugin (Minecraft 1.12). */
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
