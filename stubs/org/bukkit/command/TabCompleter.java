// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
