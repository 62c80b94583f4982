/*
 * Stand-in for org.libjpeg.Image (the maker's JPEG segment reader), not the real library: it finds
 * every JPEG stored inside a file (such as a thumbnail or image cache container) from the file's
 * own bytes.
 */
package org.libjpeg;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The JPEGs inside one file. Each starts at an FF D8 FF (head, the offset of FF D8) and ends at
 * its FF D9 (tail, the offset of that FF), so it is tail-head+2 bytes long. The marker segments
 * are walked by their lengths up to the scan, so thumbnails inside EXIF data are not split off;
 * a broken or cut-off candidate is skipped.
 */
public class Image {

    private final ArrayList<Long> heads = new ArrayList<>();
    private final ArrayList<Long> tails = new ArrayList<>();

    public Image() {
    }

    /**
     * Finds every JPEG in the file at path. An unreadable file holds none.
     */
    public void read(String path) {
        heads.clear();
        tails.clear();
        Input in = null;
        try {
            in = new Input(new RandomAccessFile(path, "r"));
            long from = 0;
            while (true) {
                long head = findStart(in, from);
                if (head < 0) {
                    break;
                }
                long tail = findEnd(in, head);
                if (tail < 0) {
                    from = head + 1;
                } else {
                    heads.add(head);
                    tails.add(tail);
                    from = tail + 2;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isImage() {
        return !heads.isEmpty();
    }

    public int size() {
        return heads.size();
    }

    public long headIndex(int i) {
        return heads.get(i);
    }

    public long tailIndex(int i) {
        return tails.get(i);
    }

    public void release() {
        heads.clear();
        tails.clear();
    }

    /**
     * The offset of the next FF D8 FF at or after from, or -1.
     */
    private static long findStart(Input in, long from) throws IOException {
        in.pos = from;
        int b0 = -1;
        int b1 = -1;
        int b;
        while ((b = in.read()) >= 0) {
            if (b0 == 0xFF && b1 == 0xD8 && b == 0xFF) {
                return in.pos - 3;
            }
            b0 = b1;
            b1 = b;
        }
        return -1;
    }

    /**
     * The offset of the FF of the FF D9 that ends the JPEG starting at head, or -1 when it is
     * broken or cut off.
     */
    private static long findEnd(Input in, long head) throws IOException {
        in.pos = head + 2;
        boolean inScan = false;
        boolean sawScan = false;
        while (true) {
            int b = in.read();
            if (b < 0) {
                return -1;
            }
            if (b != 0xFF) {
                if (inScan) {
                    continue;
                }
                return -1;
            }
            long markerPos = in.pos - 1;
            int marker = in.read();
            while (marker == 0xFF) {
                markerPos = in.pos - 1;
                marker = in.read();
            }
            if (marker < 0) {
                return -1;
            }
            if (marker == 0x00 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                // stuffed FF inside the scan data, TEM or a restart marker: no length follows
                if (marker == 0x00 && !inScan) {
                    return -1;
                }
                continue;
            }
            if (marker == 0xD9) {
                return sawScan ? markerPos : -1;
            }
            if (marker == 0xD8) {
                return -1;
            }
            int high = in.read();
            int low = in.read();
            if (low < 0) {
                return -1;
            }
            int length = (high << 8) | low;
            if (length < 2 || in.pos + length - 2 > in.length) {
                return -1;
            }
            in.pos += length - 2;
            inScan = marker == 0xDA;
            sawScan |= inScan;
        }
    }

    /**
     * A buffered reader over a RandomAccessFile, positioned by its field pos.
     */
    private static class Input {

        final RandomAccessFile file;
        final long length;
        final byte[] buffer = new byte[64 * 1024];
        long bufferStart;
        int bufferLength;
        long pos;

        Input(RandomAccessFile file) throws IOException {
            this.file = file;
            this.length = file.length();
        }

        /**
         * The byte at pos (then moves on), or -1 at the end of the file.
         */
        int read() throws IOException {
            if (pos >= length) {
                return -1;
            }
            if (pos < bufferStart || pos >= bufferStart + bufferLength) {
                file.seek(pos);
                bufferStart = pos;
                bufferLength = file.read(buffer);
                if (bufferLength <= 0) {
                    bufferLength = 0;
                    return -1;
                }
            }
            return buffer[(int) (pos++ - bufferStart)] & 0xFF;
        }
    }
}
