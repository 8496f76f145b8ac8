/* Stand-in for the maker's MessageHub client message handler: a plug-in's end of one subchannel to the client mod. */
package com.telsazo.MessageHub.Message;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.MessageHub;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class AbstractClientMessageHandler {
    private final String subChannel;

    /** The owning plug-in is not needed by this stand-in. */
    public AbstractClientMessageHandler(Plugin plugin, String subChannel) {
        this.subChannel = subChannel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    /** Spelt as its callers spell it: client messages on this subchannel now reach handler. */
    public void regsiter() {
        MessageHub.register(this);
    }

    /** Delivers JSON to the player's client on this subchannel. */
    public void send(Player player, JsonObject json) {
        player.receive("client " + subChannel + " " + json);
    }

    public abstract void handler(Player player, JsonObject json);
}
