/*
 * Runs an anti-cheat plugin for a Bukkit server that watches players for flying, for heavy mining
 * of configured ores and for breaking placed bait ores, and stores the resulting flags in one
 * PlayerRecord per player. Moderators inspect and test players through the nh command and two
 * chest menus: the report menu and a paged flag list. onEnable wires the command and event
 * handlers, loads settings, starts the Lag tick task and schedules the periodic record save and
 * the automatic flight scan. onDisable and the reload command also save every record. Every
 * detection and menu click gets its record through getHackerRecord, which shares the records list.
 * Menus are recognised later only by their title text and by comparing clicked items with fresh
 * copies from items, so titles, slots and item looks must stay in step between the code that
 * builds menus and the code that reads them.
 */
package me.fenvoto.nothacks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves as the plugin entry point, the command executor and the event listener at once, so this
 * one instance is registered for both commands and events in onEnable.
 */
public final class NotHacks extends JavaPlugin implements CommandExecutor, Listener{

    /**
     * Put before every alert and reply; it ends in RESET so colours written after it start fresh.
     */
    public String prefix = ChatColor.GRAY + "[" + ChatColor.AQUA + "Not" + ChatColor.LIGHT_PURPLE + "Hacks" + ChatColor.GRAY + "] " +
            ChatColor.DARK_GRAY + "➤ " + ChatColor.RESET + "";
    /**
     * Records folder under the plugin data folder, created in onEnable when it is absent.
     */
    File recordFolder = new File(this.getDataFolder() + File.separator + "Records");
    /**
     * These defaults hold only until loadConfig replaces them from the config file during
     * onEnable.
     */
    public int alertFlagAmount = 1;
    public boolean joinAlert = true;
    public boolean flyAlert = true;
    public boolean speedAlert = true;
    /**
     * xrayAlert and xrayFlag are counts of same-material breaks within the last 15 minutes that
     * trigger a staff message and a flag, as checked in onBreakBlock.
     */
    public int xrayAlert = 1;
    public int xrayFlag = 20;

    /**
     * Inside the anonymous BukkitRunnable classes below, this refers to the runnable, so they
     * schedule nested tasks through this field instead.
     */
    public Plugin plugin = this;

    /**
     * Holds one record per player UUID, filled lazily by getHackerRecord and saved by the
     * 30-minute timer, onDisable and the reload command.
     */
    public ArrayList<PlayerRecord> records = new ArrayList<>();
    /**
     * Keyed by player UUID string; each value is an array of [index into xrayBlocks, break time in
     * ms] pairs kept in break order and pruned to the last 15 minutes on every tracked break.
     */
    public Map<String, Long[][]> xrayList = new HashMap<>();
    /**
     * Filled from config names; an unknown name adds null, which never equals a broken block's
     * type, so it matches no block.
     */
    public ArrayList<Material> xrayBlocks = new ArrayList<>();
    /**
     * Block-aligned locations of placed bait ores; each entry is removed when broken or when its
     * 1000-tick restore task runs.
     */
    public List<Location> xrayBait = new ArrayList<>();

    @Override
    public void onEnable() {
        // Plugin startup logic
        Objects.requireNonNull(this.getCommand("nh")).setExecutor(this);
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        // Writes the bundled config only when no config file exists yet, so loadConfig reads
        // either the server's own file or the bundled defaults.
        this.saveDefaultConfig();
        loadConfig();
        if (!recordFolder.exists()){
            recordFolder.mkdir();
        }
        // Lag runs every tick after a 100-tick delay; every flag added in this class records
        // Lag.getTPS() at the moment of flagging.
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this,new Lag(),100L, 1L);

