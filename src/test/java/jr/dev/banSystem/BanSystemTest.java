/*
 * Runs the ban plugin end to end inside the stub server. Each test builds a fresh server on a
 * temporary folder, joins players with chosen permissions and dispatches command lines or tab
 * completions as a player or as the console. It then checks the messages each sender collected,
 * kick screens and the config.yml the plugin saved. Stored bans are read back from disk through
 * config(), so assertions see only what the plugin has saved, while pastDate edits the plugin's
 * in-memory config to make a ban expire without waiting. Expected error texts come from the saved
 * config itself, so changing the wording of a message does not break these tests.
 */
package jr.dev.banSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plugin through the stand-in server, as a console and as players, and reads the saved config.yml. */
class BanSystemTest {
    /**
     * Permissions of the staff player: the ban, unban and check commands plus seeing ban
     * broadcasts; players joined without extra arguments hold none.
     */
    private static final String[] STAFF = {"bansystem.ban", "bansystem.unban", "bansystem.check", "bansystem.broadcast.see"};

    @TempDir
    File dir;
    Server server;
    CommandSender console;

    @BeforeEach
    void start() throws Exception {
        // Constructing the server points the static Bukkit accessors at it and enables the plugin,
        // which writes its default config under dir/BanSystem.
        server = new Server(dir);
        console = server.getConsoleSender();
    }

    private FileConfiguration config() throws IOException {
        // Reread from disk on every call, so a change shows only once the plugin has saved it; a
        // missing file gives an empty configuration.
        return FileConfiguration.load(new File(dir, "BanSystem/config.yml"));
    }

    private String path(String name) {
        // The stub derives the UUID from the name as the server first knew it, so a known player
        // looked up in any case gives the same key.
        return "bans." + server.getOfflinePlayer(name).getUniqueId() + ".history";
    }

    private Map<?, ?> entry(String name, int index) throws IOException {
        return config().getMapList(path(name)).get(index);
    }

    private long bannedFor(String name) throws IOException {
        Map<?, ?> e = entry(name, 0);
        // Length of the first ban in milliseconds; for 1d12h that is 36 × 3,600,000 = 129,600,000.
        return ((Number) e.get("unbanDate")).longValue() - ((Number) e.get("banDate")).longValue();
    }

    /** Moves the date of the player's last entry into the past in the plugin's own config. */
    @SuppressWarnings("unchecked")
    private void pastDate(String name) {
        // getMapList hands back the same map objects the config holds, so the put below changes
        // the plugin's live data. An unbanDate of 1 ms after the epoch lies in the past for any
        // check against the current time, and the file on disk is left as it was.
        List<Map<?, ?>> history = server.getPlugin().getConfig().getMapList(path(name));
        ((Map<String, Object>) history.get(history.size() - 1)).put("unbanDate", 1L);
    }

    private static String text(CommandSender s) {
        // Every message the sender got, joined by newlines, with § colour codes removed.
        return ChatColor.stripColor(String.join("\n", s.getMessages()));
    }

    private static String last(CommandSender s) {
        // Throws if the sender got no message at all.
        return ChatColor.stripColor(s.getMessages().get(s.getMessages().size() - 1));
    }

    private void knownOffline(String name) {
        // Joining and then going offline leaves the player known to the server, with
        // hasPlayedBefore true, but not online.
        server.join(name).setOnline(false);
    }

    private void refused(CommandSender sender, String line, String key) throws IOException {
        server.dispatch(sender, line);
        FileConfiguration config = config();
        // A missing prefix or key counts as empty text, and replaceAll strips the & codes that the
        // plugin turns into colours, so the result matches the stripped message. The command line
        // doubles as the assertion message, so a failure names the case.
        String message = config.getString("prefix", "") + config.getString("messages." + key, "");
        assertEquals(message.replaceAll("&[0-9a-fk-or]", ""), last(sender), line);
    }

    @Test
    void enableWritesTheDefaultConfigAndBansOutlastARestart() throws Exception {
        assertTrue(config().contains("messages.ban-screen-temp"));
        server.join("Steve");
        server.dispatch(console, "ban perm Steve Griefing");
        // The second server on the same folder rereads the saved bans and takes over the static
        // Bukkit accessors; its Steve is a new player with the same name-derived UUID.
        assertFalse(new Server(dir).join("Steve").isOnline());
    }

