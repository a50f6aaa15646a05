// Stand-in for Minecraft's net.minecraft.nbt.NbtIo.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes a compound as binary NBT: the root is id 10, an empty name and the payload; each compound
 * entry is id, UTF name, payload; lists are element id, count, payloads. The compressed forms are gzip.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a compound, got " + id);
        }
        in.readUTF();
        return (CompoundTag) readPayload(in, id, 0);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream raw = Files.newOutputStream(tmp)) {
            writeCompressed(tag, raw);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (InputStream raw = Files.newInputStream(file)) {
            return readCompressed(raw);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)));
        write(tag, out);
        out.flush();
        out.close();
    }

    public static CompoundTag readCompressed(InputStream stream) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(in);
        }
    }

    private static Tag readPayload(DataInput in, byte id, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("NBT nested too deeply");
        }
        switch (id) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int n = in.readInt();
                if (n < 0) {
                    throw new IOException("Negative array length");
                }
                int[] values = new int[n];
                for (int i = 0; i < n; i++) {
                    values[i] = in.readInt();
                }
                return new IntArrayTag(values);
            }
            case Tag.TAG_LIST: {
                byte element = in.readByte();
                int n = in.readInt();
                if (n < 0) {
                    throw new IOException("Negative list length");
                }
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) {
                    list.add(readPayload(in, element, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte entry;
                while ((entry = in.readByte()) != Tag.TAG_END) {
                    String name = in.readUTF();
                    compound.put(name, readPayload(in, entry, depth + 1));
                }
                return compound;
            }
            default:
                // Short, byte-array and long-array tags (ids 2, 7 and 12) end up here and fail,
                // although the game reads them.
                throw new IOException("Unknown tag id " + id);
        }
    }
}
