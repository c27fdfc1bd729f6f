// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** A player known to the server; its UUID is made from its name, as on a server in offline mode. */
public class Player extends CommandSender implements OfflinePlayer {
    private final UUID uuid;
    private boolean online;
    private boolean played;
    private String kickMessage;

    public Player(String name, Set<String> permissions, boolean played) {
        super(name, permissions);
        this.played = played;
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean hasPlayedBefore() {
        return played;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
        played |= online;
    }

    /** Removes the player from the server with this message; a refused login is told the same way. */
    public void kickPlayer(String message) {
        online = false;
        kickMessage = message;
        System.out.println(getName() + " was disconnected: " + ChatColor.stripColor(message));
    }

    public String getKickMessage() {
        return kickMessage;
    }
}
