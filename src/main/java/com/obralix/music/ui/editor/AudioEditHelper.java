/*
 * Both cutters copy the header part of the source unchanged, then one byte range of the audio
 * data, found by scaling the fractions by the data length. MP3 range ends move forward to the next
 * frame sync byte pair, and WAV range ends move down to a whole block. For WAV, the data and RIFF
 * size fields in the output are then rewritten.
 */
package com.obralix.music.ui.editor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Cuts MP3 and WAV files without re-encoding: an MP3 keeps its ID3v2 tag and is cut on frame
 * boundaries, a WAV keeps its format chunk and gets new chunk sizes. Positions are fractions
 * (0..1) of the audio data.
 */
public class AudioEditHelper {

    public static boolean isSupportedFile(String path) {
        if (path == null) return false;
        String lower = path.toLowerCase(Locale.US);
        return lower.endsWith(".mp3") || lower.endsWith(".wav");
    }

    public static void cut(File source, File target, float start, float end) throws IOException {
        // The range must satisfy 0 <= start < end <= 1.
        if (start < 0f || end > 1f || start >= end) throw new IOException("bad range " + start + ".." + end);
        try (RandomAccessFile in = new RandomAccessFile(source, "r");
             RandomAccessFile out = new RandomAccessFile(target, "rw")) {
            // Truncates any existing target, so no old bytes remain past the new end.
            out.setLength(0);
            // Any file not named .wav is treated as MP3.
            if (source.getName().toLowerCase(Locale.US).endsWith(".wav")) {
                cutWav(in, out, start, end);
            } else {
                cutMp3(in, out, start, end);
            }
        }
    }

    private static void cutMp3(RandomAccessFile in, RandomAccessFile out, float start, float end) throws IOException {
        long length = in.length();
        long dataStart = 0;
        byte[] head = new byte[10];
        in.readFully(head);
        if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            // The ID3v2 size is four 7-bit bytes, plus the 10-byte header. Size bytes 00 00 02 01
            // give (2 << 7) | 1 = 257, so the audio starts at 267.
            dataStart = 10 + (((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14) | ((head[8] & 0x7f) << 7) | (head[9] & 0x7f));
        }
        long dataEnd = length;
        if (length >= 128) {
            byte[] tail = new byte[3];
            in.seek(length - 128);
            in.readFully(tail);
            // A trailing 128-byte ID3v1 tag is left out of the audio range and is not copied.
            if (tail[0] == 'T' && tail[1] == 'A' && tail[2] == 'G') dataEnd = length - 128;
        }
        long size = dataEnd - dataStart;
        long from = nextFrame(in, dataStart + (long) (size * start), dataEnd);
        long to = end >= 1f ? dataEnd : nextFrame(in, dataStart + (long) (size * end), dataEnd);
        copy(in, out, 0, dataStart);
        copy(in, out, from, to);
    }

    private static long nextFrame(RandomAccessFile in, long pos, long limit) throws IOException {
        in.seek(pos);
        int previous = -1;
        for (long p = pos; p < limit; p++) {
            int b = in.read();
            if (b < 0) break;
            // An 0xFF byte followed by one whose top three bits are set marks a frame header. The
            // position of the 0xFF byte is returned, or limit when none is found.
            if (previous == 0xff && (b & 0xe0) == 0xe0) return p - 1;
            previous = b;
        }
        return limit;
    }

    private static void cutWav(RandomAccessFile in, RandomAccessFile out, float start, float end) throws IOException {
        long pos = 12;
        long dataPos = -1;
        long dataSize = 0;
        int blockAlign = 1;
        while (pos + 8 <= in.length()) {
            in.seek(pos);
            byte[] id = new byte[4];
            in.readFully(id);
            long chunkSize = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            String name = new String(id, "US-ASCII");
            if (name.equals("fmt ")) {
                in.seek(pos + 8 + 12);
                // blockAlign sits 12 bytes into the fmt chunk's data, after format, channels,
                // sample rate and byte rate. It is kept at least 1 so the rounding below never
                // divides by zero.
                blockAlign = Math.max(1, Short.reverseBytes(in.readShort()));
            } else if (name.equals("data")) {
                dataPos = pos + 8;
                dataSize = Math.min(chunkSize, in.length() - dataPos);
                break;
            }
            // Chunks are padded to even length, so an odd size skips one extra byte.
            pos += 8 + chunkSize + (chunkSize & 1);
        }
        if (dataPos < 0) throw new IOException("no data chunk");
        // Rounded down to whole blocks: dataSize 10002, blockAlign 4 and start 0.5 give 5001, then
        // 5000.
        long from = (long) (dataSize * start) / blockAlign * blockAlign;
        long to = (long) (dataSize * end) / blockAlign * blockAlign;
        copy(in, out, 0, dataPos);
        copy(in, out, dataPos + from, dataPos + to);
        long newSize = to - from;
        // dataPos - 4 is the data chunk's size field, and offset 4 holds the RIFF size, the file
        // length minus 8. Chunks after the data chunk are not copied.
        out.seek(dataPos - 4);
        out.writeInt(Integer.reverseBytes((int) newSize));
        out.seek(4);
        out.writeInt(Integer.reverseBytes((int) (out.length() - 8)));
    }

    private static void copy(RandomAccessFile in, RandomAccessFile out, long from, long to) throws IOException {
        byte[] buffer = new byte[8192];
        in.seek(from);
        long left = to - from;
        while (left > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n < 0) break;
            out.write(buffer, 0, n);
            left -= n;
        }
    }
}
