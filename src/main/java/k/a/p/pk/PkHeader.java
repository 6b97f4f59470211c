/*
 * Holds an archive header and reads and writes it in a fixed binary layout. The layout is a
 * 64-byte name field, a 16-byte uuid and three longs, then description, attribution and metadata
 * blocks, each preceded by its int length. The Resource accessors map onto these fields: the
 * description yields both the name and a property block, attribution serves as the path, metadata
 * as the data, levelCount as the size and totalSize as the timestamp. PkReader reads one from the
 * start of a PK2 archive and uses getSize2 to find where the index begins.
 */
package k.a.p.pk;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.airspace.GeoUtils;
import app.archive.Resource;
import app.util.PropertyMap2;

public class PkHeader implements Resource {

    public byte uuid[];
    public byte[] nameBytes, descriptionBytes, attributionBytes, metadataBytes;
    public int descriptionLength, attributionLength, metadataLength;
    public long creationTime, levelCount, totalSize;

    /**
     * Instantiates a new pk header with the default magic.
     */
    public PkHeader() {
        this("ape@map");
    }


    public int getSize2() {
        // Measures the serialized size by writing to memory: 64 + 16 + 3 × 8 + 3 × 4 = 116 bytes
        // plus the block lengths, so a 10-byte description alone gives 126.
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(c);
        writeTo(w);
        return c.size();
    }

    /**
     * Returns the description text before any property block.
     *
     * @return description text
     */
    @Override
    public String getName() {
        if (descriptionBytes != null) {
            String desc = null;
            try {
                desc = new String(descriptionBytes, StandardCharsets.UTF_8);
                // Text from @{ onward is the property block parsed by getProperties; a description
                // of Map@{a=1} yields the name Map.
                int rectIndex = desc.indexOf("@{");
                if (rectIndex != -1)
                    desc = desc.substring(0, rectIndex);
                    return GeoUtils.unescapeNewlines(desc);

            } catch (Exception e) {
                e.printStackTrace();
                // On a failure after decoding, the raw text is returned without unescaping; it is
                // null if decoding itself failed.
                return desc;
            }
        }
        return "";
    }

    @Override
    public long getSize() {
        return levelCount;
    }

    @Override
    public PropertyMap2 getProperties() {
        if (descriptionBytes != null) {
            try {
                String desc = new String(descriptionBytes, StandardCharsets.UTF_8);
                String propsSTart = "@{";
                int rectIndex = desc.indexOf(propsSTart);
                if (rectIndex != -1) {
                    // The first closing brace anywhere in the text ends the block, and it must
                    // come after @{. Otherwise null is returned, as it is with no description.
                    int end = desc.indexOf("}");
                    if (end > rectIndex) {
                        String propsData = desc.substring(rectIndex + propsSTart.length(), end);
                        PropertyMap2 props = new PropertyMap2(propsData);
                        return props;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public byte[] getData() {
        return metadataBytes;
    }

    @Override
    public String getPath() {
        if (attributionBytes != null) {
            String atr = null;
            try {
                // Unlike the description, attribution is decoded with the platform default
                // charset.
                atr = new String(attributionBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return atr;
        } else
            return "";
    }

    @Override
    public boolean readFrom(InputStream isp) {
        return readFrom((DataInput) new DataInputStream(isp));
    }

    @Override
    public long getTimestamp() {
        return totalSize;
    }

    public boolean readFrom(DataInput input) {
        try {
            // A name field set by a constructor and no uuid yet marks the first read. The stored
            // first 7 bytes then act as a magic the incoming name must match, so the default
            // header accepts only names starting with ape@map. Later reads on the same object take
            // the other branch and reuse the existing uuid array.
            if (nameBytes != null && uuid == null) {
                byte[] tempHeader = new byte[64];
                uuid = new byte[16];
                input.readFully(tempHeader);
                for (int i = 0; i < 7; i++) {
                    if (tempHeader[i] != nameBytes[i])
                        return false;
                }
                nameBytes = tempHeader;

            } else {
                nameBytes = new byte[64];
                input.readFully(nameBytes);
            }
            input.readFully(uuid);
            creationTime = input.readLong();
            levelCount = input.readLong();
            totalSize = input.readLong();

            // Rejects more than 16 levels, a negative count or a total size above 100000000000
            // before any variable-length block is read.
            if (levelCount > 16 || levelCount < 0 || totalSize > 100000000000L)
                return false;

            descriptionLength = input.readInt();
            // Zero or negative lengths read no bytes; the length itself is kept, and writeTo
            // writes it back unchanged.
            if (descriptionLength > 0) {
                descriptionBytes = readBytes(input, descriptionLength);
            }

            attributionLength = input.readInt();
            if (attributionLength > 0) {
                attributionBytes = readBytes(input, attributionLength);
            }

            metadataLength = input.readInt();
            if (metadataLength > 0) {
                metadataBytes = readBytes(input, metadataLength);
            }

            return true;
        } catch (Throwable t) {
            // Any failure, such as an EOFException on a truncated stream, reaches the caller
            // unwrapped and undeclared.
            throw rethrow(t);
        }
    }

    public void writeTo(DataOutput output) {
        try {
            output.write(nameBytes);
            output.write(uuid);
            output.writeLong(creationTime);
            output.writeLong(levelCount);
            output.writeLong(totalSize);

            output.writeInt(descriptionLength);
            if (descriptionLength > 0)
                output.write(descriptionBytes);

            output.writeInt(attributionLength);
            if (attributionLength > 0)
                output.write(attributionBytes);

            output.writeInt(metadataLength);
            if (metadataLength > 0)
                output.write(metadataBytes);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String toString() {
        return new String(uuid) + "," + new String(nameBytes) + "," + creationTime + "," + levelCount + "," + totalSize;
    }

    public PkHeader(String inf) {
        byte infBytes[] = inf.getBytes();
        nameBytes = new byte[64];
        // Names longer than 64 bytes are cut and shorter ones leave the rest zero, so ape@map
        // fills 7 bytes followed by 57 zeros. The bytes come from the platform default charset.
        int useLength = infBytes.length > 64 ? 64 : infBytes.length;

        System.arraycopy(infBytes, 0, nameBytes, 0, useLength);
    }

    // Reads the given number of bytes in chunks, so storage grows only with the data actually present.
    private static byte[] readBytes(DataInput input, int length) throws IOException {
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        // For a length of 20000 this reads 8192, 8192 and 3616 bytes, reusing one buffer.
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            input.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
