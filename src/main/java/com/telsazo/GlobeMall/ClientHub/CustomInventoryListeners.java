/*
 * Handles clicks and closes on the trading custom inventory with id 10. Button 10 checks the item
 * in slot 0 and the price, coin and trade type sent with the click, then registers a new MallData
 * listing. Button 11 shows the player's stored items from PlayerData.invMap in a new 54-slot chest
 * view. The close handler and the listing path share slot 0: a Sell listing empties it, so only an
 * item still left there, such as a Buy listing's item or one never listed, goes back to the player
 * on close.
 */
package com.telsazo.GlobeMall.ClientHub;

import com.google.gson.JsonObject;
import com.telsazo.GlobeMall.Config.Settings;
import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.GlobeMall.Data.PlayerData;
import com.telsazo.GlobeMall.LMMain;
import com.telsazo.GlobeMall.Listeners.OnPlayerChat;
import com.telsazo.MessageHub.Event.CustomInventoryButtonClickEvent;
import com.telsazo.MessageHub.Event.CustomInventoryCloseEvent;
import com.telsazo.RPGBind.Utils.BindUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomInventoryListeners implements Listener {

    @EventHandler
    public void onClose(CustomInventoryCloseEvent e) {

        // Only inventory id 10 (the listing screen) keeps a goods slot; closing it hands slot 0
        // back to the player so an unlisted item is not lost with the window. What a full
        // inventory cannot take goes to the player's stock.
        if (e.getInventoryId() == 10) {

            // getItem returns null for an empty slot, so this check keeps null away from addItem;
            // a Sell listing has already emptied the slot, so that item is not handed back a
            // second time.
            if (e.getRawEvent().getInventory().getItem(0) != null) {
                // addItem returns the stacks it could not place, keyed by argument position, so
                // looping over the values reaches every leftover stack.
                for (ItemStack left : e.getPlayer().getInventory().addItem(e.getRawEvent().getInventory().getItem(0)).values()) {
                    ClientHandler.addOwnerInv(e.getPlayer().getName(), left);
                }
            }
        }

    }

    @EventHandler
    public void onButtonClick(CustomInventoryButtonClickEvent e) {


        if (e.getInventoryId() == 10) {


            Player p = e.getPlayer();

            //  上架
            if (e.getButtonId() == 10) {

                //  上架物品
                ItemStack item = e.getTopInventory().getItem(0);

                //  物品为空
                if (item == null || (item != null && item.getType() == Material.AIR)) {

                    // An empty slot can be reported as null or as AIR; either one stops the
                    // listing before any other check runs.
                    LMMain.clientHandler.tip(p, "请放入你要交易的货物!");
                    return;
                }

                // The clone gives the listing its own stack, so clearing or changing slot 0
                // afterwards does not alter the stored MallData item.
                item = item.clone();

                // Each code is tested only against 0: coinType 0 is Money and any other value is
                // Coupon, and tradeType 0 is Sell and any other value is Buy.
                JsonObject job = e.getExtendData();

                //  价格
                double price = job.get("price").getAsDouble();

                //  货币类型
                MallData.Coin coin = job.get("coinType").getAsInt() == 0 ? MallData.Coin.Money : MallData.Coin.Coupon;

                //  类型
                MallData.Type type = job.get("tradeType").getAsInt() == 0 ? MallData.Type.Sell : MallData.Type.Buy;

                //  判断是否是黑名单物品
                if (Settings.I.Black_List.contains(item.getTypeId())) {
                    // The black list holds numeric item type ids, so every variant of a blocked
                    // type is refused whatever its data value.
                    p.sendMessage("§c[系统]§a禁止交易此物品!");
                    return;
                }

                //  判断是否是绑定物品
                if (isBind(item)) {
                    p.sendMessage("§c[系统]§a禁止交易绑定物品!");
                    return;
                }

                // NaN must be tested on its own because every comparison with NaN is false, so it
                // would pass both bounds. The accepted range is 1 to Max_Price inclusive: 0.5 is
                // refused and exactly Max_Price is accepted.
                if (Double.isNaN(price) || price < 1 || price > Settings.I.Max_Price) {
                    p.sendMessage("§c[系统]§a价格不能小于0或大于" + Settings.I.Max_Price);
                    return;
                }

                //  判断数量
                int count = 0;
                // Counts this player's listings of both trade types, matching owner names without
                // regard to case.
                for (MallData mmd : MallData.dataList) {

                    if (mmd.getOwner().equalsIgnoreCase(p.getName())) {
                        count++;
                    }
                }
                int max = Settings.I.Per_Player_Max_Ware;

                //  遍历权限
                Iterator<Map.Entry<String, Integer>> it = Settings.I.maxCountSettings.entrySet().iterator();

                // Each permission the player holds overrides the default. When several match, the
                // value of the last one in the map's iteration order wins, whether it is larger or
                // smaller.
                while (it.hasNext()) {
                    Map.Entry<String, Integer> entry = it.next();
                    if (p.hasPermission(entry.getKey())) {
                        max = entry.getValue();
                    }
                }

                // With max 5 and five listings already stored, count >= max refuses the sixth.
                if (count >= max) {
                    p.sendMessage("§c[系统]§a已经达到了最大的上架物品数量§c§l" + max + "§a个");
                    return;
                }

                //  保存信息
                MallData newData = new MallData(item, price, coin, type, System.currentTimeMillis(), p.getName());

                // The listing is stored before slot 0 is touched. A Buy listing leaves the item in
                // the slot, and onClose later hands it back.
                MallData.addData(newData);


                //  如果是出售,则移除物品
                if (type == MallData.Type.Sell) {

                    //  清除物品
                    e.getTopInventory().setItem(0, null);

                }

                //  消息提醒
                LMMain.clientHandler.tip(p, "上架" + type + "物品成功");

                //  发出消息
                p.sendMessage("§c[系统]§a你已经成功的上架了一个商品§d§l" + newData.getItem().getType().toString() + "§a,交易类型为§c§l" + OnPlayerChat.getTypeMsg(newData.getType())
                        + "§a交易币种为§b§l" + OnPlayerChat.getCoinMsg(newData.getCoin()) + "§a价格为§e§l" + newData.getPrice() + "§a元");

                //  以输出形式记录
                LMMain.instance.getLogger().info("玩家" + p.getName() + "上架了一个物品" + newData.getItem().toString() + "类型" + newData.getType().toString() + "价格" + newData.getPrice() + newData.getCoin().toString());

            }

            //  存储查看
            if (e.getButtonId() == 11) {

                //  判断是否有商品
                if (!PlayerData.invMap.containsKey(p.getName())) {
                    p.sendMessage("§c[系统]§a你的库存空空如也");
                    return;
                }
                //  有则打开了
                else {

                   // The stored stacks are added to a new 54-slot inventory with a null holder,
                   // which carries none of the custom inventory ids checked above.
                   List<ItemStack> list= PlayerData.invMap.get(p.getName());


                   //   创建库存
                    Inventory inv=  Bukkit.createInventory(null,54,"§c全球商店库存管理");

                    //  添加物品
                    for(ItemStack item:list){

                        inv.addItem(item);
                    }

                    //  打开
                    p.openInventory(inv);

                }

            }
        }
    }

    /**
     * 判断是否是绑定物品
     */
    private boolean isBind(ItemStack item) {

        // When the RPGBind plugin is not enabled, an item counts as bound if any lore line
        // contains the text 绑定; an item with no meta or no lore is never bound.
        if (!Bukkit.getPluginManager().isPluginEnabled("RPGBind")) {

            if (!item.hasItemMeta())
                return false;

            ItemMeta meta = item.getItemMeta();

            if (!meta.hasLore())
                return false;

            List<String> lore = meta.getLore();

            for (String s : lore) {
                if (s.contains("绑定"))
                    return true;
            }

            return false;
        } else {

            //  如果绑定过
            if (BindUtil.getBinder(item) != null) {
                // With RPGBind enabled, only its recorded binder decides, and the lore text is not
                // checked on this path.
                return true;
            } else {
                return false;
            }

        }

    }

}
