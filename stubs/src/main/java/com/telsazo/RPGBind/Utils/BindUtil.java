/* Stand-in for the maker's RPGBind plug-in: an item is bound to a player by a lore line "Bound: <name>". */
package com.telsazo.RPGBind.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class BindUtil {
    public static final String PREFIX = "Bound: ";

    private BindUtil() {
    }

    /** Who the item is bound to, or null. */
    public static String getBinder(ItemStack item) {
        if (!item.hasItemMeta() || !item.getItemMeta().hasLore()) return null;
        for (String line : item.getItemMeta().getLore()) {
            if (line.startsWith(PREFIX)) return line.substring(PREFIX.length());
        }
        return null;
    }

    public static void bind(ItemStack item, String player) {
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        lore.add(PREFIX + player);
        meta.setLore(lore);
        item.setItemMeta(meta);
    }
}
