// Stand-in for the host (Minecraft), for the kingdom mod: a byte buffer that payloads are written to and read from.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads use a snapshot of the bytes taken at the first read, so anything written afterwards is
 * never read; Minecraft's buffer reads whatever lies past its reader index.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    private DataInputStream in() {
        if (in == null) {
            in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        }
        return in;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return io(() -> {
            out.writeBoolean(value);
            return this;
        });
    }

    public FriendlyByteBuf writeInt(int value) {
        return io(() -> {
            out.writeInt(value);
            return this;
        });
    }

    public FriendlyByteBuf writeUtf(String value) {
        return io(() -> {
            out.writeUTF(value);
            return this;
        });
    }

    public boolean readBoolean() {
        return io(() -> in().readBoolean());
    }

    public int readInt() {
        return io(() -> in().readInt());
    }

    public String readUtf() {
        return io(() -> in().readUTF());
    }

    private interface IoAction<T> {
        T run() throws IOException;
    }

    private static <T> T io(IoAction<T> action) {
        try {
            return action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
