/*
 * Checks PlayerRecord alone: how its counters follow added and removed flags, and how a saved file
 * loads back into a fresh record, including the names it was saved under.
 */
package me.fenvoto.nothacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerRecordTest {
    @TempDir
    File dir;

    /**
     * Each call builds a new record that reads any file already saved for that name. The plugin is
     * a lambda, so its only behaviour is returning dir as the data folder.
     */
    PlayerRecord record(String name) throws Exception {
        new File(dir, "Records").mkdir();
        Plugin plugin = () -> dir;
        return new PlayerRecord(new Player(name, Set.of(), null, System.out), plugin);
    }

    @Test
    void countersFollowAddAndRemove() throws Exception {
        PlayerRecord record = record("Steve");
        // 17 counts as low TPS and 17.5 does not.
        record.addFlag("speed", "", 17);
        record.addFlag("other", "", 17.5);
        assertEquals(1, record.getLowTPS());
        // Index 2 is past the two flags, so nothing is removed.
        assertFalse(record.removeFlag(2));
        assertEquals(2, record.getTotalFlags());
        assertTrue(record.removeFlag(0));
        // Removing the speed flag also drops its speed and low-TPS counts.
        assertEquals(List.of(1, 0, 0), List.of(record.getTotalFlags(), record.getSpeed(), record.getLowTPS()));
    }

    @Test
    void savedRecordLoadsBackWithANewName() throws Exception {
        PlayerRecord saved = record("Steve");
        saved.addFlag("manual", "first", 20);
        saved.addFlag("xray", "second", 12.5);
        saved.addFlag("flying", "third", 20);
        saved.saveToFile();
        PlayerRecord loaded = record("Steve");
        assertEquals(List.of("first", "second", "third"), loaded.getFlags().stream().map(Flag::getInfo).toList());
        // The 12.5 TPS xray flag is the only low-TPS one.
        assertEquals(List.of(3, 1, 1, 1, 1), List.of(loaded.getTotalFlags(), loaded.getManual(), loaded.getXray(), loaded.getFlying(), loaded.getLowTPS()));
        assertEquals(12.5, loaded.getFlags().get(1).getTps());

        PlayerRecord renamed = record("Steve2");
        // Steve's saved file now sits under Steve2's record file, so loading Steve2 finds both
        // names.
        Files.copy(saved.file.toPath(), renamed.file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertEquals(List.of("Steve", "Steve2"), record("Steve2").getPreviousNames());
        record("Alex");
        assertEquals(List.of("Alex"), record("Alex").getPreviousNames());
    }
}
