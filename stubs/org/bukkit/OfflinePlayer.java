// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();
}
