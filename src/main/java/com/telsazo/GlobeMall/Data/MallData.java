/*
 * Represents one mall listing with Lombok-generated accessors and constructors, and keeps all
 * listings in the static dataList. addData skips matches of an existing entry, and reList rebuilds
 * the list oldest first while retiring expired listings.
 */
package com.telsazo.GlobeMall.Data;

import com.telsazo.GlobeMall.Config.Settings;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.bukkit.inventory.ItemStack;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MallData {
    /**
     * Stores and returns clones, so later changes to the caller's stack do not alter the listing.
     */
    public void setItem(ItemStack item) {
        this.item = item.clone();
    }

    public ItemStack getItem() {
        return item.clone();
    }
    /**
     * A listing counts as a duplicate when its price, owner and time all equal an existing
     * entry's, and is then dropped without notice.
     */
    public static void addData(MallData md){
        for (MallData mds : dataList){
            if (md.getPrice() == mds.getPrice() &&
                    md.getOwner().equals(mds.getOwner()) &&
                    md.getTime() == mds.getTime()) return;
        }
        dataList.add(md);
    }
    public static List<MallData> dataList= new ArrayList<>();
    private ItemStack item;
    private double price;
    private Coin coin;
    private Type type;
    private long time;
    private String owner;
    // Sorts listings by time and drops expired ones; expired sell listings go back to the owner's inventory
    public static void reList(){
        List<MallData> newList = new ArrayList<>();
        for (MallData md : dataList) newList.add(md);
        dataList.clear();
        // Each pass picks the smallest remaining time, taking the first one on ties, so dataList
        // ends up ordered oldest first.
        while (newList.size() != 0){
            MallData add = null;
            for (MallData md: newList){
                if(add == null){
                    add = md;
                }else{
                    if (md.getTime() < add.getTime()) add = md;
                }
            }
            // The 24L makes the product long; with Expire_Day 7 the limit is 604,800,000 ms.
            // Expired Buy listings are dropped, while Sell items go to the owner's list in
            // PlayerData.invMap.
            if (System.currentTimeMillis() - add.getTime() > Settings.I.Expire_Day*24L*60*60*1000){
                if (add.getType() == Type.Sell){
                    List<ItemStack> inv;
                    if (PlayerData.invMap.containsKey(add.getOwner()))
                        inv = PlayerData.invMap.get(add.getOwner());
                    else inv = new ArrayList<>();
                    inv.add(add.getItem());
                    PlayerData.invMap.put(add.getOwner(),inv);
                }
            }else dataList.add(add);
            newList.remove(add);
        }
    }
    public enum Coin{
        Money,Coupon
    }
    public enum Type{
        Sell,Buy
    }
}
