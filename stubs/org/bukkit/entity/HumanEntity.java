// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
    void closeInventory();
}
