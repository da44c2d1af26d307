// Stand-in for the host's NBT file I/O, for the kingdom mod.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

// Binary form: each tag is its payload after its type id; a compound ends with a 0 byte.
public final class NbtIo {
    private NbtIo() {
    }

    /**
     * Writes only the root compound's payload, without the leading type id and empty name
     * Minecraft writes, so a file from one side does not read in the other.
     */
    public static void write(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            writePayload(tag, out);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in);
        }
    }

    private static void writePayload(Tag tag, DataOutputStream out) throws IOException {
        if (tag instanceof ByteTag t) {
            out.writeByte(t.value);
        } else if (tag instanceof IntTag t) {
            out.writeInt(t.value);
        } else if (tag instanceof LongTag t) {
            out.writeLong(t.value);
        } else if (tag instanceof StringTag t) {
            out.writeUTF(t.value);
        } else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.values.length);
            for (int value : t.values) {
                out.writeInt(value);
            }
        } else if (tag instanceof ListTag t) {
            out.writeByte(t.type);
            out.writeInt(t.size());
            for (Tag item : t.items) {
                writePayload(item, out);
            }
        } else {
            for (Map.Entry<String, Tag> entry : ((CompoundTag) tag).tags.entrySet()) {
                out.writeByte(entry.getValue().getId());
                out.writeUTF(entry.getKey());
                writePayload(entry.getValue(), out);
            }
            out.writeByte(0);
        }
    }

    /**
     * Only byte, int, long, string, int array, list and compound are known; Minecraft's short,
     * float, double, byte array and long array ids throw here.
     */
    private static Tag readPayload(byte type, DataInputStream in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE:
                return new ByteTag(in.readByte());
            case Tag.TAG_INT:
                return new IntTag(in.readInt());
            case Tag.TAG_LONG:
                return new LongTag(in.readLong());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY:
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                return new IntArrayTag(values);
            case Tag.TAG_LIST:
                ListTag list = new ListTag();
                list.type = in.readByte();
                for (int i = in.readInt(); i > 0; i--) {
                    list.items.add(readPayload(list.type, in));
                }
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag compound = new CompoundTag();
                for (byte id = in.readByte(); id != 0; id = in.readByte()) {
                    String key = in.readUTF();
                    compound.tags.put(key, readPayload(id, in));
                }
                return compound;
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
