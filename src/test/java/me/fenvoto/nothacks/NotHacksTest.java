/*
 * Drives the NotHacks plugin end to end through org.bukkit.Server, which reads console lines and
 * runs scheduler ticks. start builds a new server over a fresh temp folder, loads and enables the
 * plugin, then feeds it lines. run and tick return only what was printed during their own call,
 * because both clear the shared byte buffer first. Player actions such as join, click, tp and
 * break are console verbs, and a message sent to a player shows up as a line starting with that
 * player's name in brackets. Config edits are made to config.yml on disk and count only after an
 * "nh reload" line.
 */
package me.fenvoto.nothacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plugin, run as the stand-in server loads it and its users act. */
class NotHacksTest {
    /**
     * Each test gets its own empty run folder, so records and config from one test never reach
     * another.
     */
    @TempDir
    File dir;
    /**
     * Every line the server and plugin print, console and player messages alike, lands here.
     */
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * Set by start and replaced when a test calls start a second time.
     */
    NotHacks plugin;

    /**
     * Building the Server also makes it the one Bukkit's static methods answer for. What load
     * prints is dropped, because run resets the buffer before the lines run.
     */
    String start(String... lines) throws ReflectiveOperationException {
        plugin = (NotHacks) new Server(dir, new PrintStream(bytes, true, StandardCharsets.UTF_8)).load();
        return run(lines);
    }

    /**
     * A line the server cannot run is printed as "Cannot run ..." rather than thrown, so a bad
     * line fails a test only through its asserts.
     */
    String run(String... lines) {
        bytes.reset();
        for (String line : lines) {
            Bukkit.getServer().console(line);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Ticks run back to back with no waiting, so 20 ticks stand for one second of game time
     * however fast they pass.
     */
    String tick(int ticks) {
        bytes.reset();
        Bukkit.getServer().tick(ticks);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * The player is looked up among those online, so call this only while that player is joined.
     */
    PlayerRecord record(String name) throws IOException {
        return plugin.getHackerRecord(Bukkit.getPlayer(name));
    }

    /**
     * Fails with a NullPointerException when the player has no inventory open.
     */
    Inventory menu(String name) {
        return Bukkit.getPlayer(name).getOpenInventory().getTopInventory();
    }

    /**
     * A from text that is not in the file changes nothing and raises no error.
     */
    void editConfig(String from, String to) throws IOException {
        Path config = dir.toPath().resolve("plugins/NotHacks/config.yml");
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    /**
     * The server's break verb sets the block to air after the event, so the ore is placed again
     * before each break. All breaks happen at once, so none of them is seconds apart.
     */
    String breakOre(int times, Material ore) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(run("setblock world 5 50 5 " + ore, "break Steve 5 50 5"));
        }
        return out.toString();
    }

    /**
     * Mod gets the moderator and alert permissions, so plugin alerts appear as lines starting with
     * [Mod].
     */
    static final String MOD = "join Mod nothacks.moderator nothacks.alerts";

    @Test
    void enableWritesConfigAndReadsIt() throws Exception {
        start();
        Path data = dir.toPath().resolve("plugins/NotHacks");
        // The written config must match the bundled /config.yml byte for byte, and the fields
        // below hold its defaults.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8),
                Files.readString(data.resolve("config.yml")));
        assertTrue(Files.isDirectory(data.resolve("Records")));
        assertEquals(List.of(Material.DIAMOND_ORE, Material.ANCIENT_DEBRIS), plugin.xrayBlocks);
        assertEquals(20, plugin.xrayFlag);
    }

    @Test
    void usageAndPermission() throws Exception {
        String out = start("join Steve", "nh", "nh Steve Mod", "as Steve nh Steve");
        // Counts the occurrences: "nh" alone and "nh Steve Mod" each print one usage line, giving
        // three pieces.
        assertEquals(2, out.split("Usage:").length - 1);
        assertTrue(out.contains("[Steve] You do not have permission to use this!"));
    }

    @Test
    void reloadSavesRecordsAndReadsConfigAgain() throws Exception {
        start("join Steve");
        record("Steve").addFlag("manual", "by test", 20);
        // With minimum-flag at 2, the two diamond breaks below make exactly one xray flag.
        editConfig("minimum-flag: 20", "minimum-flag: 2");
        assertTrue(run("nh reload").contains("Reloaded NotHacks 1.0."));
        // The reload itself must have saved Steve's record, since only the reload ran between the
        // addFlag and this read.
        assertTrue(Files.readString(record("Steve").file.toPath()).contains("by test"));
        breakOre(2, Material.DIAMOND_ORE);
        assertEquals(1, record("Steve").getXray());

        // Removing the list entry leaves DIAMOND_ORE unwatched, so Mod, joined after the reload,
        // sees no mining alert.
        editConfig("- DIAMOND_ORE", "");
        run("nh reload", MOD);
        assertFalse(breakOre(1, Material.DIAMOND_ORE).contains("has mined"));
    }

    @Test
    void consoleReport() throws Exception {
        // Console output is printed with colour codes stripped, so the plain report text can be
        // matched.
        String out = start("join Steve", "nh Steve", "nh Nobody");
        assertTrue(out.contains("Steve has been flagged for hacking 0 times."));
        assertTrue(out.contains("0 manual flags."));
        assertTrue(out.contains("Unknown Player!"));
    }

    @Test
    void reportMenu() throws Exception {
        start(MOD, "join Steve", "as Mod nh Steve");
        assertEquals("§6§lSteve's Report", Bukkit.getPlayer("Mod").getOpenInventory().getTitle());
        // buttons[i] is expected in slots[i]: elytra 11, diamond ore 13, feather 15, red wool 29,
        // red banner 31, birch sign 33, barrier 49.
        Material[] buttons = {Material.ELYTRA, Material.DIAMOND_ORE, Material.FEATHER, Material.RED_WOOL, Material.RED_BANNER, Material.BIRCH_SIGN, Material.BARRIER};
        int[] slots = {11, 13, 15, 29, 31, 33, 49};
        for (int i = 0; i < slots.length; i++) {
            assertEquals(buttons[i], menu("Mod").getItem(slots[i]).getType());
        }
    }

    @Test
    void exitClosesAndClicksMoveNothing() throws Exception {
        start(MOD, "join Steve", "as Mod nh Steve");
        // The server prints "took" only for an uncancelled click on an item, so none of these
        // clicks may be let through. Slot 31 opens the flag list, and the last click lands there.
        assertFalse(run("click Mod 0", "click Mod 31", "click Mod 0").contains("took"));
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu("Mod").getItem(0).getType());
        // The barrier in slot 49 closes the menu, leaving no open inventory.
        run("as Mod nh Steve", "click Mod 49");
        assertNull(Bukkit.getPlayer("Mod").getOpenInventory());
    }

