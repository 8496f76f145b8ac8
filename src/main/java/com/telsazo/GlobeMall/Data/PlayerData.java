package com.telsazo.GlobeMall.Data;

import com.telsazo.GlobeMall.Data.MallData.Type;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.bukkit.inventory.ItemStack;

/**
 * The chest mall page a player views, and every player's mall stock.
 */
@Data
@AllArgsConstructor
public class PlayerData {
    /**
     * Player name to the page and type of the chest mall that player last opened, with its list.
     */
    public static Map<String, PlayerData> pMap = new HashMap<>();
    /**
     * Player name to the items in that player's mall stock.
     */
    public static Map<String, List<ItemStack>> invMap = new HashMap<>();
    /**
     * The field order sets the order of the all-args constructor. delMallData reopens the chest
     * mall at this type and page.
     */
    private Type type;
    private int page;
    private List<MallData> list;
}
