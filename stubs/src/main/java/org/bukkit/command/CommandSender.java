/* Stand-in for Bukkit's CommandSender (Minecraft 1.12): a player or the console. */
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);

    boolean isOp();
}