    @Test
    void manualFlag() throws Exception {
        start(MOD, "join Steve", "as Mod nh Steve", "click Mod 29");
        assertEquals(1, record("Steve").getManual());
        // Slot 29 adds a manual flag whose info names the moderator who clicked.
        assertEquals("Flagged by Mod", record("Steve").getFlags().get(0).getInfo());
    }

    @Test
    void flyTest() throws Exception {
        start(MOD, "join Steve", "tp Steve 0.5 100 0.5", "as Mod nh Steve", "click Mod 11");
        // The click on slot 11 itself moves Steve from y 100 down to 64, so he is sent back up
        // before the ticks.
        assertEquals(64, Bukkit.getPlayer("Steve").getLocation().getY());
        run("tp Steve 0.5 100 0.5");
        // Sixty ticks give three seconds in the air, and this run ends in a fly flag.
        assertTrue(tick(60).contains("[Mod] [NotHacks] ➤ Steve has been flagged for flying."));
        assertEquals(1, record("Steve").getFlying());

        // When Steve is not sent back up after the click, the result is "Unable to confirm" and no
        // flag.
        run("as Mod nh Steve", "click Mod 11");
        assertTrue(tick(60).contains("Unable to confirm Steve for fly hacking. (using legit flying methods)"));
        // Stone two blocks from Steve at the same height gives the "not detected in air" result
        // instead of a flag.
        run("setblock world 2 100 0 STONE", "tp Steve 0.5 100 0.5", "as Mod nh Steve", "click Mod 11", "tp Steve 0.5 100 0.5");
        assertTrue(tick(60).contains("(not detected in air)"));
        assertEquals(1, record("Steve").getFlying());
    }

