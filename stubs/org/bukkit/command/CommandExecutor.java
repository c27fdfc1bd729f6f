// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
