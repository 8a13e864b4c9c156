// Stand-in game server: the avatar images it sends before the LO reply, ITEMS hair and ITEMS
// clothes per sex. Each is a strip of 14 frames of FRAME_W x HEIGHT, as the city, the shop and the
// tables slice them (width / 14): placeholders, the hair a flat colour over the top rows, the
// clothes over the rows below, the rest transparent so both layers show.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Avatars {

    static final int ITEMS = 4;
    static final int FRAME_W = 20;
    static final int WIDTH = 14 * FRAME_W;
    static final int HEIGHT = 35;
    static final int HAIR_ROWS = 12;
    private static final int[] COLOURS = {0x804020, 0x202020, 0xC08020, 0x4060C0, 0xC04060, 0x40A040};

    static void sendAll(Session s) throws IOException {
        for (int sex = 0; sex < 2; sex++) {
            for (int part = 0; part < 2; part++) {
                for (int i = 0; i < ITEMS; i++) {
                    int from = part == 0 ? 0 : HAIR_ROWS;
                    int to = part == 0 ? HAIR_ROWS : HEIGHT;
                    s.sendImage(sex, part, i, png(from, to, COLOURS[(i + part * 2 + sex) % COLOURS.length]));
                }
            }
        }
    }

    /** Rows from..to-1 in the colour; the block ends at C0 80, so a PNG holding it gets the next colour. */
    static byte[] png(int from, int to, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        for (int y = from; y < to; y++) {
            for (int x = 0; x < WIDTH; x++) {
                image.setRGB(x, y, 0xFF000000 | rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        byte[] b = out.toByteArray();
        for (int i = 0; i + 1 < b.length; i++) {
            if (b[i] == (byte) 0xC0 && b[i + 1] == (byte) 0x80) {
                return png(from, to, rgb + 1);
            }
        }
        return b;
    }
}
