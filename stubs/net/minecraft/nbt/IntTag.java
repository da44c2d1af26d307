// Stand-in for the host's int tag, for the kingdom mod.
package net.minecraft.nbt;

public final class IntTag implements Tag {
    final int value;

    IntTag(int value) {
        this.value = value;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
