/* Stand-in for Citizens' CitizensAPI: the registry of the NPCs spawned from the stand-in console. */
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.Bukkit;

public final class CitizensAPI {
    private CitizensAPI() {
    }

    public static NPCRegistry getNPCRegistry() {
        return Bukkit.getServer().npcs;
    }
}
