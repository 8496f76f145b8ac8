/* Stand-in for Bukkit's Material (Minecraft 1.12): the item types the plug-in and its tests use, with their 1.12 numeric ids. */
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), DIRT(3), BEDROCK(7), WOOL(35), CHEST(54), TRAPPED_CHEST(146),
    DIAMOND(264), GOLD_INGOT(266), DIAMOND_SWORD(276), WATCH(347), EMERALD(388);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Material getMaterial(int id) {
        for (Material m : values()) {
            if (m.id == id) return m;
        }
        return null;
    }
}
