/*
 * Reads the price a player types in chat while they have a listing session in OnCommands.tempMap.
 * The held item is checked against the blacklist and for bind lore, the price must be digits
 * within 1..Max_Price, and the player's listing count must stay below a permission-based cap. On
 * success a new MallData is built from the session's type and coin, and the preview is opened on
 * the main thread. Static helpers give the localized labels for type and coin.
 */
package com.telsazo.GlobeMall.Listeners;

import com.telsazo.GlobeMall.Commands.OnCommands;
import com.telsazo.GlobeMall.Config.Settings;
import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.GlobeMall.Data.MallData.Coin;
import com.telsazo.GlobeMall.Data.MallData.Type;
import com.telsazo.GlobeMall.GUI.PreviewGUI;
import com.telsazo.GlobeMall.LMMain;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class OnPlayerChat implements Listener{

	/**
	 * 玩家在聊天频道输入价格的时候
	 * 
	 * @param e
	 */
	@EventHandler
	public void chat(AsyncPlayerChatEvent e) {

		Player p = e.getPlayer();
		// Players without a session are ignored, so their chat passes through untouched.
		if (!OnCommands.tempMap.containsKey(p.getName()))
			return;

		// 上架中输入的价格不广播给其他玩家
		if (isNumeric(e.getMessage()))
			e.setCancelled(true);

		// Type and coin come from the session entry; the message supplies only the price.
		MallData md = OnCommands.tempMap.get(p.getName());
		Type type = md.getType();
		Coin coin = md.getCoin();

		// 如果手上不为空气
		if (p.getItemInHand() != null && p.getItemInHand().getType() != Material.AIR) {

			// The listing holds a copy taken now, not the stack in the player's hand.
			ItemStack item = p.getItemInHand().clone();

			// 如果是禁止交易的物品
			if (Settings.I.Black_List.contains(item.getTypeId())) {
				p.sendMessage("§c[系统]§a禁止交易此物品!");
				return;
			}

			// 如果物品是绑定物品
			if (isBind(item)) {
				p.sendMessage("§c[系统]§a禁止交易绑定物品!");
				return;
			}

			String raw = e.getMessage();

			// Only non-numeric input ends the session; the blacklist, bind, price-range and cap
			// returns keep the entry so the player can type again.
			if (!isNumeric(raw)) {
				p.sendMessage("§c[系统]§a请输入价格,价格必须为整数数字");
				OnCommands.tempMap.remove(p.getName());
				p.sendMessage("§c[系统]§a上架结束");
				return;
			}
			
			// isNumeric admits digits only, so this is a whole number, e.g. "150" gives 150.0.
			double price = Double.parseDouble(raw);

			// 如果输入的价格小于1,或者大于最高价格
			if (price < 1 || price > Settings.I.Max_Price) {
				p.sendMessage("§c[系统]§a价格不能小于0或大于" + Settings.I.Max_Price);
				return;
			}
			
			//玩家已经上架的物品数量
			int count = 0;
			// Counts listings of both types, matching the owner name case-insensitively.
			for (MallData mmd : MallData.dataList) {
				if (mmd.getOwner().equalsIgnoreCase(p.getName())) {
					count++;
				}
			}

			//根据权限赋予上架物品数量
			int max = Settings.I.Per_Player_Max_Ware;
			// Each matching permission overwrites max, so the last match in the map's iteration
			// order wins, not the largest value.
			for(Map.Entry<String,Integer> entry : Settings.I.maxCountSettings.entrySet()){
				if(p.hasPermission(entry.getKey())){
					max = entry.getValue();
				}	
			}
			// With max 5 and five listings already up, the sixth is refused.
			if (count >= max) {
				p.sendMessage("§c[系统]§a已经达到了最大的上架物品数量§c§l" + max+"§a个");
				return;
			}

			//创建物品的数据对象
			MallData newData = new MallData(item, price, coin, type, System.currentTimeMillis(), p.getName());
			
			//打开交易的预览界面: 聊天事件是异步的,界面交给服务器主线程打开
			Bukkit.getScheduler().runTask(LMMain.instance, new Runnable() {
				@Override
				public void run() {
					PreviewGUI.create(p, newData);
				}
			});
			return;
		} else
			p.sendMessage("§c[系统]§a不允许买卖空气");

	}

	/**
	 * 检测是不是绑定物品,通过在lore里面查找"绑定"的字眼;
	 * 
	 * @param item
	 * @return
	 */
	private boolean isBind(ItemStack item) {

		//如果物品没有显示名称,或描述
		if (!item.hasItemMeta())
			return false;
		
		//尝试获取描述
		ItemMeta meta = item.getItemMeta();
		if (!meta.hasLore())
			return false;

		//描述对象
		List<String> lore = meta.getLore();
		//遍历描述搜索是否含有绑定的字眼,有则接受绑定
		for (String s : lore) {
			if (s.contains("绑定"))
				return true;
		}
		return false;
	}

	/**
	 * 检测字符串是不是数字
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {

		//匹配表达式,0-9的数字
		Pattern pattern = Pattern.compile("[0-9]*");
		//正则表达式验证
		Matcher isNum = pattern.matcher(str);
		// matches() needs the whole string to be digits, so "12.5", "-3" and " 7" are rejected.
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 得到本地化的交易类型信息
	 * 
	 * @param type
	 * @return
	 */
	public static String getTypeMsg(Type type){
		String typeMsg;
		// Any type other than Buy gets the sell label.
		if (type == Type.Buy) {
			typeMsg = "收购";
		} else
			typeMsg = "出售";
		return typeMsg;
	}
	
	/**
	 * 得到本地化的货币类型信息
	 * 
	 * @param coin
	 * @return
	 */
	public static String getCoinMsg(Coin coin){
		String coinMsg;
		// Any coin other than Coupon gets the game-currency label.
		if (coin == Coin.Coupon) {
			coinMsg = "点券";
		} else
			coinMsg = "游戏币";
		return coinMsg;
	}
}