    @Test
    void speedTest() throws Exception {
        String out = start(MOD, "join Steve", "as Mod nh Steve", "click Mod 15", "tp Steve 40.5 64 0.5");
        PlayerRecord steve = record("Steve");
        // The speed test prints reference speeds, and 70.0 b/s for a boat on blue ice is the one
        // the warning below exceeds.
        assertTrue(out.contains("Boat (Blue Ice): 70.0 b/s"));
        // Traced: Steve moved from x 0.5 to 40.5, which is 40 blocks in 10 ticks, or half a
        // second, giving 80.0 b/s. That is above 70, so the plugin warns and adds one speed flag.
        assertTrue(tick(10).contains("Steve is going 80.0 b/s. 00Warn00"));
        assertEquals(1, steve.getSpeed());

        run("as Mod nh Steve", "click Mod 15", "tp Steve 50.5 64 0.5");
        // From x 40.5 to 50.5 is 10 blocks in half a second, giving 20.0 b/s: reported, with no
        // flag.
        assertTrue(tick(10).contains("Steve is going 20.0 b/s."));
        run("as Mod nh Steve", "click Mod 15", "tp Steve 0.5 64 0.5 world_nether");
        // A move to another world aborts the test. Location.distance also throws across worlds.
        assertTrue(tick(10).contains("Target teleported, please try again"));
        run("as Mod nh Steve", "click Mod 15", "quit Steve");
        assertTrue(tick(10).contains("Target logged off, unable to complete calculation."));
        // The record fetched before Steve quit is still the one counted, and neither aborted run
        // added a flag.
        assertEquals(1, steve.getSpeed());
    }