    @Test
    void permBanKicksStoresAndBroadcasts() throws Exception {
        Player admin = server.join("Admin", STAFF);
        Player steve = server.join("Steve");
        Player alex = server.join("Alex");
        server.dispatch(admin, "ban perm Alex Griefing the spawn");

        assertFalse(alex.isOnline());
        String screen = ChatColor.stripColor(alex.getKickMessage());
        assertTrue(screen.contains("permanently") && screen.contains("Banned by: Admin") && screen.contains("Reason: Griefing the spawn"), screen);
        assertEquals(1, config().getMapList(path("Alex")).size());
        Map<?, ?> e = entry("Alex", 0);
        // -1 marks a permanent ban and comes back from YAML as an Integer, while the millisecond
        // banDate is too large for int and loads as a Long.
        assertEquals(List.of("Alex", "Admin", "Griefing the spawn", -1, true),
                List.of(e.get("player"), e.get("banner"), e.get("reason"), e.get("unbanDate"), e.get("active")));
        assertTrue(e.get("banDate") instanceof Long);
        String broadcast = "[BAN] Alex was banned by Admin (PERMANENT, ∞). Reason: Griefing the spawn";
        // The staff sender gets the plain confirmation followed by the broadcast, the console gets
        // only the broadcast, and Steve, lacking broadcast.see, gets nothing.
        assertEquals(List.of("[BAN] Alex was banned. Reason: Griefing the spawn", broadcast), List.of(text(admin).split("\n")));
        assertEquals(broadcast, last(console));
        assertTrue(steve.getMessages().isEmpty());
    }

    @Test
    void tempBanOfAnOfflinePlayerLastsTheParsedDuration() throws Exception {
        knownOffline("Steve");
        server.dispatch(console, "ban temp Steve 1d12h Spamming");
        assertEquals(129_600_000L, bannedFor("Steve"));
        assertEquals("[BAN] Steve was banned by CONSOLE (TEMPORÄR, 1d 12h). Reason: Spamming", last(console));
    }

    @Test
    void loginIsRefusedUntilTheBanHasPassed() throws Exception {
        knownOffline("Steve");
        server.dispatch(console, "ban temp Steve 1h Spamming");
        Player steve = server.join("Steve");
        assertFalse(steve.isOnline());
        String screen = ChatColor.stripColor(steve.getKickMessage());
        // 59m rather than 1h because some time has passed since the ban; the missing '{' shows
        // every placeholder was filled.
        assertTrue(screen.contains("temporarily") && screen.contains("Banned by: CONSOLE") && screen.contains("Reason: Spamming")
                && screen.contains("Remaining: 59m") && !screen.contains("{"), screen);

        pastDate("Steve");
        // Expiring the ban in memory lets this login pass, and the entry read back from disk shows
        // the plugin saved the expiry during that login.
        assertTrue(server.join("Steve").isOnline());
        Map<?, ?> e = entry("Steve", 0);
        assertEquals(false, e.get("active"));
        assertEquals("System (Abgelaufen)", e.get("unbannedBy"));
    }

    @Test
    void unbanLiftsTheBan() throws Exception {
        Player admin = server.join("Admin", STAFF);
        knownOffline("Steve");
        server.dispatch(console, "ban perm Steve Griefing");
        server.dispatch(admin, "unban steve");

        Map<?, ?> e = entry("Steve", 0);
        assertEquals(false, e.get("active"));
        assertEquals("Admin", e.get("unbannedBy"));
        assertTrue(e.get("unbannedAt") instanceof Long);
        assertTrue(text(admin).endsWith("[BAN] steve was unbanned.\n[BAN] steve was unbanned by Admin."), text(admin));
        assertEquals("[BAN] steve was unbanned by Admin.", last(console));
        assertTrue(server.join("Steve").isOnline());
    }

