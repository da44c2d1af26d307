// Stand-in for the host's long tag, for the kingdom mod.
package net.minecraft.nbt;

public final class LongTag implements Tag {
    final long value;

    LongTag(long value) {
        this.value = value;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