        // auto save player detailed records feature
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs every 36000 ticks (30 minutes at 20 TPS), on the main thread, where records
                // are added and flagged. A failed save is printed and the other records still save.
                for (PlayerRecord record : records){
                    try {
                        record.saveToFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.runTaskTimer(this,36000L,36000L);


        // automatic flight check feature
        new BukkitRunnable() {
            @Override
            public void run() {
                // Each online player passes three filters in turn: legit movement or ground
                // directly below, then any block in the surrounding box, then ground 3 to 9 blocks
                // below. Only players passing all three get the delayed re-check.
                for (Player p : Bukkit.getOnlinePlayers()) {
                            // skip players using legit flying methods, standing on a block, or not moving downward
                            if (p.isGliding() || p.isFlying() || p.hasPotionEffect(PotionEffectType.SLOW_FALLING) || p.hasPotionEffect(PotionEffectType.LEVITATION) || !p.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().isAir() || p.getVelocity().getY() >= 0){
                                continue;
                            }
                            // check if player is in a tight space

                            Location location = p.getLocation().add(2,3,2);
                            // The probe starts 2 blocks out on x and z and 3 up from the player.
                            // Any non-air block in the 5 by 7 by 5 box from there counts as
                            // nearby, and the player is skipped as possibly climbing or jumping.
                            boolean blockNear = false;
                            // The labelled break leaves all three loops at the first solid block,
                            // so an enclosed player costs one block lookup while a player in open
                            // air costs all 5 x 7 x 5 = 175.
                            loop: for (int x = 0; x < 5; x++) {
                                for (int y = 0; y < 7; y++) {
                                    for (int z = 0; z < 5; z++) {
                                        Location probe = location.clone().subtract(x, y, z);
                                        if (!probe.getBlock().getType().isAir()){
                                            blockNear = true;
                                            break loop;
                                        }
                                    }
                                }
                            }
                            if (blockNear){
                                continue;
                            }
                            // player did a fly hack! double check in 1 second
                            // Blocks 3 to 9 below the player are checked. Ground that close could
                            // be an ordinary jump or fall, so only players high in open air go on.
                            boolean closeToGround = false;

                            // i + 3 gives offsets 3 to 9; for a player at y 100, the blocks at y
                            // 97 down to y 91 are probed.
                            for (int i = 0; i < 7; i++) {
                                 if (!p.getLocation().subtract(0,i + 3,0).getBlock().getType().isAir()){
                                     closeToGround = true;
                                     break;
                                 }
                            }
                            if (closeToGround) {
                                continue;
                            }
                            // The runnable captures p and runs 20 ticks later against the player's
                            // position at that time, so a player who landed, started gliding or
                            // stopped falling during that second is dropped.
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    // make sure they are still moving down through the air
                                    if (p.isGliding() || p.isFlying() || p.hasPotionEffect(PotionEffectType.SLOW_FALLING) || p.hasPotionEffect(PotionEffectType.LEVITATION) || !p.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().isAir() || p.getVelocity().getY() >= 0) {
                                        return;
                                    }
                                    // check if player is in a tight space
                                    Location location = p.getLocation().add(2, 3, 2);
                                    // Same 5 by 7 by 5 box as the first pass; the
                                    // 3-to-9-blocks-below ground check is not repeated here.
                                    boolean blockNear = false;
                                    loop:
                                    for (int x = 0; x < 5; x++) {
                                        for (int y = 0; y < 7; y++) {
                                            for (int z = 0; z < 5; z++) {
                                                Location probe = location.clone().subtract(x, y, z);
                                                if (!probe.getBlock().getType().isAir()) {
                                                    blockNear = true;
                                                    break loop;
                                                }
                                            }
                                        }
                                    }
                                    if (blockNear) {
                                        return;
                                    }
                                    //player is fly hacking, give a flag

                                    System.out.println(Lag.getTPS());

                                    PlayerRecord hackerRecord = null;
                                    try {
                                        // getHackerRecord throws only while creating a new record;
                                        // that exception is printed here.
                                        hackerRecord = getHackerRecord(p);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Coordinates and velocity are cast to int, which truncates
                                    // toward zero, so a downward speed of -0.8 is stored as y0.
                                    hackerRecord.addFlag("flying", "Location: x" + (int) p.getLocation().getX() + " y" + (int) p.getLocation().getY() + " z" + (int) p.getLocation().getZ() + " Velocity: x" + (int) p.getVelocity().getX() + " y" + (int) p.getVelocity().getY() + " z" + (int) p.getVelocity().getZ(), Lag.getTPS());
                                    // flyAlert controls only the console and staff messages; the
                                    // flag above is added whether it is on or off.
                                    if (flyAlert) {
                                        System.out.println(prefix + ChatColor.LIGHT_PURPLE + p.getName() + ChatColor.RED + " has been flagged for flying. TPS: " + Lag.getTPS());
                                        System.out.println(ChatColor.RED + "Location: " + (int) p.getLocation().getX() + " " + (int) p.getLocation().getY() + " " + (int) p.getLocation().getZ() + " Velocity: x" + (int) p.getVelocity().getX() + " y" + (int) p.getVelocity().getY() + " z" + (int) p.getVelocity().getZ());

                                        // Staff alerts in this class go only to online players
                                        // holding the nothacks.alerts permission.
                                        for (Player player : Bukkit.getOnlinePlayers()){
                                            if (player.hasPermission("nothacks.alerts")){
                                                player.sendMessage(prefix + ChatColor.LIGHT_PURPLE + p.getName() + ChatColor.RED + " has been flagged for flying. TPS: " + Lag.getTPS());
                                                player.sendMessage(ChatColor.RED + "Location: x" + (int) p.getLocation().getX() + " y" + (int) p.getLocation().getY() + " z" + (int) p.getLocation().getZ() + " Velocity: x" + (int) p.getVelocity().getX() + " y" + (int) p.getVelocity().getY() + " z" + (int) p.getVelocity().getZ());
                                            }
                                        }
                                    }
                                }
                            }.runTaskLater(plugin, 20L); // re-check after 20 ticks
                }
            }
        }.runTaskTimer(this, 100L, 600L); // check every 30 seconds

    }
    // load the config
    public void loadConfig(){
        // reloadConfig rereads the file from disk, so edits made while the server runs take effect
        // through /nh reload.
        reloadConfig();
        joinAlert = getConfig().getBoolean("alerts.join-alerts.enabled");
        // The number of flags, not counting low-TPS ones, that a joining player needs before
        // onJoin sends an alert.
        alertFlagAmount = getConfig().getInt("alerts.join-alerts.minimum-flags");

        flyAlert = getConfig().getBoolean("alerts.flag-alerts.fly");
        speedAlert = getConfig().getBoolean("alerts.flag-alerts.speed");
        xrayAlert = getConfig().getInt("alerts.flag-alerts.xray.minimum-alert");
        xrayFlag = getConfig().getInt("alerts.flag-alerts.xray.minimum-flag");
        List<String> blocks = getConfig().getStringList("alerts.flag-alerts.xray.blocks");

        // The list is cleared first so that a reload replaces it instead of appending duplicates.
        // Entries in xrayList store positions in this list, so they keep their meaning only while
        // the block order in config stays the same.
        xrayBlocks.clear();
        for (String blockName : blocks){
            xrayBlocks.add(Material.getMaterial(blockName));
        }

    }

