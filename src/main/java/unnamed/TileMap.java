package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

// 256x256 tile codes row by row, read from a file of 65536 big-endian 16-bit codes; all 0 without one.
public final class TileMap {
    public char[] tiles;

    public TileMap(final String file) throws IOException {
        this.tiles = new char[65536];
        if (file != null) {
            ByteBuffer.wrap(Files.readAllBytes(Paths.get(file))).asCharBuffer().get(this.tiles);
        }
    }
}
