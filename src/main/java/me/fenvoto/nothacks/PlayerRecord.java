/*
 * Keeps one player's flags in memory, along with counts per type, and stores them in a YAML file
 * named by the player's UUID. The constructor reloads an existing file by replaying each numbered
 * entry through addFlag, which rebuilds every counter. addFlag and removeFlag keep totalFlags, the
 * type counts and lowTPS in step. saveToFile rewrites the whole file from memory.
 */
package me.fenvoto.nothacks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlayerRecord {
    public Plugin plugin;
    public Player hacker;
    public UUID uuid;
    public File file;
    /**
     * List order decides numbering on save: index 0 is written as key 1.
     */
    public ArrayList<Flag> flags = new ArrayList<>();
    public List<String> previousNames = new ArrayList<>();
    public int totalFlags;

    /**
     * Only the four types named in addFlag have counters; any other type counts only toward
     * totalFlags.
     */
    int flying;
    int speed;
    int xray;
    int manual;
    int lowTPS;

    @SuppressWarnings("unchecked")
    public PlayerRecord(Player hacker, Plugin plugin) throws IOException {
        flying = 0;
        this.hacker = hacker;
        this.plugin = plugin;
        uuid = hacker.getUniqueId();
        // create file if it doesn't already exist
        file = new File(plugin.getDataFolder() + File.separator + "Records" + File.separator + hacker.getUniqueId());
        if (!file.exists()){
          // A new file stays empty until saveToFile runs; the current name starts the history.
          file.createNewFile();
          previousNames.add(hacker.getName());
          totalFlags = 0;
        } else {
          // load existing file
          YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
          // A missing key yields an empty list.
          previousNames = (List<String>) config.getList("previous-names", new ArrayList<String>());
          // The total is reset because the replay below increments it, so the stored total-flags
          // value is never read back.
          totalFlags = 0;
          assert previousNames != null;
          // check if the player's name has changed
          if (!previousNames.contains(hacker.getName())){
              previousNames.add(hacker.getName());
          }

          // addFlag already updates the counters
          int i = 1;
          // Entries must be numbered from 1 with no gaps; with keys 1, 2 and 4, only 1 and 2 load.
          while (config.getString(i + ".type") != null){
              addFlag(config.getString(i + ".type"), config.getString(i + ".info"), config.getDouble(i + ".tps"));
              i++;
          }
        }
    }

    /**
     * Counters overlap: a "speed" flag at 15.0 TPS raises totalFlags, lowTPS and speed. Type
     * matching is case-sensitive.
     */
    public void addFlag(String type, String info, double tps){
        flags.add(new Flag(type, info, tps));
        totalFlags++;
        if (tps <= 17)
            lowTPS++;
        if (type.equals("flying")) {
            flying++;
        }
        if (type.equals("speed")){
            speed++;
        }
        if (type.equals("xray")){
            xray++;
        }
        if (type.equals("manual")){
            manual++;
        }
    }

    /**
     * num is a zero-based index and must not be negative; an index past the end returns false and
     * changes nothing.
     */
    public boolean removeFlag(int num){
        if (flags.size() <= num){
            return false;
        }
        // Mirrors addFlag, so an unknown type changes no type counter.
        switch (flags.get(num).getType()){
            case "speed":
                speed--;
                break;
            case "xray":
                xray--;
                break;
            case "flying":
                flying--;
                break;
            case "manual":
                manual--;
                break;
        }
        if (flags.get(num).getTps() <= 17)
            lowTPS--;
        // Later flags shift down one place, so their indices and saved numbers change.
        flags.remove(num);
        totalFlags--;
        return true;
    }



    public Player getHacker() {
        return hacker;
    }

    public int getTotalFlags() {
        return totalFlags;
    }

    public int getFlying() {
        return flying;
    }

    public int getSpeed() {
        return speed;
    }

    public int getXray() {
        return xray;
    }

    public int getManual() {
        return manual;
    }

    public int getLowTPS() {
        return lowTPS;
    }

    /**
     * Builds a fresh configuration, so flags removed in memory disappear from the file.
     */
    public void saveToFile() throws IOException {
        // update file

        YamlConfiguration newConfig = new YamlConfiguration();
        // set previous names
        newConfig.set("previous-names", previousNames);
        // set total flags
        newConfig.set("total-flags", totalFlags);
        // Starts at 1 to match the constructor's loading loop.
        int i = 1;
        for (Flag flag : flags){
            // add flags to file
            newConfig.set( i + ".type", flag.getType());
            newConfig.set( i + ".info", flag.getInfo());
            newConfig.set( i + ".tps", flag.getTps());
            i++;
        }
        // save file
        newConfig.save(file);
    }

    /**
     * updates the player field from the stored uuid
     */
    public void updatePlayer(){
        // Bukkit returns null here while the player is offline.
        hacker = Bukkit.getPlayer(uuid);
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<String> getPreviousNames() {
        // Returns the live list, so changes to it are written on the next save.
        return previousNames;
    }

    public ArrayList<Flag> getFlags() {
        return flags;
    }
}
