/* Stand-in for Citizens' NPC: a named NPC and the entity that stands for it in the world. */
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;

public class NPC {
    private final Entity entity;

    public NPC(String name) {
        entity = new Entity(name);
    }

    public String getName() {
        return entity.getName();
    }

    public Entity getEntity() {
        return entity;
    }
}
