/*
 * Handles the /gmall player command: console senders are turned away, unsupported argument counts
 * or subcommands get a usage banner, and the first argument selects open, add or ok. The add
 * branch parses a trade type and, when coupons are enabled, a currency, then stores a blank
 * pending MallData under the player's name in the static tempMap, which ok removes. Settings.I
 * must already be set, since the usage text and currency parsing read Enable_Coupons.
 */
package com.telsazo.GlobeMall.Commands;

import com.telsazo.GlobeMall.Config.Settings;
import com.telsazo.GlobeMall.Data.MallData;
import com.telsazo.GlobeMall.GUI.MallGUI;
import com.telsazo.GlobeMall.LMMain;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class OnCommands implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender,
                             Command commandInfo,
                             String s,
                             String[] params) {
        // Non-player senders such as the console only get a message on standard output, and every
        // path returns true, so Bukkit never prints the command's own usage text.
        boolean PlayerStatus = sender instanceof Player;
        int ParamCount = params.length;
        if (!PlayerStatus){
            System.out.println("只能以玩家身份执行.");
            return true;
        }
        Player p = (Player) sender;
        if (PlayerStatus){
            // Only one to three arguments go on to subcommand parsing; zero or four or more
            // arguments fall into the usage banner below.
            if (ParamCount == 1 || ParamCount == 2 || ParamCount == 3){

            }else{
                if (PlayerStatus) {
                    p.sendMessage("§8===================§b§l全球商店§8===================");
                    // The currency argument and its legend are shown only when coupons are enabled
                    // in the config.
                    if (Settings.I.Enable_Coupons){
                        p.sendMessage("§a/gmall add [交易类型] [交易币种]§8---------§c创建一个上架的物品,默认交易币种为游戏币");
                        p.sendMessage("§c交易类型：§abuy=收购、sell=出售 §c交易币种：§ayx=游戏币、dq=点券");
                    }else{
                        p.sendMessage("§a/gmall add [交易类型]§8---------§c创建一个上架的物品,默认交易币种为游戏币");
                    }
                    return true;
                }else{
                    System.out.println("只能以玩家身份执行.");
                    return true;
                }
            }
            // Any first argument other than add, ok or open, compared case-sensitively, gets the
            // same usage banner.
            if (!(params[0].equals("add")||
                params[0].equals("ok")||
                params[0].equals("open"))){
                if (PlayerStatus) {
                    p.sendMessage("§8===================§b§l全球商店§8===================");
                    if (Settings.I.Enable_Coupons){
                        p.sendMessage("§a/gmall add [交易类型] [交易币种]§8---------§c创建一个上架的物品,默认交易币种为游戏币");
                        p.sendMessage("§c交易类型：§abuy=收购、sell=出售 §c交易币种：§ayx=游戏币、dq=点券");
                    }else{
                        p.sendMessage("§a/gmall add [交易类型]§8---------§c创建一个上架的物品,默认交易币种为游戏币");
                    }
                    return true;
                }else{
                    System.out.println("只能以玩家身份执行.");
                    return true;
                }
            }
            if (params[0].equals("open")){
                // The length check stops a bare /gmall open from reading past the array; only the
                // exact word gui opens the MallGUI inventory of Sell listings, and anything else
                // calls LMMain.sendMall.
                if (params.length > 1 && params[1].equals("gui")){
                    p.openInventory(MallGUI.getMall(p, 0, MallData.Type.Sell));
                }else{
                    LMMain.sendMall(p);
                }
            }
            if (params[0].equals("add")){
                String type;
                if (params.length < 2){
                    if (Settings.I.Enable_Coupons){
                        p.sendMessage("§a/gmall add [交易类型] [交易币种]§8---------§c创建一个上架的物品,默认交易币种为游戏币");
                        p.sendMessage("§c交易类型：§abuy=收购、sell=出售 §c交易币种：§ayx=游戏币、dq=点券");
                    }else{
                        p.sendMessage("§a/gmall add [交易类型]§8---------§c创建一个上架的物品,默认交易币种为游戏币");
                    }
                    return true;
                }else{
                    type = params[1];
                    // The type is matched ignoring case and normalized, so BUY or Buy becomes buy;
                    // any other word aborts.
                    if (type.equalsIgnoreCase("buy")){
                        type = "buy";
                    }else if(type.equalsIgnoreCase("sell")){
                        type = "sell";
                    }else{
                        p.sendMessage("§c交易类型只允许为 §abuy§c=收购， §asell§c=出售");
                        return true;
                    }
                }
                String coin;
                // With coupons disabled any third argument is ignored, so /gmall add sell dq still
                // gives yx, which is Money.
                if (Settings.I.Enable_Coupons){
                    if (params.length < 3){
                        coin = "yx";
                    }else{
                        coin = params[2];
                        if (coin.equalsIgnoreCase("yx")){
                            coin = "yx";
                        }else if(coin.equalsIgnoreCase("dq")){
                            coin = "dq";
                        }else{
                            p.sendMessage("§c交易币种只允许为 §ayx§c=游戏币， §adq§c=点券");
                            return true;
                        }
                    }
                }else{
                    coin = "yx";
                }
                // buy maps to Buy and everything else to Sell; yx maps to Money and everything
                // else to Coupon.
                MallData.Type t = type.equals("buy")?
                        MallData.Type.Buy: MallData.Type.Sell;
                MallData.Coin c = coin.equals("yx")?
                        MallData.Coin.Money:MallData.Coin.Coupon;
                // Only coin and type carry meaning here: item and owner are null, and price and
                // time are 0.
                MallData data = new MallData(null,0,c,t,0,null);
                // Keyed by player name, so running add again replaces that player's earlier
                // pending entry.
                tempMap.put(p.getName(),data);
                p.sendMessage("§c[系统]§a你已经设置了交易类型和交易币种了,接来下你可以手持任意物品直接在聊天栏输入单价来添加货物,输入/gmall ok可以结束上架");
            }
            if (params[0].equals("ok")){
                // The confirmation is sent whether or not a pending entry existed.
                if (tempMap.containsKey(p.getName())){
                    tempMap.remove(p.getName());
                }

                    p.sendMessage("§c[系统]§a你已经完成对全球商店的物品上架");

            }
        }
        return true;
    }
    /**
     * Static, so pending add sessions are shared by all executor instances and stay until ok
     * removes them.
     */
    public static Map<String,MallData> tempMap = new HashMap<>();
}
