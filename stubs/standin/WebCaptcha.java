// Stand-in for the web server's captcha picture (class/yzm2/phone_yzm.php): draws a digit code
// into a small grey-scale PNG, written by hand so it needs no desktop graphics.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class WebCaptcha {

    // 3x5 digit glyphs, rows top to bottom, 3 bits a row (left bit first)
    private static final String[] GLYPHS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001010010010",
            "111101111101111", "111101111001111"
    };
    private static final int SCALE = 4;

    private WebCaptcha() {
    }

    /** PNG picture of the digits in code. */
    static byte[] png(String code) {
        int cell = 4 * SCALE;
        int w = code.length() * cell + SCALE * 2;
        int h = 5 * SCALE + SCALE * 4;
        byte[][] rows = new byte[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                rows[y][x] = (byte) 0xee;
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String g = GLYPHS[code.charAt(i) - '0'];
            for (int gy = 0; gy < 5; gy++) {
                for (int gx = 0; gx < 3; gx++) {
                    if (g.charAt(gy * 3 + gx) != '1') {
                        continue;
                    }
                    for (int dy = 0; dy < SCALE; dy++) {
                        for (int dx = 0; dx < SCALE; dx++) {
                            rows[SCALE * 2 + gy * SCALE + dy][SCALE * 2 + i * cell + gx * SCALE + dx] = 0x20;
                        }
                    }
                }
            }
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (byte[] row : rows) {
                z.write(0); // filter: none
                z.write(row);
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int4(ihdr, w);
            int4(ihdr, h);
            ihdr.write(new byte[] {8, 0, 0, 0, 0}); // 8-bit grey, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int4(out, data.length);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int4(out, (int) crc.getValue());
    }

    private static void int4(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
