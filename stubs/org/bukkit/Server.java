// Stand-in for the game server, which can't be had here: it loads the plugin as a server does, runs
// 20 ticks a second and takes console lines, a command or a verb that acts for a stand-in player.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;

/**
 * A class that runs ticks only when tick is called, unlike Bukkit's Server, an interface whose
 * implementation ticks on its own thread.
 */
public class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private JavaPlugin plugin;
    private boolean running = true;

    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            out.println(ChatColor.stripColor(message));
        }
    };

    /** A server whose run folder is folder, printing to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        worlds.put("world", new World("world", World.Environment.NORMAL, Material.STONE, out));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER, Material.NETHERRACK, out));
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Reads plugin.yml, creates its main class with the data folder plugins/(name), and enables it. */
    public JavaPlugin load() throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin.nextDataFolder = new File(folder, "plugins" + File.separator + description.getName());
        JavaPlugin.nextDescription = description;
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        out.println("Enabled " + description.getName() + " " + description.getVersion());
        return plugin;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs one console line; a line that is none of the verbs is a console command. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length)));
                case "quit" -> {
                    Player player = player(words[1]);
                    // No PlayerQuitEvent is called here, unlike a real server, which fires one
                    // when a player leaves.
                    player.online = false;
                    players.remove(player.getName().toLowerCase());
                    out.println(player.getName() + " left the game");
                }
                case "as" -> command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equals("own"));
                case "give" -> {
                    Player player = player(words[1]);
                    int slot = Arrays.asList(player.inventory.getContents()).indexOf(null);
                    player.inventory.setItem(slot, new ItemStack(Material.valueOf(words[2])));
                    out.println("[" + player.getName() + "] got " + words[2] + " in slot " + slot);
                }
                case "tp" -> player(words[1]).teleport(new Location(words.length > 5 ? world(words[5]) : player(words[1]).getWorld(),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                case "velocity" -> player(words[1]).velocity = new Vector(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "fly" -> player(words[1]).flying = words[2].equals("on");
                case "setblock" -> world(words[1]).setType(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]), Material.valueOf(words[5]));
                case "break" -> {
                    Player player = player(words[1]);
                    Block block = player.getWorld().getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                    pluginManager.callEvent(new BlockBreakEvent(block, player));
                    // The block becomes air even if a listener cancelled the event, unlike a real
                    // server, which keeps the block then.
                    block.setType(Material.AIR);
                }
                case "stop" -> {
                    running = false;
                    plugin.onDisable();
                    out.println("Stopped");
                }
                default -> command(console, words);
            }
        } catch (RuntimeException e) {
            out.println("Cannot run '" + line + "': " + e);
        }
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private World world(String name) {
        if (!worlds.containsKey(name)) {
            throw new IllegalArgumentException("no world " + name);
        }
        return worlds.get(name);
    }

    private void join(String name, HashSet<String> permissions) {
        // Every player joins at 0.5, 64, 0.5 in "world", unlike a real server, which uses the
        // player's saved position.
        Player player = new Player(name, permissions, new Location(worlds.get("world"), 0.5, 64, 0.5), out);
        players.put(name.toLowerCase(), player);
        out.println(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].replaceFirst("^/", "");
        PluginCommand command = plugin.getCommand(label);
        if (command == null || command.getExecutor() == null) {
            out.println("Unknown command: " + label);
            return;
        }
        command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * A click on a slot of the open inventory, or of the player's own; an item clicked in a click
     * that the plugin did not cancel is taken out of its slot.
     */
    private void click(Player player, int slot, boolean own) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalStateException(player.getName() + " has no inventory open");
        }
        Inventory clicked = own ? view.getBottomInventory() : view.getTopInventory();
        ItemStack item = clicked.getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(view, clicked, slot, player);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && item != null) {
            // An uncancelled click only empties the slot here, while in the game the item moves to
            // the cursor.
            clicked.setItem(slot, null);
            out.println("[" + player.getName() + "] took " + item.getType() + " from slot " + slot);
        }
    }

    /** java org.bukkit.Server [run folder]: console lines from standard input, until stop or its end. */
    public static void main(String[] args) throws Exception {
        // The plugin's own console lines go to standard output: printed without colour codes too.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8) {
            @Override
            public void println(String line) {
                super.println(ChatColor.stripColor(line));
            }
        });
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.load();
        while (server.isRunning()) {
            long next = System.nanoTime() + 50_000_000L;
            for (String line = lines.poll(); line != null && server.isRunning(); line = lines.poll()) {
                server.console(line);
            }
            if (server.isRunning()) {
                server.tick(1);
            }
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
    }
}
