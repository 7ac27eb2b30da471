// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    File getDataFolder();
}
