/*
 * Stand-in for the service's backend, for local runs and tests only (see stubs/backend/README.md).
 * Generated media: MPEG-TS segments of silent AAC-LC audio (ADTS, 44.1 kHz mono) for the HLS
 * streams, with timestamps that continue from segment to segment, and one-colour PNG pictures for
 * channel logos, posters and banners.
 */
package backend;

import java.io.ByteArrayOutputStream;

final class Segments {

    private static final int PMT_PID = 0x1000;
    private static final int AUDIO_PID = 0x101;
    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1024;
    /** One raw AAC-LC block: a mono element with max_sfb 0 (silence) and the END element. */
    private static final byte[] SILENT_BLOCK = bits("000" + "0000" + "10000000" + "0" + "00" + "0" + "000000" + "0" + "0" + "0" + "0" + "111");

    private Segments() {
    }

    /** Segment number n of a stream cut into segments of the given seconds. */
    static byte[] silentAac(long n, int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cc = new int[0x2000];
        out.writeBytes(psiPacket(0, pat(), cc));
        out.writeBytes(psiPacket(PMT_PID, pmt(), cc));
        long firstSample = n * seconds * (long) SAMPLE_RATE;
        long frames = (long) seconds * SAMPLE_RATE / SAMPLES_PER_FRAME;
        long startFrame = (firstSample + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        for (long f = startFrame; f < startFrame + frames; f++) {
            long pts = (f * SAMPLES_PER_FRAME * 90000L / SAMPLE_RATE + 90000L) & 0x1FFFFFFFFL;
            out.writeBytes(pesPacket(adts(), pts, f == startFrame, cc));
        }
        return out.toByteArray();
    }

    private static byte[] adts() {
        int len = 7 + SILENT_BLOCK.length;
        byte[] b = new byte[len];
        b[0] = (byte) 0xFF;
        b[1] = (byte) 0xF1; // MPEG-4, layer 0, no CRC
        b[2] = (byte) ((1 << 6) | (4 << 2)); // AAC LC, 44.1 kHz, channel config high bit 0
        b[3] = (byte) ((1 << 6) | (len >> 11)); // mono
        b[4] = (byte) ((len >> 3) & 0xFF);
        b[5] = (byte) (((len & 7) << 5) | 0x1F);
        b[6] = (byte) 0xFC;
        System.arraycopy(SILENT_BLOCK, 0, b, 7, SILENT_BLOCK.length);
        return b;
    }

    private static byte[] pesPacket(byte[] payload, long pts, boolean randomAccess, int[] cc) {
        int pesLength = 3 + 5 + payload.length;
        byte[] pes = new byte[6 + pesLength];
        pes[2] = 1;
        pes[3] = (byte) 0xC0;
        pes[4] = (byte) (pesLength >> 8);
        pes[5] = (byte) pesLength;
        pes[6] = (byte) 0x80;
        pes[7] = (byte) 0x80; // PTS only
        pes[8] = 5;
        pes[9] = (byte) (0x21 | ((pts >> 29) & 0x0E));
        pes[10] = (byte) (pts >> 22);
        pes[11] = (byte) (0x01 | ((pts >> 14) & 0xFE));
        pes[12] = (byte) (pts >> 7);
        pes[13] = (byte) (0x01 | ((pts << 1) & 0xFE));
        System.arraycopy(payload, 0, pes, 14, payload.length);
        byte[] p = new byte[188];
        header(p, AUDIO_PID, true, 3, cc);
        int adaptation = 183 - pes.length;
        p[4] = (byte) adaptation;
        if (adaptation > 0) {
            p[5] = (byte) (randomAccess ? 0x40 : 0x00);
            for (int i = 6; i < 5 + adaptation; i++) p[i] = (byte) 0xFF;
        }
        System.arraycopy(pes, 0, p, 5 + adaptation, pes.length);
        return p;
    }

    private static byte[] psiPacket(int pid, byte[] section, int[] cc) {
        byte[] p = new byte[188];
        header(p, pid, true, 1, cc);
        p[4] = 0; // pointer field
        System.arraycopy(section, 0, p, 5, section.length);
        for (int i = 5 + section.length; i < 188; i++) p[i] = (byte) 0xFF;
        return p;
    }

    private static void header(byte[] p, int pid, boolean start, int adaptationControl, int[] cc) {
        p[0] = 0x47;
        p[1] = (byte) ((start ? 0x40 : 0) | (pid >> 8));
        p[2] = (byte) pid;
        p[3] = (byte) ((adaptationControl << 4) | (cc[pid] & 0x0F));
        cc[pid]++;
    }

    private static byte[] pat() {
        return withCrc(new byte[]{0x00, (byte) 0xB0, 13, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                0x00, 0x01, (byte) (0xE0 | (PMT_PID >> 8)), (byte) PMT_PID});
    }

    private static byte[] pmt() {
        return withCrc(new byte[]{0x02, (byte) 0xB0, 18, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                (byte) (0xE0 | (AUDIO_PID >> 8)), (byte) AUDIO_PID, (byte) 0xF0, 0x00,
                0x0F, (byte) (0xE0 | (AUDIO_PID >> 8)), (byte) AUDIO_PID, (byte) 0xF0, 0x00});
    }

    private static byte[] withCrc(byte[] section) {
        int crc = 0xFFFFFFFF;
        for (byte b : section) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        byte[] out = new byte[section.length + 4];
        System.arraycopy(section, 0, out, 0, section.length);
        out[section.length] = (byte) (crc >>> 24);
        out[section.length + 1] = (byte) (crc >>> 16);
        out[section.length + 2] = (byte) (crc >>> 8);
        out[section.length + 3] = (byte) crc;
        return out;
    }

    private static byte[] bits(String s) {
        byte[] out = new byte[(s.length() + 7) / 8];
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == '1') out[i / 8] |= (byte) (0x80 >> (i % 8));
        return out;
    }

    /** A 160x90 PNG in one colour taken from the name (written by hand: no AWT needed). */
    static byte[] png(String name) {
        int w = 160;
        int h = 90;
        int hash = name.hashCode();
        byte[] rgb = {(byte) (64 + (hash & 0x7F)), (byte) (64 + ((hash >> 8) & 0x7F)), (byte) (64 + ((hash >> 16) & 0x7F))};
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int row = y * (1 + w * 3);
            for (int x = 0; x < w; x++) System.arraycopy(rgb, 0, raw, row + 1 + x * 3, 3);
        }
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
