// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