    @Test
    void xrayTestPlacesBaitAndPutsItBack() throws Exception {
        String out = start(MOD, "join Steve", "as Mod nh Steve", "click Mod 13");
        assertTrue(out.contains("Bait placed. Now we wait..."));
        // The click on slot 13 puts one bait location in plugin.xrayBait.
        Location bait = plugin.xrayBait.get(0);
        assertEquals(Material.DIAMOND_ORE, bait.getBlock().getType());
        // All six blocks touching the bait must be solid, so the bait is enclosed.
        for (int[] side : new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}}) {
            assertFalse(bait.clone().add(side[0], side[1], side[2]).getBlock().getType().isAir());
        }
        // After 1000 ticks, which is 50 seconds, the bait is back to the world's stone and the
        // list is empty.
        tick(1000);
        assertEquals(Material.STONE, bait.getBlock().getType());
        assertTrue(plugin.xrayBait.isEmpty());

        run("tp Steve 0.5 64 0.5 world_nether", "as Mod nh Steve", "click Mod 13");
        // In world_nether the bait is ANCIENT_DEBRIS, the second configured xray block.
        assertEquals(Material.ANCIENT_DEBRIS, plugin.xrayBait.get(0).getBlock().getType());
        // A tp with no world name keeps Steve in the nether, now at y 100, where no bait spot is
        // found.
        run("tp Steve 0.5 100 0.5", "as Mod nh Steve");
        assertTrue(run("click Mod 13").contains("Unable to find an open spot to place the bait"));
    }

    @Test
    void breakingBaitFlags() throws Exception {
        start(MOD, "join Steve", "as Mod nh Steve", "click Mod 13");
        Location bait = plugin.xrayBait.get(0);
        // The bait's coordinates are cast to int, so the break hits its block.
        String out = run("break Steve " + (int) bait.getX() + " " + (int) bait.getY() + " " + (int) bait.getZ());
        assertTrue(out.contains("[Mod] [NotHacks] ➤ Steve has broken a bait ore. <Flag>"));
        // Breaking bait adds a flag with this info and removes the bait from the list.
        assertEquals("broken bait ore", record("Steve").getFlags().get(0).getInfo());
        assertTrue(plugin.xrayBait.isEmpty());
    }

    @Test
    void miningAlertsFromMinimumAndFlagsAtEachMultiple() throws Exception {
        start();
        editConfig("minimum-alert: 1", "minimum-alert: 2");
        editConfig("minimum-flag: 20", "minimum-flag: 3");
        run("nh reload", MOD, "join Steve");
        // Traced with minimum-alert 2 and minimum-flag 3: break 1 is silent; break 2 alerts by
        // name; break 3 alerts with the count and adds the first flag. Breaks 4 and 5 add none,
        // and break 6 adds the second, so a flag comes at each multiple of 3.
        assertFalse(breakOre(1, Material.DIAMOND_ORE).contains("has mined"));
        assertTrue(breakOre(1, Material.DIAMOND_ORE).contains("[Mod] [NotHacks] ➤ Steve has mined DIAMOND_ORE."));
        // "0 seconds" because all three breaks ran within the same moment.
        assertTrue(breakOre(1, Material.DIAMOND_ORE).contains("Steve has mined 3 DIAMOND_OREs in 0 seconds."));
        assertEquals(1, record("Steve").getXray());
        breakOre(2, Material.DIAMOND_ORE);
        assertEquals(1, record("Steve").getXray());
        breakOre(1, Material.DIAMOND_ORE);
        assertEquals(2, record("Steve").getXray());
    }

    @Test
    void miningWindowCountsOneTypeWithinFifteenMinutes() throws Exception {
        start(MOD, "join Steve");
        // Sixteen minutes back, just outside the fifteen-minute window.
        long old = System.currentTimeMillis() - 16 * 60 * 1000;
        // Nineteen entries: the first 10 are stale and the other 9 are recent.
        Long[][] window = new Long[19][];
        for (int i = 0; i < window.length; i++) {
            window[i] = new Long[]{0L, i < 10 ? old : System.currentTimeMillis()};
        }
        // The window is kept per player under the UUID string, so preloading it here changes what
        // the next breaks count.
        plugin.xrayList.put(Bukkit.getPlayer("Steve").getUniqueId().toString(), window);
        breakOre(11, Material.ANCIENT_DEBRIS);
        breakOre(1, Material.DIAMOND_ORE);
        // If the 10 stale entries counted, 10 + 9 + 1 = 20 would reach the default minimum-flag of
        // 20 here. The 11 ANCIENT_DEBRIS breaks also flag nothing, though 9 + 11 would make 20.
        assertEquals(0, record("Steve").getXray());
        breakOre(10, Material.DIAMOND_ORE);
        // The 9 recent entries count with the diamond breaks: 9 + 1 + 10 = 20, which reaches 20
        // and flags once.
        assertEquals(1, record("Steve").getXray());
    }

    @Test
    void flagListPages() throws Exception {
        start(MOD, "join Steve");
        for (int i = 0; i < 50; i++) {
            // Flags 0 to 44 are speed and flags 45 to 49 are xray.
            record("Steve").addFlag(i < 45 ? "speed" : "xray", "flag " + i, 20);
        }
        run("as Mod nh Steve", "click Mod 31");
        assertEquals("§c§lSteve's Flags (1)", Bukkit.getPlayer("Mod").getOpenInventory().getTitle());
        // Page 1 holds 45 flags in slots 0 to 44 (the 45th is a speed feather), and slot 45 is
        // filler.
        assertEquals(Material.FEATHER, menu("Mod").getItem(44).getType());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu("Mod").getItem(45).getType());
        // Slot 46 goes to the next page.
        run("click Mod 46");
        assertEquals("§c§lSteve's Flags (2)", Bukkit.getPlayer("Mod").getOpenInventory().getTitle());
        // Page 2 shows the remaining 5 xray flags in slots 0 to 4. Slot 46 is filler there, since
        // there is no next page.
        assertEquals(Material.DIAMOND_ORE, menu("Mod").getItem(4).getType());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu("Mod").getItem(5).getType());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu("Mod").getItem(46).getType());
        // Slot 45 goes back a page.
        run("click Mod 45");
        assertEquals("§c§lSteve's Flags (1)", Bukkit.getPlayer("Mod").getOpenInventory().getTitle());
    }

    @Test
    void clickingAFlagDeletesIt() throws Exception {
        start(MOD, "join Steve");
        for (int i = 0; i < 47; i++) {
            record("Steve").addFlag("speed", "flag " + i, 20);
        }
        record("Steve").addFlag("manual", "flag 47", 10);
        // Traced: page 2 shows flags 45, 46 and 47 in slots 0, 1 and 2. The feather in Mod's own
        // inventory looks like a speed flag but must delete nothing. Slot 2 deletes the manual
        // flag taken at TPS 10, and then slot 0 deletes flag 45. Clicking slot 2 first keeps slot
        // 0 pointing at flag 45.
        run("give Mod FEATHER", "as Mod nh Steve", "click Mod 31", "click Mod 46", "click Mod 0 own", "click Mod 2", "click Mod 0");
        assertEquals(46, record("Steve").getTotalFlags());
        assertEquals(0, record("Steve").getManual());
        assertEquals(0, record("Steve").getLowTPS());
        // Flag 46 moved down into index 45 once flag 45 was gone.
        assertEquals("flag 46", record("Steve").getFlags().get(45).getInfo());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu("Mod").getItem(1).getType());
    }

    @Test
    void joinAlertLeavesOutLowTpsFlags() throws Exception {
        start(MOD, "join Steve");
        record("Steve").addFlag("speed", "slow server", 17);
        // A record whose only flag was taken at low TPS gives no join alert.
        assertFalse(run("quit Steve", "join Steve").contains("has joined"));
        record("Steve").addFlag("speed", "fast", 20);
        // The alert's count covers both flags, including the low-TPS one.
        assertTrue(run("quit Steve", "join Steve").contains("[Mod] [NotHacks] ➤ Steve has joined and has been flagged for hacking 2 times."));
    }

    @Test
    void automaticFlyCheck() throws Exception {
        // Steve is high in the air and falling slowly, and 600 ticks give the automatic check 30
        // seconds.
        start(MOD, "join Steve", "tp Steve 0.5 100 0.5", "velocity Steve 0 -0.5 0");
        assertTrue(tick(600).contains("[Mod] [NotHacks] ➤ Steve has been flagged for flying."));
        assertEquals(1, record("Steve").getFlying());
    }

    @Test
    void automaticFlyCheckSkipsLegitAndNearBlocks() throws Exception {
        // Four 600-tick phases, none of which may flag: flying on, a block beside Steve, a lower
        // height, and zero velocity.
        start(MOD, "join Steve", "tp Steve 0.5 100 0.5", "velocity Steve 0 -0.5 0", "fly Steve on");
        tick(600);
        run("fly Steve off", "setblock world 2 100 0 STONE");
        tick(600);
        run("setblock world 2 100 0 AIR", "tp Steve 0.5 70 0.5");
        tick(600);
        run("tp Steve 0.5 100 0.5", "velocity Steve 0 0 0");
        tick(600);
        assertEquals(0, record("Steve").getFlying());
    }

    @Test
    void recordsSavedAndReadBack() throws Exception {
        start("join Steve", "join Alex");
        record("Steve").addFlag("manual", "auto-saved", 20);
        // 36000 ticks is 30 minutes of game time, and the periodic save has written Steve's record
        // by then.
        tick(36000);
        assertTrue(Files.readString(record("Steve").file.toPath()).contains("auto-saved"));
        record("Alex").addFlag("xray", "after auto-save", 20);
        // Stopping disables the plugin, which must save Alex's newer flag. The second start builds
        // a new server over the same folder and reads both records back.
        run("stop");
        start("join Alex", "join Steve");
        assertEquals(1, record("Steve").getManual());
        assertEquals("after auto-save", record("Alex").getFlags().get(0).getInfo());
    }

    @Test
    void flagsCarryTheMeasuredTps() throws Exception {
        start(MOD, "join Steve");
        // No tick has run yet, so fewer than two times are noted and Lag reports 20.
        assertEquals(20.0, Lag.getTPS());
        for (int i = 0; i < 100; i++) {
            // Traced: 100 times 0.1 s apart span 9.9 s over 99 intervals, giving 10 TPS.
            Lag.tick(i * 100_000_000L);
        }
        run("as Mod nh Steve", "click Mod 29");
        assertEquals(10.0, record("Steve").getFlags().get(0).getTps(), 0.001);
        // A flag taken at 10 TPS counts as low TPS.
        assertEquals(1, record("Steve").getLowTPS());
        // The plugin's scheduled meter notes 200 real times run back to back, replacing all 100
        // slots, and the result is capped at 20.
        tick(200);
        assertEquals(20.0, Lag.getTPS());
    }
}
