// Stand-in game server: the avatar images it sends before the LO reply, one small blank PNG per
// part (hair, clothes) and sex.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Avatars {

    static final int WIDTH = 20;
    static final int HEIGHT = 20;

    static void sendAll(Session s) throws IOException {
        for (int sex = 0; sex < 2; sex++) {
            for (int part = 0; part < 2; part++) {
                s.sendImage(sex, part, 0, png(WIDTH, HEIGHT, 0x808080));
            }
        }
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
