// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired before a player counts as online; a disallowed login keeps the player out with its message. */
public class PlayerLoginEvent {
    public enum Result { ALLOWED, KICK_BANNED }

    private final Player player;
    private Result result = Result.ALLOWED;
    private String message = "";

    public PlayerLoginEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public String getKickMessage() {
        return message;
    }
}
