// Stand-in of the Bukkit API: what CustomCrystals, XSeries and the stand-in server call.
package org.bukkit;

public final class Color {
    public static final Color PURPLE = new Color(0x800080);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    @Override
    public String toString() {
        return String.format("#%06x", rgb);
    }
}
