// Stand-in for the host's list tag, for the kingdom mod.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Lacks set and remove, which throw UnsupportedOperationException from AbstractList; Minecraft's
 * list supports both.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    final List<Tag> items = new ArrayList<>();
    // Element type id, fixed by the first element; 0 while nothing was added.
    byte type;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, Tag tag) {
        if (type == 0) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of type " + type);
        }
        items.add(index, tag);
    }

    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag tag) {
            return tag;
        }
        return new CompoundTag();
    }

    public String getString(int index) {
        if (index < 0 || index >= items.size()) {
            return "";
        }
        Tag tag = items.get(index);
        return tag instanceof StringTag string ? string.value : tag.toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            text.append(i == 0 ? "" : ",").append(items.get(i));
        }
        return text.append(']').toString();
    }
}