    @Override
    public void onDisable() {
// save player detailed records
        for (PlayerRecord record : records){
            try {
                record.saveToFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only nh is handled; any other command routed here does nothing and still returns true.
        if (command.getName().equalsIgnoreCase("nh")) {
            if (sender.hasPermission("nothacks.moderator")) {
                // Exactly one argument is accepted; none, or more than one, prints the usage text.
                if (args.length == 0) {
                    sender.sendMessage(prefix + ChatColor.YELLOW + "Usage:");
                    sender.sendMessage(ChatColor.YELLOW + "/nh" + " (Player Name)");
                } else if (args.length > 1){
                    sender.sendMessage(prefix + ChatColor.YELLOW + "Usage:");
                    sender.sendMessage(ChatColor.YELLOW + "/nh" + " (Player Name)");
                }
                else if (args[0].equalsIgnoreCase("reload")){
                    // Saves all in-memory records to disk, then rereads settings. The records stay
                    // loaded in memory.
                    for (PlayerRecord record : records){
                        try {
                            record.saveToFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    loadConfig();
                    sender.sendMessage(prefix + ChatColor.YELLOW + "Reloaded NotHacks " + this.getDescription().getVersion() + ".");
                } else {
                    // Bukkit.getPlayer matches only online players, so the name of an offline
                    // player gets Unknown Player.
                    if (Bukkit.getPlayer(args[0]) != null) {
                        Player player = Bukkit.getPlayer(args[0]);
                        assert player != null;
                        // Players get the chest menu. The console and other non-player senders
                        // cannot open inventories, so they get the text report.
                        if (sender instanceof Player) {
                            sender.sendMessage(prefix + ChatColor.YELLOW + "Opening testing menu for " + player.getName() + ".");
                            try {
                                openMenu((Player) sender, player);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            sender.sendMessage(prefix + ChatColor.YELLOW + "Player report for " + player.getName() + ".");
                            try {
                                messageReport(sender, player);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        sender.sendMessage(prefix + ChatColor.YELLOW + "Unknown Player!");
                    }
                }
            } else {
                sender.sendMessage(ChatColor.RED + "You do not have permission to use this!");

            }
        }
        // Always returning true stops Bukkit from printing the plugin.yml usage text, even for
        // senders without permission.
        return true;
    }

    /**
     * Builds the 54-slot report menu that mod sees about hacker and opens it. onInventoryClick
     * finds this menu by the gold bold code and the text 's Report in its title, and reads the
     * player name from before the apostrophe, so this title format must not change.
     */
    public void openMenu(Player mod, Player hacker) throws IOException {
        // get player record
        PlayerRecord hackerRecord = getHackerRecord(hacker);

        Inventory menu = Bukkit.createInventory(mod,54, ChatColor.GOLD + "" + ChatColor.BOLD + hacker.getName() + "'s Report");
        ItemStack[] contents = menu.getContents();
        // Every slot starts as a filler pane, and the fixed slots set below overwrite that.
        Arrays.fill(contents, items("fill"));

        ItemStack flagInfo = new ItemStack(Material.RED_BANNER);

        ItemMeta flagMeta = flagInfo.getItemMeta();
        assert flagMeta != null;
        flagMeta.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + "Flag Info");
        ArrayList<String> flagLore = new ArrayList<>();
        flagLore.add("");
        // Lore lines show the record's total count and each per-type count; the same lines are
        // rebuilt in onInventoryClick to recognise this banner.
        flagLore.add(ChatColor.GOLD + "Total Flags: " + ChatColor.BLUE + hackerRecord.getTotalFlags());
        flagLore.add(ChatColor.GOLD + "Flying Flags: " + ChatColor.BLUE + hackerRecord.getFlying());
        flagLore.add(ChatColor.GOLD + "Speed Flags: " + ChatColor.BLUE + hackerRecord.getSpeed());
        flagLore.add(ChatColor.GOLD + "Xray Flags: " + ChatColor.BLUE + hackerRecord.getXray());
        flagLore.add(ChatColor.GOLD + "Manual Flags: " + ChatColor.BLUE + hackerRecord.getManual());
        flagLore.add(ChatColor.GOLD + "Low TPS Flags: " + ChatColor.BLUE + hackerRecord.getLowTPS());
        flagLore.add("");
        flagMeta.setLore(flagLore);
        flagInfo.setItemMeta(flagMeta);

        ItemStack usernames = new ItemStack(Material.BIRCH_SIGN);

        ItemMeta nameMeta = usernames.getItemMeta();
        assert nameMeta != null;
        nameMeta.setDisplayName(ChatColor.BLUE + "" + ChatColor.BOLD + "Previous Usernames");
        ArrayList<String> nameLore = new ArrayList<>();
        nameLore.add("");
        // Each previous name held by the record gets its own lore line, framed by blank lines.
        for (String previousName : hackerRecord.getPreviousNames()){
            nameLore.add(ChatColor.DARK_BLUE + previousName);
        }
        nameLore.add("");
        nameMeta.setLore(nameLore);

        usernames.setItemMeta(nameMeta);

        // Slot = row * 9 + column, counted from 0: 11, 13 and 15 are columns 2, 4 and 6 of row 1,
        // 29, 31 and 33 are the same columns of row 3, and 49 is the middle of the bottom row.
        contents[11] = items("flyTest");
        contents[13] = items("xrayTest");
        contents[15] = items("speedTest");
        contents[29] = items("manualFlag");
        contents[31] = flagInfo; // flag info
        contents[33] = usernames;
        contents[49] = items("exit");
        menu.setContents(contents);
        mod.openInventory(menu);
    }

    /**
     * Text version of the report for senders that cannot open a menu, showing the same counts as
     * the banner lore.
     */
    public void messageReport(CommandSender sender, Player hacker) throws IOException {
        PlayerRecord hackerRecord = getHackerRecord(hacker);

        sender.sendMessage(ChatColor.GOLD + hacker.getName() + " has been flagged for hacking " +
                ChatColor.BLUE + hackerRecord.getTotalFlags() + ChatColor.GOLD + " times.");

        sender.sendMessage(ChatColor.BLUE + "" + hackerRecord.getFlying() + ChatColor.GOLD + " for flying.");
        sender.sendMessage(ChatColor.BLUE + "" + hackerRecord.getSpeed() +  ChatColor.GOLD + " for speed.");
        sender.sendMessage(ChatColor.BLUE + "" + hackerRecord.getXray() + ChatColor.GOLD + " for xray.");
        sender.sendMessage(ChatColor.BLUE + "" + hackerRecord.getManual() + ChatColor.GOLD + " manual flags.");
        sender.sendMessage(ChatColor.BLUE + "" + hackerRecord.getLowTPS() + ChatColor.GOLD + " low tps (below 17) flags.");


    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) throws IOException {
        // Fetching the record on join creates one for a player who has none, so every player who
        // joins ends up in records.
        PlayerRecord hackerRecord = getHackerRecord(event.getPlayer());

        // Called before any count is read for the alert check.
        hackerRecord.updatePlayer();

        // Low-TPS flags are subtracted before the threshold is compared; with 5 total, 3 low-TPS
        // and a minimum of 2, 5 - 3 = 2 passes, while the message still shows the total of 5.
        if (joinAlert && hackerRecord.getTotalFlags() - hackerRecord.getLowTPS() >= alertFlagAmount) {
            System.out.println(prefix + ChatColor.BLUE + event.getPlayer().getName() + ChatColor.DARK_AQUA + " has joined and has been flagged for hacking " +
                    ChatColor.BLUE + hackerRecord.getTotalFlags() + ChatColor.DARK_AQUA + " times.");
            for (Player player : Bukkit.getOnlinePlayers()){
                if (player.hasPermission("nothacks.alerts")){
                    player.sendMessage(prefix + ChatColor.BLUE + event.getPlayer().getName() + ChatColor.DARK_AQUA + " has joined and has been flagged for hacking " +
                            ChatColor.BLUE + hackerRecord.getTotalFlags() + ChatColor.DARK_AQUA + " times.");
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) throws IOException {
        // Any inventory whose title contains both the gold bold code and 's Report is treated as
        // the report menu. Every click in it is cancelled, including clicks in the moderator's own
        // inventory slots.
        if (event.getView().getTitle().contains(ChatColor.GOLD + "" + ChatColor.BOLD + "") && event.getView().getTitle().contains("'s Report")){
            event.setCancelled(true);
            // The click stays cancelled, and a null current item has nothing to compare.
            if (event.getCurrentItem() == null){
                return;
            }
            // For a title reading gold bold Steve's Report, the text before the first apostrophe
            // with colours stripped gives Steve.
            Player hacker = Bukkit.getPlayer(ChatColor.stripColor(event.getView().getTitle().substring(0,event.getView().getTitle().indexOf('\''))));

            // The report target has left, so the menu closes instead of acting on a missing
            // player.
            if (hacker == null){
                event.getWhoClicked().closeInventory();
                event.getWhoClicked().sendMessage(prefix + ChatColor.RED + "Player has left the game.");
                return;
            }


            PlayerRecord hackerRecord = getHackerRecord(hacker);

            // The banner is rebuilt with current counts only to compare it against the clicked
            // item. isSimilar compares material and meta, lore included, so the click opens the
            // flag list only while the counts still match what the menu showed.
            ItemStack flagInfo = new ItemStack(Material.RED_BANNER);

            ItemMeta flagMeta = flagInfo.getItemMeta();
            assert flagMeta != null;
            flagMeta.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + "Flag Info");
            ArrayList<String> flagLore = new ArrayList<>();
            flagLore.add("");
            flagLore.add(ChatColor.GOLD + "Total Flags: " + ChatColor.BLUE + hackerRecord.getTotalFlags());
            flagLore.add(ChatColor.GOLD + "Flying Flags: " + ChatColor.BLUE + hackerRecord.getFlying());
            flagLore.add(ChatColor.GOLD + "Speed Flags: " + ChatColor.BLUE + hackerRecord.getSpeed());
            flagLore.add(ChatColor.GOLD + "Xray Flags: " + ChatColor.BLUE + hackerRecord.getXray());
            flagLore.add(ChatColor.GOLD + "Manual Flags: " + ChatColor.BLUE + hackerRecord.getManual());
            flagLore.add(ChatColor.GOLD + "Low TPS Flags: " + ChatColor.BLUE + hackerRecord.getLowTPS());
            flagLore.add("");
            flagMeta.setLore(flagLore);
            flagInfo.setItemMeta(flagMeta);

            ItemStack usernames = new ItemStack(Material.BIRCH_SIGN);

            ItemMeta nameMeta = usernames.getItemMeta();
            assert nameMeta != null;
            nameMeta.setDisplayName(ChatColor.BLUE + "" + ChatColor.BOLD + "Previous Usernames");
            ArrayList<String> nameLore = new ArrayList<>();
            nameLore.add("");
            for (String previousName : hackerRecord.getPreviousNames()){
                nameLore.add(ChatColor.DARK_BLUE + previousName);
            }
            nameLore.add("");
            nameMeta.setLore(nameLore);

            usernames.setItemMeta(nameMeta);

            // Each check below compares against a freshly built copy. The buttons all use
            // different materials, so one click matches at most one of these separate ifs.
            if (event.getCurrentItem().isSimilar(items("exit"))){
                event.getWhoClicked().closeInventory();
            }

            if (event.getCurrentItem().isSimilar(flagInfo)){
                // Opens page 1 of the flag list, replacing this menu.
                openFlagInv((Player) event.getWhoClicked(), hacker, 1);
            }

            if (event.getCurrentItem().isSimilar(items("manualFlag"))){
                event.getWhoClicked().closeInventory();
                // The flag info names the moderator who clicked, and the menu is closed first.
                hackerRecord.addFlag("manual", "Flagged by " + event.getWhoClicked().getName(),Lag.getTPS());
                event.getWhoClicked().sendMessage(prefix + ChatColor.YELLOW + "You manually flagged " + hacker.getName() + ".");
            }

            if (event.getCurrentItem().isSimilar(items("flyTest"))){
                // getLocation hands back a new Location, so the subtract calls below move only
                // this copy, not the player.
                Location below = hacker.getLocation();

                // Walks down at most 100 blocks. From y 80 over ground at y 64, the loop stops on
                // the block at 64 and the player goes to 65. After 100 air blocks, the column's
                // highest block is used instead.
                int max = 100;
                while (below.getBlock().getType().isAir()){
                    below = below.subtract(0,1,0);
                    max -- ;
                    if (max == 0){
                        below = below.getWorld().getHighestBlockAt(below).getLocation();
                        break;
                    }
                }
                // Adding 1 puts the feet on top of the found block rather than inside it.
                below = below.add(0,1,0);
                hacker.teleport(below);

                // Runs 60 ticks after the teleport. This check looks only at legit movement, the
                // block under the feet and the 5 by 7 by 5 box, not at velocity or at ground 3 to
                // 9 blocks below.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // check that the player isn't using legit flying methods and is standing over air
                        if (hacker.isGliding() || hacker.isFlying() || hacker.hasPotionEffect(PotionEffectType.SLOW_FALLING) || hacker.hasPotionEffect(PotionEffectType.LEVITATION) || !hacker.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().isAir()) {
                            // Test results go only to the moderator who clicked, not to other
                            // staff.
                            event.getWhoClicked().sendMessage(prefix + ChatColor.DARK_PURPLE + "Unable to confirm " + ChatColor.DARK_PURPLE + hacker.getName() + ChatColor.DARK_PURPLE + " for fly hacking. (using legit flying methods)");
                            return;
                        }

                        // check if player is in a tight space

                        Location location = hacker.getLocation().add(2,3,2);
                        boolean blockNear = false;
                        loop: for (int x = 0; x < 5; x++) {
                            for (int y = 0; y < 7; y++) {
                                for (int z = 0; z < 5; z++) {
                                    Location probe = location.clone().subtract(x, y, z);
                                    if (!probe.getBlock().getType().isAir()){
                                        blockNear = true;
                                        break loop;
                                    }
                                }
                            }
                        }
                        if (blockNear){
                            event.getWhoClicked().sendMessage(prefix + ChatColor.DARK_PURPLE + "Unable to confirm " + ChatColor.DARK_PURPLE + hacker.getName() + ChatColor.DARK_PURPLE + " for fly hacking. (not detected in air)");
                            return;
                        }


                        //player is fly hacking, give a flag

                        PlayerRecord hackerRecord = null;
                        try {
                            hackerRecord = getHackerRecord(hacker);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A confirmed test adds a flying flag in the same format as the automatic
                        // scan, but sends no alert to other staff.
                        hackerRecord.addFlag("flying","Location: x" + (int) hacker.getLocation().getX() + " y" + (int) hacker.getLocation().getY() + " z" + (int) hacker.getLocation().getZ() + " Velocity: x" + (int)hacker.getVelocity().getX() + " y" + (int) hacker.getVelocity().getY() + " z" + (int) hacker.getVelocity().getZ(),Lag.getTPS());

                            event.getWhoClicked().sendMessage(prefix + ChatColor.LIGHT_PURPLE + hacker.getName() + ChatColor.RED + " has been flagged for flying. TPS: " + Lag.getTPS() );
                            event.getWhoClicked().sendMessage(ChatColor.RED + "Location: x" + (int) hacker.getLocation().getX() + " y" + (int) hacker.getLocation().getY() + " z" + (int) hacker.getLocation().getZ() + " Velocity: x" + (int)hacker.getVelocity().getX() + " y" + (int) hacker.getVelocity().getY() + " z" + (int) hacker.getVelocity().getZ());
                        return;
                    }
                }.runTaskLater(plugin,60); // 3 second check
            }

            if (event.getCurrentItem().isSimilar(items("speedTest"))){

                event.getWhoClicked().closeInventory();
                event.getWhoClicked().sendMessage(prefix + ChatColor.YELLOW + "Regular Speeds: ");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Sprinting: " + ChatColor.GOLD + "5.6 b/s");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Speed II: " + ChatColor.GOLD + "7.9 b/s");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Soul Speed III: " + ChatColor.GOLD + "9.1 b/s");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Minecart: " + ChatColor.GOLD + "8.0 b/s");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Boat (Water): " + ChatColor.GOLD + "8.0 b/s");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Boat (Blue Ice): " + ChatColor.GOLD + "70.0 b/s");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Boat (Other Ice): " + ChatColor.GOLD + "40.0 b/s");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Fastest Horse: " + ChatColor.GOLD + "14.2 b/s");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Flying: " + ChatColor.GOLD + "22.0 b/s");
                event.getWhoClicked().sendMessage(ChatColor.YELLOW + "Elytra (0° Pitch): " + ChatColor.GOLD + "5.6 b/s");
                event.getWhoClicked().sendMessage(ChatColor.DARK_GRAY +""+ ChatColor.BOLD + "---------------------------");
                // first is taken at the click and second 10 ticks later, which is 0.5 seconds at
                // 20 TPS, so distance times 2 gives blocks per second. Blocks 20 apart give 40
                // b/s, reported only; blocks 40 apart give 80 b/s, which is above 70, so it warns
                // and adds a speed flag.
                Location first = hacker.getLocation();

                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (hacker.isOnline()){
                            Location second = hacker.getLocation();

                            // Location.distance throws for locations in different worlds, so a
                            // world change is reported instead of measured.
                            if (second.getWorld().equals(first.getWorld())) {

                                if (first.distance(second) * 2 > 70){
                                    // Math.round(v * 100) / 100.0 keeps two decimals, so 80.456 is
                                    // shown as 80.46.
                                    event.getWhoClicked().sendMessage(prefix + ChatColor.LIGHT_PURPLE + hacker.getName() + ChatColor.RED + " is going " + Math.round(first.distance(second) * 2 * 100.0) / 100.0 + " b/s. " + ChatColor.DARK_RED + "" + ChatColor.BOLD + "" + ChatColor.MAGIC + "00" + ChatColor.RED + "" + ChatColor.BOLD + "Warn" + ChatColor.DARK_RED + "" + ChatColor.BOLD + "" + ChatColor.MAGIC + "00");
                                    try {
                                        getHackerRecord(hacker);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The flag goes to the hackerRecord fetched when the click was
                                    // handled; the getHackerRecord call just above does not change
                                    // which record is used.
                                    hackerRecord.addFlag("speed","Going " + (Math.round(first.distance(second) * 2 * 100.0) / 100.0) + " b/s",Lag.getTPS());
                                } else {
                                    event.getWhoClicked().sendMessage(prefix + ChatColor.LIGHT_PURPLE + hacker.getName() + ChatColor.RED + " is going " + Math.round(first.distance(second) * 2 * 100.0) / 100.0 + " b/s.");
                                }
                            } else {
                                event.getWhoClicked().sendMessage(prefix + ChatColor.RED + "Target teleported, please try again");
                            }
                        } else{
                            event.getWhoClicked().sendMessage(prefix + ChatColor.RED + "Target logged off, unable to complete calculation.");
                        }
                    }
                }.runTaskLater(this,10); // 0.5 second check
            }

            if (event.getCurrentItem().isSimilar(items("xrayTest"))){
                event.getWhoClicked().closeInventory();

                // Tries up to 700 random spots. looking turns false once bait is placed, and the
                // loop then ends at the top of its next pass.
                boolean looking = true;
                int repeat = 700;

                do {
                    if (!looking){
                        break;
                    }
                    // In the Nether, ancient debris replaces netherrack; elsewhere, diamond ore
                    // replaces stone. The chosen block must be that base block, and all six of its
                    // face neighbours must be non-air.
                    if (hacker.getWorld().getEnvironment().equals(World.Environment.NETHER)){
                        // Each axis gets 5 minus a random value in [0, 10), an offset from just
                        // above -5 up to 5, so spots fall in a cube about 10 blocks wide around
                        // the player.
                        Location block =  new Location(hacker.getWorld(), hacker.getLocation().getX() + (5 - Math.random()*10), hacker.getLocation().getY() + (5 - Math.random()*10), hacker.getLocation().getZ() + (5 - Math.random()*10));

                        if (block.getBlock().getType() == Material.NETHERRACK // only place bait hidden behind solid blocks
                                && !new Location(block.getWorld(),block.getX() + 1,block.getY(), block.getZ()).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX() - 1,block.getY(), block.getZ()).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX(),block.getY() + 1, block.getZ()).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX(),block.getY() - 1, block.getZ()).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX(),block.getY(), block.getZ() + 1).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX(),block.getY(), block.getZ() - 1).getBlock().getType().isAir()

                        ) {
                            looking = false;
                            block.getBlock().setType(Material.ANCIENT_DEBRIS);
                            event.getWhoClicked().sendMessage(prefix + ChatColor.YELLOW + "Bait placed. Now we wait...");
                            // Stores the block-aligned location from getBlock, not the random
                            // fractional one, so it equals the location that BlockBreakEvent
                            // reports for this block.
                            xrayBait.add(block.getBlock().getLocation());
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    // After 1000 ticks, 50 seconds at 20 TPS, the block is set
                                    // back to netherrack and the location leaves xrayBait, whether
                                    // or not the block was mined in between.
                                    block.getBlock().setType(Material.NETHERRACK); // make sure we put it back
                                    xrayBait.remove(block.getBlock().getLocation());
                                }
                            }.runTaskLater(plugin,1000); // 50 seconds later
                        }
                    } else {
                        Location block =  new Location(hacker.getWorld(), hacker.getLocation().getX() + (5 - Math.random()*10), hacker.getLocation().getY() + (5 - Math.random()*10), hacker.getLocation().getZ() + (5 - Math.random()*10));

                        if (block.getBlock().getType() == Material.STONE // only place bait hidden behind solid blocks
                                && !new Location(block.getWorld(),block.getX() + 1,block.getY(), block.getZ()).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX() - 1,block.getY(), block.getZ()).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX(),block.getY() + 1, block.getZ()).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX(),block.getY() - 1, block.getZ()).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX(),block.getY(), block.getZ() + 1).getBlock().getType().isAir()
                                && !new Location(block.getWorld(),block.getX(),block.getY(), block.getZ() - 1).getBlock().getType().isAir()

                        ) {
                            looking = false;
                            block.getBlock().setType(Material.DIAMOND_ORE);
                            event.getWhoClicked().sendMessage(prefix + ChatColor.YELLOW + "Bait placed. Now we wait...");
                            xrayBait.add(block.getBlock().getLocation());
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    block.getBlock().setType(Material.STONE); // make sure we put it back
                                    xrayBait.remove(block.getBlock().getLocation());
                                }
                            }.runTaskLater(plugin,1000); // 50 seconds later
                        }
                    }

                    // Counts every attempt; after 700 spots without placing bait, the moderator is
                    // told to try again.
                    repeat --;
                    if (repeat == 0){
                        event.getWhoClicked().sendMessage(prefix + ChatColor.RED + "Unable to find an open spot to place the bait, please try again.");
                        break;
                    }
                } while (true);

            }
        } // end of player report menu interactions

        // Flag list menus are recognised by the red bold code and the text 's Flags in the title.
        // Clicks there are cancelled the same way as in the report menu.
        if (event.getView().getTitle().contains(ChatColor.RED + "" + ChatColor.BOLD + "") && event.getView().getTitle().contains("'s Flags")){
            event.setCancelled(true);
            if (event.getCurrentItem() == null){
                return;
            }

            Player hacker = Bukkit.getPlayer(ChatColor.stripColor(event.getView().getTitle().substring(0,event.getView().getTitle().indexOf('\''))));

            if (hacker == null){
                event.getWhoClicked().closeInventory();
                event.getWhoClicked().sendMessage(prefix + ChatColor.RED + "Player has left the game.");
                return;
            }

            PlayerRecord hackerRecord = getHackerRecord(hacker);

            // The page number is read from between the parentheses in the title; page 2 gives (2 -
            // 1) * 45 = 45 as the index of the first flag shown.
            int firstFlag = (Integer.parseInt(StringUtils.substringBetween(ChatColor.stripColor(event.getView().getTitle()),"(",")")) - 1) * 45;

            // These are the materials openFlagInv uses for flag entries, so clicking one in the
            // flag list deletes the flag in that slot. Filler panes, arrows and the moderator's
            // own items fall through to the branches below.
            if (event.getClickedInventory() == event.getView().getTopInventory() && (event.getCurrentItem().getType() == Material.FEATHER || // flag item
                    event.getCurrentItem().getType() == Material.DIAMOND_ORE ||
                    event.getCurrentItem().getType() == Material.ELYTRA ||
                    event.getCurrentItem().getType() == Material.BARRIER ||
                    event.getCurrentItem().getType() == Material.RED_STAINED_GLASS)
            ) {
                // Slot plus page offset gives the flag index, so slot 3 on page 2 deletes flag 48.
                // The same page is then redrawn, and later flags move down one slot.
                hackerRecord.removeFlag(firstFlag + event.getSlot());
                openFlagInv((Player) event.getWhoClicked(), hacker, Integer.parseInt(StringUtils.substringBetween(ChatColor.stripColor(event.getView().getTitle()),"(",")")));
            } else if (event.getCurrentItem().isSimilar(items("next"))){
                // Next and back reopen the list one page further or one page earlier, using the
                // page number parsed from the title.
                openFlagInv((Player) event.getWhoClicked(), hacker, Integer.parseInt(StringUtils.substringBetween(ChatColor.stripColor(event.getView().getTitle()),"(",")")) + 1);
            } else if (event.getCurrentItem().isSimilar(items("back"))){
                openFlagInv((Player) event.getWhoClicked(), hacker, Integer.parseInt(StringUtils.substringBetween(ChatColor.stripColor(event.getView().getTitle()),"(",")")) - 1);
            }
        } // end of view flag menu interactions


    }

    /**
     * Draws one page of hacker's flags for mod, 45 per page in slots 0 to 44, with navigation in
     * the bottom row. The page number goes into the title in parentheses, where onInventoryClick
     * reads it back.
     */
    public void openFlagInv(Player mod, Player hacker, int page) throws IOException {
        PlayerRecord hackerRecord = getHackerRecord(hacker);


        Inventory menu = Bukkit.createInventory(mod,54, ChatColor.RED + "" + ChatColor.BOLD + hacker.getName() + "'s Flags (" + page + ")");
        ItemStack[] contents = menu.getContents();
        Arrays.fill(contents, items("fill"));

        int firstFlag = (page - 1) * 45;

        List<Flag> flags = hackerRecord.getFlags();

        // Stops at 45 entries or at the end of the list. With 50 flags, page 1 shows flags 0 to 44
        // and page 2 shows flags 45 to 49 in slots 0 to 4.
        for (int i = 0; i < 45 && flags.size() > i + firstFlag; i++){
            ItemStack flag;

            // Each flag type gets a material, and any other type gets red stained glass. The
            // deletion check in onInventoryClick lists these same materials, so the two must
            // change together.
            switch (flags.get(i + firstFlag).getType()){
                case "speed" -> flag = new ItemStack(Material.FEATHER);
                case "xray" -> flag = new ItemStack(Material.DIAMOND_ORE);
                case "flying" -> flag = new ItemStack(Material.ELYTRA);
                case "manual" -> flag = new ItemStack(Material.BARRIER);
                default -> flag = new ItemStack(Material.RED_STAINED_GLASS);
            }
            ItemMeta flagMeta = flag.getItemMeta();
            assert flagMeta != null;
            // The type string, capitalised, becomes the item name, so a speed flag is titled
            // Speed.
            flagMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + StringUtils.capitalize(flags.get(i + firstFlag).getType()));

            ArrayList<String> lore = new ArrayList<>();
            lore.add(ChatColor.DARK_PURPLE + flags.get(i + firstFlag).getInfo());
            lore.add(ChatColor.DARK_PURPLE + "TPS: " + flags.get(i + firstFlag).getTps());
            lore.add("");
            lore.add(ChatColor.DARK_BLUE + "Click to delete");

            flagMeta.setLore(lore);
            flag.setItemMeta(flagMeta);
            contents[i] = flag;
        }

        // The back arrow goes in slot 45 on any page after the first. Next goes in slot 46 only
        // when flags remain beyond this page: 50 - 0 > 45 on page 1, but not 50 - 45 on page 2.
        if (firstFlag > 0){
            contents[45] = items("back");
        }
        if (flags.size() - firstFlag > 45){
            contents[46] = items("next");
        }
        menu.setContents(contents);
        mod.openInventory(menu);
    }

    /**
     * Builds every menu item afresh on each call and returns the one whose key matches. Callers
     * compare clicks with isSimilar against these copies, so changing an item's look here changes
     * both the menu and its click handling.
     */
    public ItemStack items(String name){
        ItemStack fill = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillMeta = fill.getItemMeta();
        assert fillMeta != null;
        fillMeta.setDisplayName("");
        fill.setItemMeta(fillMeta);

        ItemStack xrayTest = new ItemStack(Material.DIAMOND_ORE);
        ItemMeta xrayMeta = xrayTest.getItemMeta();
        assert xrayMeta != null;
        xrayMeta.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + "Xray Test");
        ArrayList<String> xrayLore = new ArrayList<>();
        xrayLore.add("");
        xrayLore.add(ChatColor.GOLD + "Spawn an ore randomly");
        xrayLore.add(ChatColor.GOLD + "around the player that");
        xrayLore.add(ChatColor.GOLD + "is hidden behind at least");
        xrayLore.add(ChatColor.GOLD + "1 layer of blocks.");
        xrayLore.add("");
        xrayMeta.setLore(xrayLore);
        xrayTest.setItemMeta(xrayMeta);

        ItemStack flyTest = new ItemStack(Material.ELYTRA);
        ItemMeta flyMeta = flyTest.getItemMeta();
        assert flyMeta != null;
        flyMeta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "Fly Test");
        ArrayList<String> flyLore = new ArrayList<>();
        flyLore.add("");
        flyLore.add(ChatColor.DARK_AQUA + "Teleport the player");
        flyLore.add(ChatColor.DARK_AQUA + "to the ground and check");
        flyLore.add(ChatColor.DARK_AQUA + "for fly 3 seconds later.");
        flyLore.add("");
        flyMeta.setLore(flyLore);
        flyTest.setItemMeta(flyMeta);

        ItemStack speedTest = new ItemStack(Material.FEATHER);
        ItemMeta speedMeta = speedTest.getItemMeta();
        assert speedMeta != null;
        speedMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Speed Test");
        ArrayList<String> speedLore = new ArrayList<>();
        speedLore.add("");
        speedLore.add(ChatColor.DARK_PURPLE + "Get info on the player's");
        speedLore.add(ChatColor.DARK_PURPLE + "speed and other speeds");
        speedLore.add(ChatColor.DARK_PURPLE + "to compare.");
        speedLore.add("");
        speedMeta.setLore(speedLore);
        speedTest.setItemMeta(speedMeta);

        ItemStack manualFlag = new ItemStack(Material.RED_WOOL);
        ItemMeta manualMeta = manualFlag.getItemMeta();
        assert manualMeta != null;
        manualMeta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Manual Flag");
        ArrayList<String> manualLore = new ArrayList<>();
        manualLore.add("");
        manualLore.add(ChatColor.DARK_RED + "Manually flag this player.");
        manualLore.add("");
        manualMeta.setLore(manualLore);
        manualFlag.setItemMeta(manualMeta);

        ItemStack exit = new ItemStack(Material.BARRIER);
        ItemMeta exitMeta = exit.getItemMeta();
        assert exitMeta != null;
        exitMeta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Exit");
        exit.setItemMeta(exitMeta);

        ItemStack backArrow = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backArrow.getItemMeta();
        assert backMeta != null;
        backMeta.setDisplayName(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "Back");
        backArrow.setItemMeta(backMeta);

        ItemStack nextArrow = new ItemStack(Material.ARROW);
        ItemMeta nextMeta = nextArrow.getItemMeta();
        assert nextMeta != null;
        nextMeta.setDisplayName(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "Next");
        nextArrow.setItemMeta(nextMeta);

        // Keys match case-insensitively, and an unknown key returns null.
        if (name.equalsIgnoreCase("fill")){
            return fill;
        }
        if (name.equalsIgnoreCase("xrayTest")){
            return xrayTest;
        }
        if (name.equalsIgnoreCase("flyTest")){
            return flyTest;
        }
        if (name.equalsIgnoreCase("speedTest")){
            return speedTest;
        }
        if (name.equalsIgnoreCase("manualFlag")){
            return manualFlag;
        }
        if (name.equalsIgnoreCase("exit")){
            return exit;
        }
        if (name.equalsIgnoreCase("back")){
            return backArrow;
        }if (name.equalsIgnoreCase("next")){
            return nextArrow;
        }


        return null;
    }


    @EventHandler
    public void onBreakBlock(BlockBreakEvent event) throws IOException {
        // Bait locations are block-aligned, so they compare equal to the broken block's location.
        if (xrayBait.contains(event.getBlock().getLocation())){
            // Removing the location first means each bait ore can raise only one flag.
            xrayBait.remove(event.getBlock().getLocation());
            System.out.println(prefix + ChatColor.LIGHT_PURPLE + event.getPlayer().getName() + ChatColor.RED  + " has broken a bait ore. " + ChatColor.DARK_GRAY + "<" + ChatColor.DARK_RED + "Flag" + ChatColor.DARK_GRAY  + ">");
            for (Player player : Bukkit.getOnlinePlayers()){
                if (player.hasPermission("nothacks.alerts")){
                    player.sendMessage(prefix + ChatColor.LIGHT_PURPLE + event.getPlayer().getName() + ChatColor.RED  + " has broken a bait ore. " + ChatColor.DARK_GRAY + "<" + ChatColor.DARK_RED + "Flag" + ChatColor.DARK_GRAY  + ">");

                }
            }
            PlayerRecord hackerRecord = getHackerRecord(event.getPlayer());

            hackerRecord.addFlag("xray","broken bait ore",Lag.getTPS());
        }
        // Tracks breaks of configured ore types per player to count repeats of the same material
        // within a 15-minute window.
        if (xrayBlocks.contains(event.getBlock().getType())) { // player broke an xray block
            String key = event.getPlayer().getUniqueId().toString();
            Long[][] newList;
            if (xrayList.containsKey(key)){
                Long[][] blocks = xrayList.get(key);

                int removedSpots = 0;

                // Entries are appended in time order, so every entry older than 15 minutes sits at
                // the front, and counting them gives how many to skip.
                for (Long[] block : blocks) {
                    if (System.currentTimeMillis() - block[1] > 15 * 60 * 1000) { // 15 minutes ago
                        removedSpots ++;
                    }
                }

                // With 3 stored entries of which 1 is stale, the new array has 3 + 1 - 1 = 3
                // slots: stored entries 1 and 2 move to slots 0 and 1, and the new break goes in
                // slot 2.
                newList = new Long[blocks.length + 1 - removedSpots][2];

                for (int i = 0; i < newList.length - 1; i++){
                    newList[i][0] = blocks[i+removedSpots][0];
                    newList[i][1] = blocks[i+removedSpots][1];
                }

                // Stores the material as its position in xrayBlocks rather than the material
                // itself.
                newList[newList.length - 1][0] = (long) xrayBlocks.indexOf(event.getBlock().getType());
                newList[newList.length - 1][1] = System.currentTimeMillis();
                xrayList.replace(key,newList);

            } else {
                newList = new Long[1][2];
                newList[0][0] = (long) xrayBlocks.indexOf(event.getBlock().getType());
                newList[0][1] = System.currentTimeMillis();
                xrayList.put(key,newList);
            }

            int amount = 0;
            // Whole seconds since the oldest entry still kept, whatever its material; with a
            // single entry this is 0.
            int time = (int) ((System.currentTimeMillis() - newList[0][1]) / 1000);
            for (int y = 0; y < newList.length; y++){
                // Counts kept breaks of the same material as this one, including the break just
                // added.
                if (newList[y][0] == xrayBlocks.indexOf(event.getBlock().getType())){
                    amount++;
                }
            }
            // Once the count reaches xrayAlert, every further break of that material within the
            // window messages staff again.
            if (amount >= xrayAlert){
                for (Player player : Bukkit.getOnlinePlayers()){
                    if (player.hasPermission("nothacks.alerts")){
                        player.sendMessage(prefix + ChatColor.LIGHT_PURPLE + event.getPlayer().getName() + ChatColor.RED + " has mined " + event.getBlock().getType() + ".");
                    }
                }
            }
            if (amount >= xrayFlag){

                PlayerRecord hackerRecord = getHackerRecord(event.getPlayer());

                for (Player player : Bukkit.getOnlinePlayers()){
                    if (player.hasPermission("nothacks.alerts")){
                        // Times under 120 seconds are shown in seconds; longer ones in whole
                        // minutes, so 150 seconds shows as 2 minutes.
                        if (time < 120){
                            player.sendMessage(prefix + ChatColor.LIGHT_PURPLE + event.getPlayer().getName() + ChatColor.RED + " has mined " + amount + " " + event.getBlock().getType() + "s in " + time + " seconds. ");

                        } else
                            player.sendMessage(prefix + ChatColor.LIGHT_PURPLE + event.getPlayer().getName() + ChatColor.RED + " has mined " + amount + " " + event.getBlock().getType() + "s in " + time / 60 + " minutes. ");
                    }
                }
                if (time < 120){
                    System.out.println( prefix + ChatColor.LIGHT_PURPLE + event.getPlayer().getName() + ChatColor.RED + " has mined " + amount + " " + event.getBlock().getType() + "s in " + time +" seconds. ");
                    // A flag is added only when the count is an exact multiple of xrayFlag; with
                    // xrayFlag 20, the 20th and 40th breaks are flagged, while the 21st only
                    // prints.
                    if (amount % xrayFlag == 0) {
                        hackerRecord.addFlag("xray", (event.getBlock().getType() + "s in " + time +" seconds."),Lag.getTPS());
                    }
                } else {
                    System.out.println(prefix + ChatColor.LIGHT_PURPLE + event.getPlayer().getName() + ChatColor.RED + " has mined " + amount + " " + event.getBlock().getType() + "s in " + time / 60 +" minutes. ");
                    if (amount % xrayFlag == 0) {
                        hackerRecord.addFlag("xray", (event.getBlock().getType() + "s in " + time/60 +" minutes."),Lag.getTPS());
                    }
                }
            }

        }
    }

    /**
     * Finds the record whose UUID matches the player by a linear scan of records; if there is
     * none, it creates one and adds it, so later calls for the same player return that same
     * object. An IOException from creating the record passes to the caller.
     */
    public PlayerRecord getHackerRecord(Player hacker) throws IOException {
        PlayerRecord hackerRecord = null;
        for (PlayerRecord record : records) {
            if (record.getUuid().equals(hacker.getUniqueId())) {
                hackerRecord = record;
                break;
            }
        }
        if (hackerRecord == null) {
            hackerRecord = new PlayerRecord(hacker,plugin);
            records.add(hackerRecord);
        }
        return hackerRecord;
    }
}
