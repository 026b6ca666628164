// Stand-in Minecraft server behind the Bukkit API stand-in: an item's meta: display name, lore and persistent data.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Lore is copied on each get and set, so no caller shares the list; equals, hashCode and clone all
 * cover name, lore and data.
 */
public class Meta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Pdc data = new Pdc();

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public Pdc getPersistentDataContainer() {
        return data;
    }

    @Override
    public Meta clone() {
        Meta copy = new Meta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.data = (Pdc) data.clone();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Meta meta && Objects.equals(displayName, meta.displayName)
                && Objects.equals(lore, meta.lore) && data.equals(meta.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, data);
    }

    @Override
    public String toString() {
        return "\"" + displayName + "\" " + lore + (data.isEmpty() ? "" : " " + data);
    }
}
