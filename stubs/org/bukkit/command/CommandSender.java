// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
