// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit.event;

public interface Listener {
}
