/*
 * The stand-in server's console, and its start: each line acts for a player, a player's client mod, or the server.
 * Usage: java -jar standin-server-1.0-server.jar <plug-in jar>   (lines on standard input; "stop" or the end ends it)
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.telsazo.Coupons.API.CouponAPI;
import com.telsazo.MessageHub.MessageHub;
import com.telsazo.RPGBind.Utils.BindUtil;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import net.milkbowl.vault.economy.Economy;

public class Console {
    public static final String HELP = String.join("\n",
            "join <player> [op]                        a player joins, optionally as OP",
            "give <player> <material> [amount] [data] [name] [lore]   put an item in the player's inventory",
            "hold <player> <slot>                      pick the held hotbar slot (0-8)",
            "money <player> <amount>                   set game money (Vault)",
            "coupons <player> <amount>                 set coupons",
            "perm <player> <permission>                grant a permission (also seen by PermissionsEx)",
            "cmd <player|console> <command line>       run a command, e.g. cmd Alice gmall add sell",
            "chat <player> <text>                      the player chats",
            "click <player> <raw slot> [right]         click a slot of the open window",
            "close <player>                            close the open window",
            "npc <name>                                spawn a Citizens NPC",
            "interact <player> <npc>                   right-click the NPC",
            "client <player> <subchannel> <json>       the player's client mod sends JSON",
            "button <player> <button id> <json>        press a button of the client custom inventory, with extend data",
            "bind <player>                             bind the held item to the player (RPGBind)",
            "plugin <name> on|off                      switch a stand-in plug-in such as RPGBind",
            "show <player>                             inventory, open window, money and coupons",
            "tick <n>                                  advance time n ticks (20 a second)",
            "sleep <ms>                                wait",
            "stop                                      disable the plug-in and end");

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        Server server = new Server(out, new File("plugins"));
        server.enable(new File(args[0]).toURI().toURL());
        Console console = new Console(server);
        Thread clock = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                console.run("tick 1");
            }
        }, "clock");
        clock.setDaemon(true);
        clock.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            console.run(line);
        }
        console.run("stop");
        System.exit(0);
    }

    /** Runs one console line on the server thread. */
    public synchronized void run(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty() || a[0].startsWith("#")) return;
        try {
            Player p = a.length > 1 ? server.getPlayer(a[1]) : null;
            switch (a[0]) {
            case "join":
                server.join(a[1], a.length > 2 && a[2].equals("op"));
                return;
            case "cmd":
                server.dispatch(a[1].equalsIgnoreCase("console") ? server.console : p, rest(line, 2));
                return;
            case "npc":
                server.npcs.createNPC(a[1]);
                server.print("NPC " + a[1] + " spawned");
                return;
            case "plugin":
                server.getPluginManager().setEnabled(a[1], a[2].equals("on"));
                return;
            case "tick":
                server.getScheduler().advance(Long.parseLong(a[1]));
                return;
            case "sleep":
                Thread.sleep(Long.parseLong(a[1]));
                return;
            case "stop":
                server.disable();
                return;
            case "help":
                server.print(HELP);
                return;
            default:
            }
            if (p == null) {
                server.print("no player " + (a.length > 1 ? a[1] : "") + " online; try help");
                return;
            }
            runForPlayer(p, a, line);
        } catch (Exception e) {
            server.print("error: " + e);
        }
    }

    private void runForPlayer(Player p, String[] a, String line) {
        Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
        switch (a[0]) {
        case "give":
            ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1,
                    a.length > 4 ? Short.parseShort(a[4]) : 0);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(a.length > 5 ? a[5] : null);
            meta.setLore(a.length > 6 ? Collections.singletonList(a[6]) : null);
            item.setItemMeta(meta);
            p.getInventory().addItem(item);
            break;
        case "hold":
            p.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
            break;
        case "money":
            economy.withdrawPlayer(p, economy.getBalance(p));
            economy.depositPlayer(p, Double.parseDouble(a[2]));
            break;
        case "coupons":
            new CouponAPI().setCoupon(p.getName(), Double.parseDouble(a[2]));
            break;
        case "perm":
            server.grant(p.getName(), a[2]);
            break;
        case "chat":
            AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(p, rest(line, 2));
            server.getPluginManager().callEvent(chat);
            if (!chat.isCancelled()) {
                for (Player to : server.getOnlinePlayers()) to.receive("<" + p.getName() + "> " + chat.getMessage());
            }
            break;
        case "click":
            server.click(p, Integer.parseInt(a[2]), a.length > 3 && a[3].equals("right"));
            break;
        case "close":
            p.closeInventory();
            break;
        case "interact":
            NPC npc = server.npcs.getByName(a[2]);
            server.getPluginManager().callEvent(new PlayerInteractEntityEvent(p, npc != null ? npc.getEntity() : server.getPlayer(a[2])));
            break;
        case "client":
            MessageHub.receive(p, a[2], rest(line, 3));
            break;
        case "button":
            MessageHub.pressButton(p, Integer.parseInt(a[2]), rest(line, 3));
            break;
        case "bind":
            BindUtil.bind(p.getItemInHand(), p.getName());
            break;
        case "show":
            show(p, economy);
            break;
        default:
            server.print("unknown line; try help");
        }
    }

    private void show(Player p, Economy economy) {
        String name = "[" + p.getName() + "] ";
        server.print(name + "money " + economy.getBalance(p) + ", coupons " + new CouponAPI().getCoupon(p.getName())
                + ", held slot " + p.getInventory().getHeldItemSlot());
        Inventory[] shown = p.hasWindowOpen() ? new Inventory[] {p.getInventory(), p.getOpenInventory().getTopInventory()}
                : new Inventory[] {p.getInventory()};
        for (Inventory inv : shown) {
            server.print(name + inv.getTitle() + ":");
            for (int i = 0; i < inv.getSize(); i++) {
                if (inv.getItem(i) != null) server.print(name + "  slot " + i + ": " + inv.getItem(i));
            }
        }
    }

    /** The text of the line after its first n words. */
    private static String rest(String line, int n) {
        String[] parts = line.trim().split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }
}
