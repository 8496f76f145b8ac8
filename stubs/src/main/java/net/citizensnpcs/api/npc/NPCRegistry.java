/* Stand-in for Citizens' NPCRegistry: the spawned NPCs, found by their entity or their name. */
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class NPCRegistry {
    private final List<NPC> npcs = new ArrayList<>();

    public NPC createNPC(String name) {
        NPC npc = new NPC(name);
        npcs.add(npc);
        return npc;
    }

    public boolean isNPC(Entity entity) {
        return getNPC(entity) != null;
    }

    public NPC getNPC(Entity entity) {
        for (NPC npc : npcs) {
            if (npc.getEntity() == entity) return npc;
        }
        return null;
    }

    public NPC getByName(String name) {
        for (NPC npc : npcs) {
            if (npc.getName().equalsIgnoreCase(name)) return npc;
        }
        return null;
    }
}
