// Stand-in for the game server API, which no registry serves here: only what the plugin calls.
package org.bukkit;

public enum ChatColor {
    DARK_BLUE('1'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'),
    BLUE('9'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), MAGIC('k'), BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00A7[0-9a-fk-or]", "");
    }
}
