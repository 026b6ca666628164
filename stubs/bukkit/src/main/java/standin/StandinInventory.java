// Stand-in Minecraft server behind the Bukkit API stand-in: a player's 36 slots.
package standin;

import java.util.HashMap;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinInventory implements PlayerInventory {
    private static final int MAX_STACK = 64;

    private ItemStack[] slots = new ItemStack[36];

    /**
     * Tops up similar stacks first, then fills empty slots. Whatever does not fit comes back,
     * keyed by its index among the items given.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < slots.length && left > 0; slot++) {
                    if (pass == 1 && slots[slot] == null) {
                        slots[slot] = items[i].clone();
                        slots[slot].setAmount(0);
                    }
                    if (items[i].isSimilar(slots[slot])) {
                        int moved = Math.min(left, MAX_STACK - slots[slot].getAmount());
                        slots[slot].setAmount(slots[slot].getAmount() + moved);
                        left -= moved;
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public void remove(ItemStack item) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (item.equals(slots[slot])) {
                slots[slot] = null;
            }
        }
    }

    /**
     * Takes each item's amount from similar stacks, first slot first. Whatever was not there comes
     * back, keyed by its index among the items given.
     */
    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack wanted = items[i].clone();
            int left = wanted.getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (wanted.isSimilar(slots[slot])) {
                    int taken = Math.min(left, slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() - taken);
                    left -= taken;
                    if (slots[slot].getAmount() == 0) {
                        slots[slot] = null;
                    }
                }
            }
            if (left > 0) {
                wanted.setAmount(left);
                leftover.put(i, wanted);
            }
        }
        return leftover;
    }

    /**
     * Moves one item of slot FROM into the empty slot TO, as a player does by hand.
     */
    void split(int from, int to) {
        if (slots[from] == null || slots[to] != null) {
            return;
        }
        slots[to] = slots[from].clone();
        slots[to].setAmount(1);
        slots[from].setAmount(slots[from].getAmount() - 1);
        if (slots[from].getAmount() == 0) {
            slots[from] = null;
        }
    }

    /**
     * Takes one item of each material listed, or nothing at all when one of them is missing.
     */
    boolean take(List<Material> materials) {
        ItemStack[] after = new ItemStack[slots.length];
        for (int slot = 0; slot < slots.length; slot++) {
            after[slot] = slots[slot] == null ? null : slots[slot].clone();
        }
        for (Material material : materials) {
            int slot = 0;
            while (slot < after.length && (after[slot] == null || after[slot].getType() != material)) {
                slot++;
            }
            if (slot == after.length) {
                return false;
            }
            after[slot].setAmount(after[slot].getAmount() - 1);
            if (after[slot].getAmount() == 0) {
                after[slot] = null;
            }
        }
        slots = after;
        return true;
    }
}
