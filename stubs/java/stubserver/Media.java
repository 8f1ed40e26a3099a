/*
 * Stand-in (test support): generated media of the stub API server that replaces the app's HTTP
 * JSON API (see StubServer). Audio is a sine tone written as a PCM WAV file; images are plain PNG
 * placeholders with one solid shape each. Nothing is a shipped recording or picture; no AWT.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {

    static final int SAMPLE_RATE = 22050;

    private Media() {}

    /** Size in bytes of the WAV file {@link #wav} writes for the duration. */
    static int wavSize(int durationMs) {
        return 44 + samples(durationMs) * 2;
    }

    private static int samples(int durationMs) {
        return (int) ((long) SAMPLE_RATE * durationMs / 1000);
    }

    /** 16-bit mono PCM WAV: a sine tone at the given pitch with short fades at both ends. */
    static byte[] wav(int toneHz, int durationMs) {
        int samples = samples(durationMs);
        int dataSize = samples * 2;
        byte[] out = new byte[44 + dataSize];
        putAscii(out, 0, "RIFF");
        putInt(out, 4, 36 + dataSize);
        putAscii(out, 8, "WAVE");
        putAscii(out, 12, "fmt ");
        putInt(out, 16, 16);
        putShort(out, 20, 1);             // PCM
        putShort(out, 22, 1);             // mono
        putInt(out, 24, SAMPLE_RATE);
        putInt(out, 28, SAMPLE_RATE * 2); // byte rate
        putShort(out, 32, 2);             // block align
        putShort(out, 34, 16);            // bits per sample
        putAscii(out, 36, "data");
        putInt(out, 40, dataSize);
        int fade = SAMPLE_RATE / 50;      // 20 ms
        for (int i = 0; i < samples; i++) {
            double gain = 0.3;
            if (i < fade) {
                gain *= (double) i / fade;
            } else if (samples - i < fade) {
                gain *= (double) (samples - i) / fade;
            }
            short value = (short) (Math.sin(2 * Math.PI * toneHz * i / SAMPLE_RATE) * gain * Short.MAX_VALUE);
            putShort(out, 44 + i * 2, value);
        }
        return out;
    }

    /**
     * A PNG of the given size: a light background in a tint of the colour and one solid shape
     * (circle, square, triangle or diamond, chosen by the seed) in the colour itself.
     */
    static byte[] png(int width, int height, int rgb, int seed) {
        int shape = Math.floorMod(seed, 4);
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        int br = 255 - (255 - r) / 4, bg = 255 - (255 - g) / 4, bb = 255 - (255 - b) / 4;
        double cx = width / 2.0, cy = height / 2.0, radius = Math.min(width, height) * 0.35;
        byte[] raw = new byte[height * (1 + width * 3)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                double dx = x + 0.5 - cx, dy = y + 0.5 - cy;
                boolean inside;
                switch (shape) {
                    case 0:
                        inside = dx * dx + dy * dy <= radius * radius;
                        break;
                    case 1:
                        inside = Math.abs(dx) <= radius && Math.abs(dy) <= radius;
                        break;
                    case 2:
                        inside = dy >= -radius && dy <= radius && Math.abs(dx) <= (dy + radius) / 2;
                        break;
                    default:
                        inside = Math.abs(dx) + Math.abs(dy) <= radius;
                        break;
                }
                raw[i++] = (byte) (inside ? r : br);
                raw[i++] = (byte) (inside ? g : bg);
                raw[i++] = (byte) (inside ? b : bb);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = new byte[13];
            putIntBE(header, 0, width);
            putIntBE(header, 4, height);
            header[8] = 8;  // bit depth
            header[9] = 2;  // colour type: RGB
            chunk(png, "IHDR", header);
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                int n = deflater.deflate(buffer);
                compressed.write(buffer, 0, n);
            }
            deflater.end();
            chunk(png, "IDAT", compressed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses "#RRGGBB"; a missing or bad value gives a colour derived from the fallback seed. */
    static int color(String hex, int fallbackSeed) {
        if (hex != null && hex.matches("#[0-9A-Fa-f]{6}")) {
            return Integer.parseInt(hex.substring(1), 16);
        }
        int[] palette = {0x8CC63F, 0xF7931E, 0x00A0DC, 0x9B59B6, 0xE74C3C, 0x1ABC9C, 0x34495E};
        return palette[Math.floorMod(fallbackSeed, palette.length)];
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] length = new byte[4];
        putIntBE(length, 0, data.length);
        out.write(length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putIntBE(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes);
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static void putIntBE(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }
}
