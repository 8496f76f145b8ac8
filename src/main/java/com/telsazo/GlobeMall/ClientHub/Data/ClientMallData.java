/*
 * Builds the page of market listings a client is shown and the JSON for each entry. getMallData
 * takes the listings of one trade type from MallData.dataList, reverses their order and applies
 * keyword and coin filters. It then skips earlier pages and copies up to 40 entries into
 * ClientMallData objects, and it records the matching MallData objects per player in displayMap in
 * the same order. getPageCount gives the number of pages for a type, and toJson serializes one
 * entry.
 */
package com.telsazo.GlobeMall.ClientHub.Data;

import com.google.gson.JsonObject;
import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.MessageHub.MessageHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * 客户端显示类MallData
 */
@Data
public class ClientMallData {

    /**
     * 缓存显示的MallData集合 key为name
     */
    public static Map<String, List<MallData>> displayMap=new HashMap<>();

    //  每页显示物品数量
    private static int slotNum=40;

    //  物品信息
    private ItemStack item;

    //  价格
    private double price;

    //  交易币种
    private MallData.Coin coin;

    //  上架时间
    private long time;

    //  拥有者
    private String owner;


    /**
     * Stores the five values as given; there is no trade type field because a page only ever holds
     * one type.
     */
    public ClientMallData(ItemStack item, double price, MallData.Coin coin, long time, String owner) {
        this.item = item;
        this.price = price;
        this.coin = coin;
        this.time = time;
        this.owner = owner;
    }



    /**
     * 转化为Json
     */
    public JsonObject toJson(){

        // Keys are item, price, coin, time and owner. The item goes through
        // MessageHub.itemStackToJson, the coin is written as its toString text and the time as the
        // raw long.
        JsonObject job =new JsonObject();

        job.add("item", MessageHub.itemStackToJson(item));

        job.addProperty("price",price);

        job.addProperty("coin",coin.toString());

        job.addProperty("time",time);

        job.addProperty("owner",owner);

        return job;
    }


    /**
     * 获得需要的列表
     */
    public static List<ClientMallData> getMallData(Player p, int index, MallData.Type type, List<String> names,/*币种过滤 0为所有 1跳过点卷物品 2跳过游戏币物品*/int cType){

        //  第i页的数据
        List<MallData> list=new ArrayList<>();

        //  遍历全局数据
        for(MallData md:MallData.dataList){

            //  判断其类型 是否需要
            if(md.getType()==type){
                // dataList is kept in insertion order here; the reverse below puts the newest
                // listings first.
                list.add(md);
            }

        }

        //  判断够不够
        if(index*slotNum>=list.size())
            return null;

        //  翻转
        Collections.reverse(list);

        //  开始内容 参照需要从大往下边
        List<ClientMallData> result=new ArrayList<>();

        // count is the number of entries put on this page and caps it at slotNum (40). The null
        // return above compares index*40 with all listings of the type before any keyword or coin
        // filter, so a page past that many gives null, while a page emptied by the filters gives
        // an empty list.
        int count=0;

        //  显示的已&该玩家的数据
        List<MallData> dList=new ArrayList<>();

        // The page offset counts matching entries only: the first index*40 matches belong to the
        // earlier pages and are skipped, so no page repeats another's results.
        int skip=index*slotNum;

        // The loop ends once 40 entries are taken or the reversed list runs out, so skipping and
        // filling both follow the reversed order.
        for(int i=0;i<list.size()&&count<slotNum;i++){

            //  取出MallData
            MallData md=list.get(i);

            //  判断是否有名字 如果有,则进行匹配 只要物品名或者关键词或者玩家名有关键词就行
            if(names!=null){

                ItemStack item=md.getItem();

                //  判断是否有该词
                boolean hasName=false;

                // An entry passes when any keyword appears in the display name (case-sensitive),
                // in the material name or a lore line (both case-insensitive), or equals the owner
                // name ignoring case. For example, the keyword "sword" matches DIAMOND_SWORD.
                for(String s:names){

                    //  判断名字
                    if(item.hasItemMeta()&&item.getItemMeta().hasDisplayName()&&item.getItemMeta().getDisplayName().contains(s)){

                        hasName=true;
                    }

                    //  判断类型
                    if(item.getType().toString().toLowerCase().contains(s.toLowerCase())){

                        hasName=true;
                    }

                    //  判断玩家名
                    if(md.getOwner().equalsIgnoreCase(s)){

                        hasName=true;
                    }

                }

                //  遍历Lore
                if(item.hasItemMeta()&&item.getItemMeta().hasLore()){

                    List<String> lore=item.getItemMeta().getLore();

                    for(String s:lore){

                        for(String s1:names){

                            if(s.toLowerCase().contains(s1.toLowerCase())){
                                hasName=true;
                            }
                        }
                    }
                }

                //  如果没有名字,则检测下个
                if(!hasName)
                    continue;

            }

            //  判断钱的类型
            if(cType>0){
                //  类型为1时,跳过点卷的物品
                if(cType==1&&md.getCoin()==MallData.Coin.Coupon)
                    continue;

                //  类型为2时,跳过游戏币的物品
                if(cType==2&&md.getCoin()==MallData.Coin.Money)
                    continue;
            }

            //  前几页已显示的物品
            if(skip>0){
                // Earlier pages are skipped only after the keyword and coin tests, and a cType
                // other than 1 or 2 lets both coins through. For example, index 1 with 50 matches
                // skips the first 40, and matches 41 to 50 fill the page.
                skip--;
                continue;
            }

            //  添加显示
            dList.add(md);

            //  材料
            ItemStack item=md.getItem();
            // Only the display fields are copied; the trade type is left out because every entry
            // has the requested type.
            double price=md.getPrice();
            MallData.Coin coin=md.getCoin();
            long time=md.getTime();
            String owner=md.getOwner();

            //  保存
            result.add(new ClientMallData(item,price,coin,time,owner));

            count++;
        }

        //  保存
        displayMap.put(p.getName(),dList);


        // result and the player's displayMap entry are filled in the same step, so position i in
        // one matches position i in the other. The null return above leaves the player's previous
        // entry untouched.
        return result;
    }

