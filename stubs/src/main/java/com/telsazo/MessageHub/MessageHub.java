/*
 * Stand-in for the maker's MessageHub plug-in: carries JSON between plug-ins and each player's client mod on
 * subchannels, and backs the client's custom inventories with server-side windows whose buttons and closing fire
 * MessageHub's events.
 */
package com.telsazo.MessageHub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telsazo.MessageHub.Event.CustomInventoryButtonClickEvent;
import com.telsazo.MessageHub.Event.CustomInventoryCloseEvent;
import com.telsazo.MessageHub.Message.AbstractClientMessageHandler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MessageHub implements Listener {
    private static final Map<String, AbstractClientMessageHandler> handlers = new HashMap<>();
    private static final Map<Inventory, Integer> customInventories = new WeakHashMap<>();

    public static void register(AbstractClientMessageHandler handler) {
        handlers.put(handler.getSubChannel(), handler);
    }

    /** A message from the player's client on a subchannel reaches the handler registered for it. */
    public static void receive(Player player, String subChannel, String json) {
        AbstractClientMessageHandler handler = handlers.get(subChannel);
        if (handler == null) {
            player.receive("(no handler on subchannel " + subChannel + ")");
            return;
        }
        handler.handler(player, new Gson().fromJson(json, JsonObject.class));
    }

    /** Opens client inventory {@code id}: a server-side window whose slots the client shows; the client is told. */
    public static void openClientCustomInventory(Player player, int id, String title, JsonObject extendData, ItemStack[] items) {
        Inventory inv = Bukkit.createInventory(null, 9, title);
        for (int i = 0; items != null && i < items.length && i < 9; i++) {
            inv.setItem(i, items[i]);
        }
        customInventories.put(inv, id);
        player.openInventory(inv);
        JsonObject open = new JsonObject();
        open.addProperty("id", id);
        open.addProperty("title", title);
        open.add("extendData", extendData);
        JsonObject message = new JsonObject();
        message.add("openCustomInventory", open);
        player.receive("client MessageHub " + message);
    }

    /** The player's client pressed a button of the custom inventory it shows. */
    public static void pressButton(Player player, int buttonId, String extendData) {
        Inventory top = player.getOpenInventory().getTopInventory();
        Integer id = customInventories.get(top);
        if (id == null) {
            player.receive("(no client inventory open)");
            return;
        }
        JsonObject extend = new Gson().fromJson(extendData, JsonObject.class);
        Bukkit.getPluginManager().callEvent(new CustomInventoryButtonClickEvent(id, player, buttonId, top, extend));
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        Integer id = customInventories.get(e.getInventory());
        if (id != null) {
            Bukkit.getPluginManager().callEvent(new CustomInventoryCloseEvent(id, e, e.getPlayer()));
        }
    }

    public static JsonObject itemStackToJson(ItemStack item) {
        JsonObject json = new JsonObject();
        json.addProperty("material", item.getType().toString());
        json.addProperty("amount", item.getAmount());
        json.addProperty("data", item.getDurability());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) json.addProperty("name", meta.getDisplayName());
        List<String> lore = meta == null ? null : meta.getLore();
        if (lore != null) json.add("lore", new Gson().toJsonTree(lore));
        return json;
    }
}
