/*
 * Keeps a per-player ban history in the plugin configuration under bans.<uuid>.history and
 * enforces it at login. The ban, unban and check commands are routed by command name to a handler
 * and a tab-complete method. Each ban is a map with player, banner, reason, banDate, an absolute
 * unbanDate (-1 for permanent) and an active flag, and every change is written back with
 * saveConfig straight away. Active-ban lookups go through getActiveBan, which also deactivates an
 * overdue temporary entry and saves it, so even read paths such as isBanned or tab completion can
 * write the config. Message texts come from the config's messages section, with & colour codes
 * translated before sending.
 */
package jr.dev.banSystem;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class BanSystem extends JavaPlugin implements Listener {

    /**
     * Used by fmtTime for every date shown: two-digit day and month, four-digit year, then 24-hour
     * hours and minutes.
     */
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    @Override
    public void onEnable() {
        // Bukkit writes the bundled config only when no config file exists yet, so existing bans
        // and messages are kept.
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null for a command not declared in the plugin descriptor, so
        // requireNonNull makes enabling fail at once rather than later.
        for (String cmd : List.of("ban", "unban", "check")) {
            Objects.requireNonNull(getCommand(cmd)).setExecutor(new Router());
            Objects.requireNonNull(getCommand(cmd)).setTabCompleter(new Router());
        }
        getLogger().info("BanSystem enabled.");
    }

    /**
     * isBanned runs first because it deactivates an overdue temporary ban, so a player whose ban
     * has ended is simply let in.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onLogin(PlayerLoginEvent e) {
        String uuid = e.getPlayer().getUniqueId().toString();
        if (!isBanned(uuid)) return;

        Map<String, Object> ban    = getActiveBan(uuid);
        // An unbanDate of -1 marks a permanent ban and picks the permanent screen template.
        boolean             perm   = ((Number) ban.get("unbanDate")).longValue() == -1L;
        String              screen = perm ? "ban-screen-perm" : "ban-screen-temp";

        String msg = raw(screen)
                .replace("{banner}",      str(ban, "banner"))
                .replace("{reason}",      str(ban, "reason"))
                .replace("{date}",        fmtTime((long) ban.get("banDate")))
                .replace("{remaining}",   remaining(((Number) ban.get("unbanDate")).longValue()))
                .replace("{unban_date}",  perm
                        ? "—"
                        : fmtTime(((Number) ban.get("unbanDate")).longValue()));

        // Refusing the login here means the player never joins; the coloured template text is the
        // disconnect message.
        e.disallow(PlayerLoginEvent.Result.KICK_BANNED, color(msg));
    }

    /**
     * A single stateless executor and completer serves all three commands and dispatches on the
     * registered command name, not the typed label, so aliases reach the same handler.
     */
    private class Router implements CommandExecutor, TabCompleter {
        @Override
        public boolean onCommand(CommandSender s, Command cmd, String lbl, String[] args) {
            switch (cmd.getName().toLowerCase()) {
                case "ban"   -> doBan(s, args);
                case "unban" -> doUnban(s, args);
                case "check" -> doCheck(s, args);
            }
            // Returning true for every command means Bukkit never prints its own usage text; each
            // handler sends the configured usage message itself.
            return true;
        }
        @Override
        public List<String> onTabComplete(CommandSender s, Command cmd, String lbl, String[] args) {
            return switch (cmd.getName().toLowerCase()) {
                case "ban"   -> tabBan(s, args);
                case "unban" -> tabUnban(s, args);
                case "check" -> tabCheck(s, args);
                default      -> List.of();
            };
        }
    }

    /**
     * Accepts "temp <player> <duration> <reason...>" or "perm <player> <reason...>". Each check
     * sends a configured message and returns early. Example: "temp Steve 1d2h griefing" gives
     * durationMs 86,400,000 + 7,200,000 = 93,600,000 and reason "griefing".
     */
    private void doBan(CommandSender s, String[] args) {
        if (!s.hasPermission("bansystem.ban")) { s.sendMessage(msg("no-permission")); return; }

        if (args.length < 3) { s.sendMessage(msg("invalid-usage-ban")); return; }

        String type = args[0].toLowerCase();
        if (!type.equals("temp") && !type.equals("perm")) {
            s.sendMessage(msg("invalid-usage-ban")); return;
        }
        boolean isPerm = type.equals("perm");

        String targetName = args[1];
        // The self-ban check applies only to player senders and compares names ignoring case; the
        // console can target any name.
        if (s instanceof Player sp && sp.getName().equalsIgnoreCase(targetName)) {
            s.sendMessage(msg("cannot-ban-self")); return;
        }

        long   durationMs = -1L;
        String reason;

        if (!isPerm) {
            // A temporary ban needs a fourth argument because args[2] holds the duration and the
            // reason starts at args[3].
            if (args.length < 4) { s.sendMessage(msg("invalid-usage-ban")); return; }
            try {
                // Long.parseLong's NumberFormatException is a subclass of
                // IllegalArgumentException, so oversized numbers also land in this catch.
                durationMs = parseDuration(args[2]);
            } catch (IllegalArgumentException ex) {
                s.sendMessage(msg("invalid-duration")); return;
            }
            reason = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
        } else {
            reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        }

        // Rejects a reason made only of empty or blank arguments.
        if (reason.isBlank()) { s.sendMessage(msg("invalid-usage-ban")); return; }

        // The exempt permission can only be checked on an online Player, so online lookup comes
        // before the offline fallback.
        Player         online       = Bukkit.getPlayer(targetName);
        String         uuid;
        String         resolvedName;

        if (online != null) {
            if (online.hasPermission("bansystem.exempt")) {
                s.sendMessage(msg("exempt")); return;
            }
            uuid = online.getUniqueId().toString();
            resolvedName = online.getName();
        } else {
            OfflinePlayer off = Bukkit.getOfflinePlayer(targetName);
            // Names the server has never seen are rejected, so no history is created for an
            // unknown UUID.
            if (!off.hasPlayedBefore()) { s.sendMessage(msg("player-not-found")); return; }
            uuid = off.getUniqueId().toString();
            // An offline player's stored name can be null, so the typed name is kept as the
            // recorded player name.
            resolvedName = off.getName() != null ? off.getName() : targetName;
        }

        // Only one active ban per UUID; because isBanned expires an overdue entry, a finished
        // temporary ban does not block a new one.
        if (isBanned(uuid)) { s.sendMessage(msg("already-banned")); return; }

        long now       = System.currentTimeMillis();
        // unbanDate is an absolute epoch-millisecond time, compared directly with the clock in
        // getActiveBan and isExpired.
        long unbanDate = isPerm ? -1L : now + durationMs;

        Map<String, Object> ban = new LinkedHashMap<>();
        ban.put("player",     resolvedName);
        ban.put("banner",     s.getName());
        ban.put("reason",     reason);
        ban.put("banDate",    now);
        ban.put("unbanDate",  unbanDate);
        ban.put("active",     true);

        // The new entry is appended to the existing list, so earlier entries stay in the history
        // in the order they were made.
        String       entryKey = "bans." + uuid + ".history";
        List<Map<?,?>> history = getConfig().getMapList(entryKey);
        history.add(ban);
        getConfig().set(entryKey, history);
        saveConfig();

        // The kick uses the same templates as onLogin, but the remaining time comes from
        // durationMs instead of the clock.
        if (online != null && online.isOnline()) {
            String screen = isPerm ? "ban-screen-perm" : "ban-screen-temp";
            String kick = raw(screen)
                    .replace("{banner}",     s.getName())
                    .replace("{reason}",     reason)
                    .replace("{date}",       fmtTime(now))
                    .replace("{remaining}",  isPerm ? "—" : fmtDuration(durationMs))
                    .replace("{unban_date}", isPerm ? "—" : fmtTime(unbanDate));
            online.kickPlayer(color(kick));
        }

        s.sendMessage(msg("ban-success")
                .replace("{player}", resolvedName)
                .replace("{reason}", reason));

        // Sent to online players holding bansystem.broadcast.see and, with colours stripped, to
        // the console.
        String bcMsg = raw("broadcast-ban")
                .replace("{player}",   resolvedName)
                .replace("{banner}",   s.getName())
                .replace("{reason}",   reason)
                .replace("{type}",     isPerm ? "PERMANENT" : "TEMPORÄR")
                .replace("{duration}", isPerm ? "∞" : fmtDuration(durationMs));
        broadcast(bcMsg, "bansystem.broadcast.see");
    }

    /**
     * Suggestions depend on the argument position: type, then online names, then durations for
     * temp or reasons for perm (a perm reason starts at the third argument). From the fourth
     * argument on, temp bans suggest reasons that match the last word typed.
     */
    private List<String> tabBan(CommandSender s, String[] args) {
        if (!s.hasPermission("bansystem.ban")) return List.of();

        if (args.length == 1) return filterStart(List.of("temp", "perm"), args[0]);
        if (args.length == 2) return filterStart(onlineNames(), args[1]);

        if (args.length == 3) {
            if (args[0].equalsIgnoreCase("temp")) {
                return filterStart(
                        getConfig().getStringList("preset-durations"), args[2]);
            }
            if (args[0].equalsIgnoreCase("perm")) {
                return filterStart(
                        getConfig().getStringList("preset-reasons"), args[2]);
            }
        }
        if (args.length >= 4 && args[0].equalsIgnoreCase("temp")) {
            return filterStart(getConfig().getStringList("preset-reasons"), args[args.length - 1]);
        }
        return List.of();
    }

    /**
     * The UUID is found only from names stored in existing history entries. Each active, not yet
     * expired entry is deactivated and stamped with who lifted it and when.
     */
    private void doUnban(CommandSender s, String[] args) {
        if (!s.hasPermission("bansystem.unban")) { s.sendMessage(msg("no-permission")); return; }
        if (args.length < 1) { s.sendMessage(msg("invalid-usage-unban")); return; }

        String targetName = args[0];
        String uuid = findUUIDByName(targetName);

        if (uuid == null || !isBanned(uuid)) {
            s.sendMessage(msg("not-banned")); return;
        }

        String key = "bans." + uuid + ".history";
        List<Map<?, ?>> history = getConfig().getMapList(key);
        List<Map<String, Object>> updated = new ArrayList<>();

        // getMapList yields Map<?, ?>, so every entry is copied into a String-keyed map, and the
        // whole rebuilt list replaces the stored one.
        for (Map<?, ?> raw : history) {
            Map<String, Object> entry = new LinkedHashMap<>();
            raw.forEach((k, v) -> entry.put(k.toString(), v));

            // Expired entries are left as they are; the isBanned call above has already handed
            // them to expireEntry.
            if ((boolean) entry.get("active") && !isExpired(entry)) {
                entry.put("active",     false);
                entry.put("unbannedBy", s.getName());
                entry.put("unbannedAt", System.currentTimeMillis());
            }
            updated.add(entry);
        }

        getConfig().set(key, updated);
        saveConfig();

        // Messages use the name as typed, not the stored player name.
        s.sendMessage(msg("unban-success").replace("{player}", targetName));

        String bcMsg = raw("broadcast-unban")
                .replace("{player}",   targetName)
                .replace("{unbanner}", s.getName());
        broadcast(bcMsg, "bansystem.broadcast.see");
    }

    private List<String> tabUnban(CommandSender s, String[] args) {
        if (!s.hasPermission("bansystem.unban")) return List.of();
        // bannedNames goes through getActiveBan, so tab completion may expire and save overdue
        // entries.
        if (args.length == 1) return filterStart(bannedNames(), args[0]);
        return List.of();
    }

    /**
     * Prints a header, current status, entry count, then each history entry in stored order,
     * numbered from 1.
     */
    private void doCheck(CommandSender s, String[] args) {
        if (!s.hasPermission("bansystem.check")) { s.sendMessage(msg("no-permission")); return; }
        if (args.length < 1) { s.sendMessage(msg("invalid-usage-check")); return; }

        String targetName = args[0];
        String uuid = findUUIDByName(targetName);

        // Players never banned have no stored name, so the server's offline record supplies the
        // UUID; their history is then empty.
        if (uuid == null) {
            OfflinePlayer off = Bukkit.getOfflinePlayer(targetName);
            if (off.hasPlayedBefore()) uuid = off.getUniqueId().toString();
        }

        // isBanned first, so an entry it expires is read back as expired.
        boolean currentlyBanned = uuid != null && isBanned(uuid);

        List<Map<?, ?>> history = uuid != null
                ? getConfig().getMapList("bans." + uuid + ".history")
                : List.of();

        send(s, "&8&m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        send(s, "&b&l   BAN-HISTORY &8· &f" + targetName);
        send(s, "&8&m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        send(s, "&7  Status&8:       " + (currentlyBanned ? "&c&l BANNED" : "&a&l NOT BANNTED"));
        send(s, "&7  Total bans&8:  &f" + history.size());
        send(s, "");

        if (history.isEmpty()) {
            send(s, "&7  &oNO ENTRIES FOUND.");
        } else {
            int i = 1;
            for (Map<?, ?> raw : history) {
                boolean active    = (boolean) raw.get("active");
                long    unbanDate = ((Number) raw.get("unbanDate")).longValue();
                // expired means inactive, temporary and past its end time. Example: a temporary
                // ban lifted early by unban shows UNBANNED until its unbanDate passes, then
                // EXPIRED.
                boolean expired   = !active && unbanDate != -1L && System.currentTimeMillis() >= unbanDate;
                boolean perm      = unbanDate == -1L;

                String statusTag = (active && !expired)
                        ? "&cACTIV"
                        : expired
                        ? "&aEXPIRED"
                        : "&aUNBANNED";

                send(s, "  &8#" + i + " " + statusTag);
                send(s, "  &8├ &7By&8:       &c" + raw.get("banner"));
                send(s, "  &8├ &7Reason&8:     &e" + raw.get("reason"));
                send(s, "  &8├ &7Typ&8:       &f" + (perm ? "PERMANENT" : "TEMPORÄR"));
                send(s, "  &8├ &7Banned&8:   &f" + fmtTime(((Number) raw.get("banDate")).longValue()));
                if (!perm) send(s, "  &8├ &7Unbanned&8:  &a" + fmtTime(unbanDate));
                // The remaining time is shown only for an active temporary entry, since a
                // permanent one has no end.
                if (active && !expired && !perm)
                    send(s, "  &8├ &7Noch&8:      &6" + remaining(unbanDate));

                Object unbannedBy = raw.get("unbannedBy");
                Object unbannedAt = raw.get("unbannedAt");
                // unbannedBy is set by doUnban or expireEntry; entries without it close with a
                // plain branch line instead.
                if (unbannedBy != null && !unbannedBy.toString().isBlank()) {
                    send(s, "  &8├ &7Entb. by&8: &a" + unbannedBy);
                    if (unbannedAt != null)
                        send(s, "  &8└ &7Unb. on&8:  &f" + fmtTime(((Number) unbannedAt).longValue()));
                } else {
                    send(s, "  &8└&8───");
                }

                // A blank line separates entries but is not printed after the last one.
                if (i < history.size()) send(s, "");
                i++;
            }
        }
        send(s, "&8&m\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    private List<String> tabCheck(CommandSender s, String[] args) {
        if (!s.hasPermission("bansystem.check")) return List.of();
        // Online names come first, then stored names not already listed; the duplicate check is
        // case-sensitive.
        if (args.length == 1) {
            List<String> all = new ArrayList<>(onlineNames());
            for (String n : allKnownNames()) if (!all.contains(n)) all.add(n);
            return filterStart(all, args[0]);
        }
        return List.of();
    }

    private boolean isBanned(String uuid) {
        return getActiveBan(uuid) != null;
    }

    /**
     * Walks the history in stored order and the first active entry decides. An overdue one is
     * expired and null is returned without looking at later entries; otherwise a String-keyed copy
     * is returned.
     */
    private Map<String, Object> getActiveBan(String uuid) {
        List<Map<?, ?>> history = getConfig().getMapList("bans." + uuid + ".history");
        for (Map<?, ?> entry : history) {
            if (!(boolean) entry.get("active")) continue;

            long unbanDate = ((Number) entry.get("unbanDate")).longValue();
            // The end time is inclusive: at exactly unbanDate the ban already counts as over.
            if (unbanDate != -1L && System.currentTimeMillis() >= unbanDate) {
                expireEntry(uuid, entry);
                return null;
            }

            Map<String, Object> result = new LinkedHashMap<>();
            entry.forEach((k, v) -> result.put(k.toString(), v));
            return result;
        }
        return null;
    }

    /**
     * Rewrites the whole history list, marking every entry that is the target or equal to it as
     * inactive with a system unbanner and the current time, then saves immediately.
     */
    private void expireEntry(String uuid, Map<?, ?> target) {
        String key = "bans." + uuid + ".history";
        List<Map<?, ?>> history = getConfig().getMapList(key);
        List<Map<String, Object>> updated = new ArrayList<>();
        for (Map<?, ?> raw : history) {
            Map<String, Object> entry = new LinkedHashMap<>();
            raw.forEach((k, v) -> entry.put(k.toString(), v));
            if (raw == target || raw.equals(target)) {
                entry.put("active",     false);
                entry.put("unbannedBy", "System (Abgelaufen)");
                entry.put("unbannedAt", System.currentTimeMillis());
            }
            updated.add(entry);
        }
        getConfig().set(key, updated);
        saveConfig();
    }

    /**
     * Uses the same inclusive end-time rule as getActiveBan; permanent entries never expire.
     */
    private boolean isExpired(Map<String, Object> entry) {
        long unbanDate = ((Number) entry.get("unbanDate")).longValue();
        return unbanDate != -1L && System.currentTimeMillis() >= unbanDate;
    }

    /**
     * Scans every UUID section and each entry's stored player name, ignoring case, and returns the
     * first UUID that matches; null when there is no bans section or no match.
     */
    private String findUUIDByName(String name) {
        FileConfiguration cfg = getConfig();
        if (!cfg.contains("bans")) return null;
        for (String uuid : Objects.requireNonNull(cfg.getConfigurationSection("bans")).getKeys(false)) {
            List<Map<?, ?>> history = cfg.getMapList("bans." + uuid + ".history");
            for (Map<?, ?> entry : history) {
                if (name.equalsIgnoreCase(str(entry, "player"))) return uuid;
            }
        }
        return null;
    }

    /**
     * Holds one name per UUID with an active ban, taken from that ban's own entry.
     */
    private List<String> bannedNames() {
        List<String> names = new ArrayList<>();
        FileConfiguration cfg = getConfig();
        if (!cfg.contains("bans")) return names;
        for (String uuid : Objects.requireNonNull(cfg.getConfigurationSection("bans")).getKeys(false)) {
            Map<String, Object> active = getActiveBan(uuid);
            if (active != null) names.add(str(active, "player"));
        }
        return names;
    }

    /**
     * The LinkedHashSet drops exact duplicates while keeping the order names were first seen.
     */
    private List<String> allKnownNames() {
        Set<String> names = new LinkedHashSet<>();
        FileConfiguration cfg = getConfig();
        if (!cfg.contains("bans")) return List.of();
        for (String uuid : Objects.requireNonNull(cfg.getConfigurationSection("bans")).getKeys(false)) {
            for (Map<?, ?> e : cfg.getMapList("bans." + uuid + ".history")) {
                names.add(str(e, "player"));
            }
        }
        return new ArrayList<>(names);
    }

    /**
     * Sums number-unit pairs: s, m, h, d, w, y (365 days) and mo (30 days). Example: "1mo2w" gives
     * 2,592,000,000 + 1,209,600,000 = 3,801,600,000. It throws for a unit with no number, an
     * unknown unit, trailing digits with no unit, or a total of zero, which also covers empty
     * input.
     */
    private static long parseDuration(String input) {
        input = input.trim().toLowerCase();
        long total = 0;
        StringBuilder num = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                num.append(c);
            } else {
                if (num.isEmpty()) throw new IllegalArgumentException();
                long v = Long.parseLong(num.toString());
                num = new StringBuilder();
                // "mo" has to be checked before the single-letter switch, which would otherwise
                // read the m as minutes and fail on the o.
                if (c == 'm' && i + 1 < input.length() && input.charAt(i + 1) == 'o') {
                    total += v * 30L * 24 * 3600 * 1000;
                    i++;
                } else {
                    total += switch (c) {
                        case 's' -> v * 1_000L;
                        case 'm' -> v * 60_000L;
                        case 'h' -> v * 3_600_000L;
                        case 'd' -> v * 86_400_000L;
                        case 'w' -> v * 604_800_000L;
                        case 'y' -> v * 31_536_000_000L;
                        default  -> throw new IllegalArgumentException();
                    };
                }
            }
        }
        if (!num.isEmpty()) throw new IllegalArgumentException();
        if (total <= 0) throw new IllegalArgumentException();
        return total;
    }

    /**
     * Shows the largest nonzero unit among days, hours and minutes, plus the next smaller one when
     * it is nonzero; leftover milliseconds are dropped. Example: 93,600,000 gives d=1 and h=26, so
     * "1d 2h"; weeks appear as days.
     */
    private static String fmtDuration(long ms) {
        long s = ms / 1000, m = s / 60, h = m / 60, d = h / 24;
        if (d > 0) return d + "d" + (h % 24 > 0 ? " " + h % 24 + "h" : "");
        if (h > 0) return h + "h" + (m % 60 > 0 ? " " + m % 60 + "m" : "");
        if (m > 0) return m + "m" + (s % 60 > 0 ? " " + s % 60 + "s" : "");
        return s + "s";
    }

    /**
     * Any end time at or before now yields "Expired" instead of a duration.
     */
    private static String remaining(long unbanDate) {
        long diff = unbanDate - System.currentTimeMillis();
        return diff <= 0 ? "Expired" : fmtDuration(diff);
    }

    /**
     * Uses the server's default time zone, so the shown times follow the host clock's zone.
     */
    private static String fmtTime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(FMT);
    }

    /**
     * Prefixed and coloured; a missing key shows a red "Error:" line naming the key, so gaps in
     * the config stay visible.
     */
    private String msg(String key) {
        String prefix = color(getConfig().getString("prefix", "&8[&c&lBAN&8] &r"));
        return prefix + color(getConfig().getString("messages." + key, "&cError: " + key));
    }

    /**
     * Returns uncoloured text with an empty default, so callers fill in placeholders first and
     * colour the finished string, which also translates & codes inside reasons.
     */
    private String raw(String key) {
        return getConfig().getString("messages." + key, "");
    }

    /**
     * Treats a null input as empty so config lookups with no default cannot fail here.
     */
    private static String color(String s) {
        return ChatColor.translateAlternateColorCodes('&', s == null ? "" : s);
    }

    private void send(CommandSender s, String text) {
        s.sendMessage(color(text));
    }

    private void broadcast(String raw, String permission) {
        String colored = color(raw);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission(permission)) p.sendMessage(colored);
        }
        Bukkit.getConsoleSender().sendMessage(ChatColor.stripColor(colored));
    }

    private static List<String> onlineNames() {
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
        return names;
    }

    /**
     * Matches ignoring case and keeps the list order; an empty prefix returns every entry.
     */
    private static List<String> filterStart(List<String> list, String prefix) {
        List<String> result = new ArrayList<>();
        for (String s : list) if (s.toLowerCase().startsWith(prefix.toLowerCase())) result.add(s);
        return result;
    }

    /**
     * Missing or null values become an empty string, so name comparisons and placeholders never
     * see null.
     */
    private static String str(Map<?, ?> map, String key) {
        Object v = map.get(key);
        return v != null ? v.toString() : "";
    }
}
