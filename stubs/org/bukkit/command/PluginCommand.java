// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit.command;

/** A command named in plugin.yml; the server hands each use of it to its executor. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }
}
