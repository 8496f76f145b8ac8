/* Stand-in for Bukkit's Entity (Minecraft 1.12): something in the world with a name, such as a player or a Citizens NPC. */
package org.bukkit.entity;

public class Entity {
    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