    @Test
    void checkShowsTheHistoryWithItsStates() throws Exception {
        knownOffline("Steve");
        server.dispatch(console, "ban temp Steve 1h Spamming");
        server.dispatch(console, "unban Steve");
        // A second ban is accepted because the first was lifted; pastDate then expires this one in
        // memory only.
        server.dispatch(console, "ban temp Steve 1h Spamming");
        pastDate("Steve");
        server.dispatch(console, "check Steve");
        String history = text(console);
        assertTrue(history.contains("Status:        NOT BANNTED") && history.contains("Total bans:  2")
                && history.contains("#1 UNBANNED") && history.contains("#2 EXPIRED"), history);

        server.dispatch(console, "ban temp Steve 1h Spamming");
        // Cleared so that text() below holds only the second report.
        console.getMessages().clear();
        server.dispatch(console, "check Steve");
        history = text(console);
        assertTrue(history.contains("Status:        BANNED") && history.contains("#3 ACTIV") && history.contains("Noch:      59m"), history);

        knownOffline("Alex");
        server.dispatch(console, "check Alex");
        // A known player with no history at all.
        assertTrue(text(console).contains("Total bans:  0\n\n  NO ENTRIES FOUND."), text(console));
    }

    @Test
    void tabCompletionOffersWhatEachArgumentTakes() throws Exception {
        Player admin = server.join("Admin", STAFF);
        Player alex = server.join("Alex");
        knownOffline("Steve");
        assertEquals(List.of("temp", "perm"), server.tabComplete(admin, "ban "));
        // Only online players whose names start with the typed prefix; the offline Steve is left
        // out.
        assertEquals(List.of("Admin", "Alex"), server.tabComplete(admin, "ban perm A"));
        assertEquals(List.of("30m", "1h", "1d", "7d", "1mo", "1y"), server.tabComplete(admin, "ban temp Alex "));
        // Reasons are matched to the last word regardless of case, and later words of a multi-word
        // reason are completed the same way.
        assertEquals(List.of("Griefing"), server.tabComplete(admin, "ban perm Alex g"));
        assertEquals(List.of("Hacking"), server.tabComplete(admin, "ban temp Alex 1d Spamming and h"));

        server.dispatch(console, "ban perm Steve Griefing");
        server.dispatch(console, "ban perm Alex Griefing");
        server.dispatch(console, "unban Alex");
        // The kick left the old Alex object offline, so the rejoined player object is used from
        // here on.
        alex = server.join("Alex");
        // Only Steve still holds an active ban, so only he is offered for unban.
        assertEquals(List.of("Steve"), server.tabComplete(admin, "unban "));
        assertEquals(List.of("Admin", "Alex", "Steve"), server.tabComplete(admin, "check "));
        // A player without the staff permissions gets no suggestions for any command.
        for (String line : List.of("ban ", "unban ", "check ")) assertEquals(List.of(), server.tabComplete(alex, line));
    }

    @Test
    void durationsAddUpTheirUnitsAndRejectMalformedInput() throws Exception {
        knownOffline("Steve");
        // Rejected in turn: a unit with no number, a number with no unit, an unknown unit and a
        // zero length.
        for (String duration : List.of("d", "1", "1x", "0s")) refused(console, "ban temp Steve " + duration + " Spamming", "invalid-duration");
        server.dispatch(console, "ban temp Steve 1mo1m Spamming");
        // A month counts as 30 days: 30 × 86,400,000 + 60,000 = 2,592,060,000 ms.
        assertEquals(30L * 86_400_000 + 60_000, bannedFor("Steve"));
    }

    @Test
    void commandsRefuseWhatTheyCannotDo() throws Exception {
        Player nobody = server.join("Nobody");
        for (String line : List.of("ban perm Steve Spamming", "unban Steve", "check Steve")) refused(nobody, line, "no-permission");

        knownOffline("Steve");
        // Refused for a missing reason, an unknown ban type, a trailing space that leaves an empty
        // reason word (dispatch keeps empty words) and a temp ban without a reason.
        for (String line : List.of("ban perm Steve", "ban kick Steve Spamming", "ban perm Steve ", "ban temp Steve 1d")) {
            refused(console, line, "invalid-usage-ban");
        }
        refused(console, "unban", "invalid-usage-unban");
        refused(console, "check", "invalid-usage-check");
        // The target name is expected to match the sender's regardless of case.
        refused(server.join("Admin", STAFF), "ban perm aDMIN Spamming", "cannot-ban-self");
        server.join("Vip", "bansystem.exempt");
        refused(console, "ban perm Vip Spamming", "exempt");
        // Ghost never joined, unlike Steve, so the server does not know him.
        refused(console, "ban perm Ghost Spamming", "player-not-found");
        server.dispatch(console, "ban perm Steve Spamming");
        refused(console, "ban perm Steve Spamming", "already-banned");
        // Vip is known and online but has no active ban.
        refused(console, "unban Vip", "not-banned");
    }
}
