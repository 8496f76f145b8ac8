/* Stand-in for Bukkit's PluginCommand (Minecraft 1.12): a command from plugin.yml and the executor the plug-in sets. */
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        // Null when no executor is set; Bukkit falls back to the owning plug-in.
        return executor;
    }
}
