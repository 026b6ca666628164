// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
