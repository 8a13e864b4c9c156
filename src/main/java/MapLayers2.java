import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The city's four tiled layers, 1200 x 320 pixels in 16 x 16 tiles of one tile image. No map
 * data is held, so every cell is left empty.
 */
public final class MapLayers2 {

    /**
     * Each call loads the tile image again and builds a fresh 75 x 20 layer (75 * 16 = 1200, 20 *
     * 16 = 320), so the four layers never share cells.
     */
    private TiledLayer layer() throws IOException {
        return new TiledLayer(75, 20, Image.createImage("/tiles.png"), 16, 16);
    }

    public TiledLayer treeLayer() throws IOException {
        return layer();
    }

    public TiledLayer roadLayer() throws IOException {
        return layer();
    }

    public TiledLayer groundLayer() throws IOException {
        return layer();
    }

    public TiledLayer cloudLayer() throws IOException {
        return layer();
    }
}
