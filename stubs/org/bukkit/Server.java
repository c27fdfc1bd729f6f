// Stand-in for the Bukkit server API, which cannot be had here; a real server provides this type.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server. It loads the plugin that plugin.yml names, knows players by name, logs them in
 * through the login event and runs the commands typed by a player or at the console; main is the console.
 */
public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender("CONSOLE", Set.of()) {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Loads and enables the plugin, with its data folder in pluginsFolder. */
    public Server(File pluginsFolder) throws IOException, ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(command.toString(), new PluginCommand(command.toString()));
        }
        String name = description.get("name").toString();
        plugin = (JavaPlugin) Class.forName(description.get("main").toString())
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), commands);
        plugin.onEnable();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The online player with this name, whatever its case, or null. */
    public Player getPlayer(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null ? player : new Player(name, Set.of(), false);
    }

    public Collection<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (Player player : players.values()) if (player.isOnline()) online.add(player);
        return online;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Logs a player in holding these permissions; the login event may refuse it with its message. */
    public Player join(String name, String... permissions) {
        Player known = players.get(name.toLowerCase());
        Player player = new Player(known != null ? known.getName() : name,
                Set.copyOf(Arrays.asList(permissions)), known != null && known.hasPlayedBefore());
        players.put(name.toLowerCase(), player);
        PlayerLoginEvent login = new PlayerLoginEvent(player);
        pluginManager.callEvent(login);
        if (login.getResult() == PlayerLoginEvent.Result.ALLOWED) player.setOnline(true);
        else player.kickPlayer(login.getKickMessage());
        return player;
    }

    /** Runs a command line such as "ban perm Steve griefing" for the sender; each space starts a word. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes the last word of a partial command line; a trailing space starts an empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The console: join NAME [PERMISSION...], quit NAME, as NAME LINE, tab LINE, or a command LINE. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.split(" ");
            CommandSender sender = server.console;
            if (line.startsWith("join ")) {
                Player player = server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
                if (player.isOnline()) System.out.println(player.getName() + " joined");
                continue;
            }
            if (line.startsWith("quit ") || line.startsWith("as ")) {
                Player player = server.getPlayer(words[1]);
                if (player == null) {
                    System.out.println(words[1] + " is not online");
                    continue;
                }
                if (line.startsWith("quit ")) {
                    player.setOnline(false);
                    System.out.println(player.getName() + " left");
                    continue;
                }
                sender = player;
                line = line.substring(Math.min(line.length(), 4 + words[1].length()));
            }
            if (line.startsWith("tab ")) System.out.println(sender.getName() + " tab: " + server.tabComplete(sender, line.substring(4)));
            else if (!line.isBlank()) server.dispatch(sender, line);
        }
    }
}
