/* Stand-in for Bukkit's Event (Minecraft 1.12): the base of everything the plugin manager delivers. */
package org.bukkit.event;

public abstract class Event {
}
