/*
 * Keeps one byte payload in a file that several processes read and write, and checks it on every
 * read. write builds the whole frame in memory, takes the next counter from version(), and holds
 * both the instance monitor and a ".lock" file lock across the temp write and the rename. read and
 * version take no lock and rely on the rename to see whole frames. Callers notice a rewrite by
 * comparing currentVersion snapshots. Read faults go to the EventListener, while write reports
 * nothing and returns false.
 */
package cn.jiguang.store;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.zip.CRC32;

/**
 * One file shared by several processes. The file holds one frame:
 * magic, frame tag, write counter, payload length, payload, CRC32 of all before it.
 *
 * <p>A write takes a file lock (so processes write one at a time), writes a temp file and renames
 * it over the store file, so readers see the old frame or the new one, never a mix. Every write
 * raises the counter; {@link Version} (counter, modified time, length) therefore changes on every
 * write by any process.
 */
public final class FileStore {

    /** Store events: a bad frame on read is ("read", "frame"). */
    public interface EventListener {
        /**
         * version is the counter parsed before the fault, or -1 if parsing never reached it.
         */
        void onEvent(String category, String key, long version, String detail);
    }

    /** The file's state at one moment; equal versions mean the file was not rewritten. */
    public static final class Version {
        public final long counter;
        public final long modified;
        public final long length;

        public Version(long counter, long modified, long length) {
            this.counter = counter;
            this.modified = modified;
            this.length = length;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Version)) return false;
            Version v = (Version) o;
            // All three must match; e.g. two rewrites with the same timestamp and the same length
            // still differ by counter.
            return counter == v.counter && modified == v.modified && length == v.length;
        }

        @Override
        public int hashCode() {
            // Overflow just wraps; equal versions always hash alike because the same fields feed
            // the hash.
            return (int) (counter * 31 + modified * 17 + length);
        }
    }

    /**
     * The first int of every frame; a different value makes read and version reject the file.
     */
    private static final int MAGIC = 0x4A465331;

    private final File file;
    private final String frameTag;
    private final EventListener listener;

    public FileStore(File file, String frameTag, EventListener listener) {
        this.file = file;
        this.frameTag = frameTag;
        this.listener = listener;
    }

    /** The store file of that name in the app's files directory. */
    public static File resolveFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public boolean exists() {
        return file.isFile();
    }

    /** The file's version, or null while the file is missing. */
    public Version currentVersion() {
        // Existence is checked first, so a missing file gives null rather than a version with
        // counter 0.
        if (!exists()) return null;
        return new Version(version(), file.lastModified(), file.length());
    }

    /** The write counter of the frame on disk: 0 while the file is missing, -1 if its header is bad. */
    public long version() {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Only the header is checked, with no length or CRC check, so a damaged payload still
            // reports its counter.
            if (in.readInt() != MAGIC || !frameTag.equals(in.readUTF())) return -1;
            return in.readLong();
        } catch (FileNotFoundException e) {
            // This is also thrown when the file exists but can't be opened; only a missing file
            // gives 0.
            return exists() ? -1 : 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The payload, or null when the file is missing or its frame is bad. */
    public byte[] read() {
        byte[] data;
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole file is buffered first, so the CRC runs over exactly the bytes that were
            // read.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            data = out.toByteArray();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            listener.onEvent("read", "io", -1, e.toString());
            return null;
        }
        // Stays -1 until the counter is parsed, so a bad magic or tag reports version -1.
        long counter = -1;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != MAGIC) throw new IOException("bad magic");
            String tag = in.readUTF();
            if (!frameTag.equals(tag)) throw new IOException("bad tag " + tag);
            counter = in.readLong();
            int length = in.readInt();
            // With tag "a" and a 3-byte payload the file is 30 bytes: 4 magic, 3 tag, 8 counter, 4
            // length, 3 payload and 8 CRC. After the length 11 bytes remain, which is 3 + 8, so a
            // truncated or extended file fails here.
            if (length < 0 || in.available() != length + 8) {
                throw new IOException("bad length " + length);
            }
            byte[] payload = new byte[length];
            in.readFully(payload);
            CRC32 crc = new CRC32();
            // The last 8 bytes hold the stored CRC, so the check covers everything before them.
            crc.update(data, 0, data.length - 8);
            if (in.readLong() != crc.getValue()) throw new IOException("bad crc");
            return payload;
        } catch (IOException e) {
            listener.onEvent("read", "frame", counter, e.getMessage());
            return null;
        }
    }

    /** Writes the payload as the next frame; false when it could not be written. */
    public synchronized boolean write(byte[] payload) {
        // The temp file sits beside the store file, so the rename stays within one directory and
        // one filesystem.
        File tmp = new File(file.getPath() + ".tmp");
        // synchronized keeps this instance's threads apart, because FileChannel.lock throws
        // OverlappingFileLockException when the same JVM already holds the lock, while the file
        // lock keeps other processes apart. Resources close in reverse order, and the rename runs
        // inside the block, so the lock is still held during the rename.
        try (RandomAccessFile lockFile = new RandomAccessFile(file.getPath() + ".lock", "rw");
             FileLock ignored = lockFile.getChannel().lock()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            out.writeUTF(frameTag);
            // The counter is read under the lock, so two writers never produce the same value:
            // counter 4 on disk gives 5, while a missing file (0) or a bad header (-1) both give
            // 1.
            out.writeLong(Math.max(version(), 0L) + 1);
            out.writeInt(payload.length);
            out.write(payload);
            CRC32 crc = new CRC32();
            // The CRC covers every byte written so far, which is the same span read checks.
            crc.update(bytes.toByteArray());
            out.writeLong(crc.getValue());
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                fos.write(bytes.toByteArray());
                // sync forces the frame to storage before the rename, so the renamed file's bytes
                // are already on disk.
                fos.getFD().sync();
            }
            // renameTo returns false rather than throwing, and turning that into an IOException
            // routes it to the cleanup below.
            if (!tmp.renameTo(file)) throw new IOException("rename failed");
            return true;
        } catch (IOException e) {
            // Any failure removes a leftover temp file and returns false; nothing is sent to the
            // listener.
            if (tmp.isFile()) tmp.delete();
            return false;
        }
    }
}