    /**
     * 获得某个类型的页数
     */
    public static int getPageCount(MallData.Type type){

        //  第i页的数据
        List<MallData> list=new ArrayList<>();

        //  遍历全局数据
        for(MallData md:MallData.dataList){

            //  判断其类型 是否需要
            if(md.getType()==type){
                list.add(md);
            }

        }

        // Ceiling division by 40: 81 listings give 2 full pages plus 1 partial page, so 3, and no
        // listings give 0. No keyword or coin filter is applied here.
        int all=list.size()/slotNum;

        if(list.size()%slotNum>0){
            all++;
        }

        return all;

    }

    /*
        重写
     */
    @Override
    public boolean equals(Object o) {
        // Compares all five fields. Price uses Double.compare, so two NaN prices are equal, while
        // 0.0 and -0.0 differ.
        if (o == this) return true;
        if (!(o instanceof ClientMallData)) return false;
        final ClientMallData other = (ClientMallData) o;
        if (!other.canEqual(this)) return false;
        final Object this$item = this.getItem();
        final Object other$item = other.getItem();
        if (this$item == null ? other$item != null : !this$item.equals(other$item)) return false;
        if (Double.compare(this.getPrice(), other.getPrice()) != 0) return false;
        final Object this$coin = this.getCoin();
        final Object other$coin = other.getCoin();
        if (this$coin == null ? other$coin != null : !this$coin.equals(other$coin)) return false;
        if (this.getTime() != other.getTime()) return false;
        final Object this$owner = this.getOwner();
        final Object other$owner = other.getOwner();
        if (this$owner == null ? other$owner != null : !this$owner.equals(other$owner)) return false;
        return true;
    }

    /**
     * A subclass can override canEqual to refuse equality with a plain ClientMallData, which keeps
     * equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ClientMallData;
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields as equals with multiplier 59, folding each long into an int
        // by XOR of its high and low halves, so objects that are equal get equal hashes.
        final int PRIME = 59;
        int result = 1;
        final Object $item = this.getItem();
        result = result * PRIME + ($item == null ? 0 : $item.hashCode());
        final long $price = Double.doubleToLongBits(this.getPrice());
        result = result * PRIME + (int) ($price >>> 32 ^ $price);
        final Object $coin = this.getCoin();
        result = result * PRIME + ($coin == null ? 0 : $coin.hashCode());
        final long $time = this.getTime();
        result = result * PRIME + (int) ($time >>> 32 ^ $time);
        final Object $owner = this.getOwner();
        result = result * PRIME + ($owner == null ? 0 : $owner.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order, with the item shown through ItemStack's own
        // toString.
        return "ClientMallData(item=" + this.getItem() + ", price=" + this.getPrice() + ", coin=" + this.getCoin() + ", time=" + this.getTime() + ", owner=" + this.getOwner() + ")";
    }
}
