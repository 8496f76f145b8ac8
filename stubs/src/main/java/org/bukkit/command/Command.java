/* Stand-in for Bukkit's Command (Minecraft 1.12): a command by name. */
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
