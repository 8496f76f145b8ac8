package com.telsazo.GlobeMall.Config;

import java.util.List;
import java.util.Map;

/**
 * Configuration values held in public fields; the constructor publishes the newest instance
 * through I.
 */
public class Settings {
    public static Settings I;
    public String MySQL_IP;
    public String MySQL_port;
    public String MySQL_database;
    public String MySQL_user;
    public String MySQL_password;
    public String Mall_Table;
    public String Inv_Table;
    public String Log_Table;
    /**
     * Age limit in days; MallData.reList turns it into milliseconds.
     */
    public int Expire_Day;
    public String NPC_Name;
    public int Max_Price;
    public boolean Enable_Coupons;
    public int Tax;
    public int Per_Player_Max_Ware;
    public List<Integer> Black_List;
    public Map<String,Integer> taxSettings;
    public Map<String,Integer> maxCountSettings;
    public Settings(){
        I = this;
    }
}
