/*
 * Turns an item into one Base64 token and back. getString writes the numeric id, amount and data
 * value as a JSON object, adding display name and lore only when the item has them. getItemStack
 * rebuilds an item from those same keys. The Base64 alphabet has no comma, so tokens can be joined
 * into a comma-separated stock list. No other item metadata is kept.
 */
package com.telsazo.GlobeMall.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The text form of an item kept in MySQL: its id, amount, data, display name and lore as JSON, in Base64, so it
 * holds no comma.
 */
public class ItemUtil {
	public static final ItemUtil DEFAULT = new ItemUtil();
	private static final Gson GSON = new Gson();

	/**
	 * The name or lore key is left out when absent, so getItemStack then skips setting that part.
	 */
	public String getString(ItemStack stack) {
		JsonObject json = new JsonObject();
		json.addProperty("id", stack.getTypeId());
		json.addProperty("amount", stack.getAmount());
		json.addProperty("data", stack.getDurability());
		ItemMeta meta = stack.getItemMeta();
		if (meta.hasDisplayName()) {
			json.addProperty("name", meta.getDisplayName());
		}
		if (meta.hasLore()) {
			json.add("lore", GSON.toJsonTree(meta.getLore()));
		}
		return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	public ItemStack getItemStack(String text) {
		// The id, amount and data keys must be present: for a missing key get returns null and the
		// getAs call throws.
		JsonObject json = GSON.fromJson(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8), JsonObject.class);
		ItemStack stack = new ItemStack(Material.getMaterial(json.get("id").getAsInt()), json.get("amount").getAsInt(),
				json.get("data").getAsShort());
		ItemMeta meta = stack.getItemMeta();
		if (json.has("name")) {
			meta.setDisplayName(json.get("name").getAsString());
		}
		if (json.has("lore")) {
			// Gson reads the JSON array back as a raw List of strings, which is why the method
			// suppresses the unchecked warning.
			meta.setLore(GSON.fromJson(json.get("lore"), List.class));
		}
		stack.setItemMeta(meta);
		return stack;
	}
}
