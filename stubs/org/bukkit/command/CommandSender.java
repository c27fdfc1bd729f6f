// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;

/** A sender holds the permissions it was given, keeps what it was sent and prints it. */
public class CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final List<String> messages = new ArrayList<>();

    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(name + ": " + ChatColor.stripColor(message));
    }

    public List<String> getMessages() {
        return messages;
    }
}
