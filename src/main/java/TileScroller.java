/*
 * Renders a map of 8-pixel tiles into a wraparound off-screen buffer that is one tile larger than
 * the view on every side, then builds the view from it. setScrollPosition paints the whole buffer.
 * scrollTo then moves in steps that never cross an 8-pixel boundary and repaints only a slice of
 * the row or column being swapped out, and fillBackground copies the buffer into the view image
 * with the wrap seam undone. drawTile paints tiles on top from per-palette PNG images built in
 * memory on first use, and paint copies the finished view out. allocateBuffers needs tileSheet,
 * tileHeaders and tilePalettes already set, and must run before any drawing.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileScroller
{
    public GameCanvas resources;

    private Image buffer;         // Tile rendering buffer
    private Graphics bufferGraphics;
    private Image viewBuffer;     // Image for final copy to screen
    private Graphics viewGraphics;
    private DirectGraphics directGraphics;

    // Dimensions of tile buffer and view window, in tiles
    // The buffer dimensions are the view window dimensions +2,
    // ie. one tile margin around each side.
    private int tilesX;
    private int tilesY;
    /**
     * Buffer size in pixels, always tilesX * 8 by tilesY * 8; both are also the modulus for
     * wrapping buffer coordinates.
     */
    private int bufferWidth;
    private int bufferHeight;

    // Next cell to be filled with new tile graphics in all-round wraparound
    // tile buffer
    private int cellOffsetX;
    private int cellOffsetY;

    // Reference point for all tile drawing
    public int scrollX;
    public int scrollY;

    public Image tileSheet;
    /**
     * Per-tile byte arrays: bytes 0 to 3 feed drawTile's offsets and buildTileImage's data length,
     * and from byte 4 on they hold PNG chunk bytes that buildTileImage copies.
     */
    public byte[][] tileHeaders;

    // Array of tile color palettes
    public byte[][] tilePalettes;

    // Array containing map data
    public short[] tileGrid;

    /**
     * Row stride of tileGrid, so map cell (col, row) is at col + row * gridWidth.
     */
    public int gridWidth;
    public int frameCounter;
    /**
     * Map size in pixels, compared directly against the buffer's pixel size.
     */
    public int mapWidth;
    public int mapHeight;

    // Mirrored tile lookup table
    private Image flippedSheet;

    private Image[][] tileCache; // Image objects defining tile visuals

    // Header data for the simple compact PNG files used for caching tiles
    private static final byte[] PNG_SIGNATURE =
    {
        (byte)137, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10, (byte)26, (byte)10
    };

    /**
     * 13 bytes copied unchanged to offset 813 of each built PNG.
     */
    private static final byte[] PNG_TRNS_CHUNK =
    {
        0, 0, 0, 1, (byte)116, (byte)82, (byte)78, (byte)83, 0, (byte)64,
        (byte)230, (byte)216, (byte)102
    };

    private static final byte[] PNG_IEND_CHUNK =
    {
        0, 0, 0, 0, (byte)73, (byte)69, (byte)78, (byte)68, (byte)174,
        (byte)66, (byte)96, (byte)130
    };

    public void setResources(GameCanvas res)
    {
        resources = res;
    }

    public void allocateBuffers(int width, int height)
    {
        // Create tile buffer image and graphics object
        if (tilesX != width + 2 || tilesY != height + 2)
        {
            tilesX = width + 2;
            tilesY = height + 2;
            bufferWidth = (width + 2) << 3;
            bufferHeight = (height + 2) << 3;
            buffer = Image.createImage(bufferWidth, bufferHeight);
            bufferGraphics = buffer.getGraphics();
            // The view image drops the one-tile margin on each side, so it is width * 8 by height
            // * 8 pixels.
            viewBuffer = Image.createImage(bufferWidth - 16, bufferHeight - 16);
            viewGraphics = viewBuffer.getGraphics();
            directGraphics = DirectUtils.getDirectGraphics(viewGraphics);
        }

        // Create flipped version of tile graphics table
        if (flippedSheet == null)
        {
            // 8 pixels wide and room for 512 stacked 8x8 tiles, matching the single-column layout
            // that paintCells indexes by tile number times 8.
            flippedSheet = Image.createImage(8, 512 * 8);
        }

        // The mirror is redrawn on every call, so a newly assigned tileSheet gets a matching
        // flipped copy.
        DirectUtils.getDirectGraphics(flippedSheet.getGraphics())
        .drawImage(tileSheet, 0, 0, Graphics.TOP | Graphics.LEFT,
                   DirectGraphics.FLIP_HORIZONTAL);

        // Set up tile cache array
        if (tileCache == null)
        {
            tileCache = new Image[tilePalettes.length][tileHeaders.length];
        }
    }

    /**
     * Paints a buffer rectangle in buffer pixel coordinates, wrapping past the right and bottom
     * edges. For each cell it works out which map tile that wrapped cell holds now. A nonzero
     * tileDelta is the tileGrid offset to the tile the cell held before, and the redraw is skipped
     * when the tile is unchanged.
     */
    private void paintCells(int x, int y, int width, int height, int tileDelta)
    {
        int cellX = 0;
        int cellY = 0;
        int refreshedInColumn = 0;
        int refreshedInRow = 0;
        int cellGridOffset = 0;
        int cellWidth = 0;
        int cellHeight = 0;
        int gridX = 0;
        int gridY = 0;

        // cellX and cellY are the buffer cells that hold the first map tile. refreshedInColumn and
        // refreshedInRow count how many cells of that column or row are already refreshed, because
        // one is refilled across a tile's 8 pixel steps. For example, with tilesY 28 and 3 pixels
        // into the tile, 84 >> 3 gives 10 rows done.
        cellX = (cellOffsetX >> 3) % tilesX;
        cellY = (cellOffsetY >> 3) % tilesY;
        refreshedInColumn = ((cellOffsetX & 7) * tilesY) >> 3;
        refreshedInRow = ((cellOffsetY & 7) * tilesX) >> 3;

        // Map column and row that buffer cell 0 holds in the current wrap. Cells before cellX, or
        // already refreshed in the partly refilled column, belong to the next wrap, so tilesX or
        // tilesY is added below.
        gridX = (cellOffsetX >> 3) - cellX;
        gridY = (cellOffsetY >> 3) - cellY;

        int y2 = y;

        while (height > 0)
        {
            cellHeight = 8 - (y2 & 7);

            if (cellHeight > height)
            {
                cellHeight = height;
            }

            // The clip limits drawing to this strip of rows, because the sheet is drawn whole and
            // only the wanted 8-pixel row of it may land in the buffer.
            bufferGraphics.setClip(0, y2, bufferWidth, cellHeight);

            int x2 = x;
            int width2 = width;

            while (width2 > 0)
            {
                cellWidth = 8 - (x2 & 7);

                if (cellWidth > width2)
                {
                    cellWidth = width2;
                }

                int gridX2 = gridX + (x2 >> 3);
                int gridY2 = gridY + (y2 >> 3);

                if (x2 >> 3 < cellX
                        || ((x2 >> 3 == cellX) && (y2 >> 3) < refreshedInColumn))
                {
                    gridX2 += tilesX;
                }

                if (y2 >> 3 < cellY
                        || ((y2 >> 3 == cellY) && (x2 >> 3) < refreshedInRow))
                {
                    gridY2 += tilesY;
                }

                cellGridOffset = gridX2 + (gridY2 * gridWidth);

                short cellGridValue = tileGrid[cellGridOffset];

                if (tileDelta == 0 || cellGridValue != tileGrid[cellGridOffset + tileDelta])
                {
                    // Bit 15 picks the mirrored sheet and the low 15 bits are the tile index. For
                    // example, value 5 shifts the sheet up 40 pixels, so sheet rows 40 to 47 fall
                    // on this cell.
                    bufferGraphics.drawImage((cellGridValue & 0x8000) != 0
                                             ? flippedSheet : tileSheet,
                                             x2 & ~7, (y2 & ~7)
                                             - ((cellGridValue << 3) & 0x3fff8),
                                             Graphics.TOP | Graphics.LEFT);
                }

                x2 += cellWidth;

                if (x2 >= bufferWidth)
                {
                    x2 -= bufferWidth;
                }

                width2 -= cellWidth;
            }

            height -= cellHeight;
            y2 += cellHeight;

            if (y2 >= bufferHeight)
            {
                y2 -= bufferHeight;
            }
        }
    }

    /**
     * Takes a rectangle in map pixels and repaints the part the buffer covers unconditionally, for
     * example after tileGrid changes. The window starts 16 pixels before scrollX and scrollY, and
     * a rectangle wholly outside it returns early.
     */
    public void renderRegion(int x, int y, int width, int height)
    {
        if (x < scrollX - 16)
        {
            width -= scrollX - 16 - x;
            x = scrollX - 16;
        }

        if (x + width > scrollX + bufferWidth)
        {
            width = (scrollX + bufferWidth) - x;
        }

        if (width <= 0)
        {
            return;
        }

        if (y < scrollY - 16)
        {
            height -= scrollY - 16 - y;
            y = scrollY - 16;
        }

        if ((y + height) > (scrollY + bufferHeight))
        {
            height = (scrollY + bufferHeight) - y;
        }

        if (height <= 0)
        {
            return;
        }

        // Map pixel p lives at buffer pixel p mod buffer size, which is the same mapping
        // paintCells and fillBackground use.
        x %= bufferWidth;
        y %= bufferHeight;
        paintCells(x, y, width, height, 0);
    }

    private int clamp(int value, int min, int max)
    {
        if (value < min)
        {
            return min;
        }
        else if (value > max)
        {
            return max;
        }

        return value;
    }

    /**
     * Copies the buffer into the view so that map pixel scrollX lands at view x 0. A wrapped
     * buffer may need up to four copies. For example, with bufferWidth 192 and scrollX 100, copies
     * go at x -100 and x 92, because 92 is still below the 176-pixel view width. With scrollX 200,
     * only the copy at -8 is needed.
     */
    private void fillBackground()
    {
        for (int y1 = -scrollY % bufferHeight; y1 < bufferHeight - 16;
                y1 += bufferHeight)
        {
            for (int x1 = -scrollX % bufferWidth; x1 < bufferWidth - 16;
                    x1 += bufferWidth)
            {
                viewGraphics.drawImage(buffer, x1, y1,
                                       Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Jumps with no incremental update: clamps the scroll, sets the buffer origin one tile up and
     * left, then repaints everything. Results go through a short cast, so values outside
     * -32768..32767 wrap.
     */
    public void setScrollPosition(int x, int y)
    {
        scrollX = (short)clamp(x, 0, mapWidth - bufferWidth + 16);
        scrollY = (short)clamp(y, 0, mapHeight - bufferHeight + 16);
        cellOffsetX = (short)clamp(x - 8, 0, mapWidth - bufferWidth);
        cellOffsetY = (short)clamp(y - 8, 0, mapHeight - bufferHeight);
        paintCells(0, 0, bufferWidth, bufferHeight, 0);
        fillBackground();
    }

    /**
     * Horizontal movement is handled fully before vertical. Each loop pass moves at most to the
     * next 8-pixel boundary, so one pass never spans two tile columns.
     */
    public void scrollTo(int x, int y)
    {
        int xmax = 0;
        int ymax = 0;
        int sliceStart = 0;
        int sliceEnd = 0;
        int xd = 0;
        int yd = 0;

        xmax = clamp(x, 0, mapWidth - bufferWidth + 16);

        while(scrollX > xmax)
        {
            // Distance down to the next lower multiple of 8, from 1 to 8: scrollX 21 gives 5 and
            // scrollX 16 gives 8.
            xd = scrollX - ((scrollX - 1) & (~7));

            if (xd > scrollX - xmax)
            {
                xd = scrollX - xmax;
            }

            scrollX -= xd;

            // Near the map edges the buffer origin stays clamped, so only scrollX moves and
            // nothing is repainted.
            if (scrollX < 8 || scrollX >= mapWidth - bufferWidth + 8)
            {
                continue;
            }

            // Moving left, the offset drops first and the column at the new origin is refilled.
            // tilesX as the delta points at the tile that cell held, one buffer width to the
            // right.
            cellOffsetX -= xd;
            // A column is refilled one slice per pixel step, and this step covers buffer rows
            // sliceStart up to sliceEnd. For example, with tilesY 28, cellOffsetX & 7 of 3 and xd
            // of 2, that is rows 80 to 135, seven tiles.
            sliceStart = (cellOffsetX & 7) * tilesY;
            // Rounding both ends down to a multiple of 8 refills whole tiles only. When the
            // offset's low bits plus xd reach 8, sliceEnd equals bufferHeight and the column is
            // finished.
            sliceStart &= ~7;
            sliceEnd = ((cellOffsetX & 7) + xd) * tilesY;
            sliceEnd &= ~7;
            paintCells((cellOffsetX & ~7) % bufferWidth, sliceStart, 8,
                       sliceEnd - sliceStart, tilesX);
        }

        while(scrollX < xmax)
        {
            // Distance up to the next multiple of 8, from 1 to 8: scrollX 21 gives 3 and scrollX
            // 16 gives 8.
            xd = (scrollX + 8) & ~7;
            xd = xd - scrollX;

            if (xd > xmax - scrollX)
            {
                xd = xmax - scrollX;
            }

            scrollX += xd;

            if (scrollX <= 8 || scrollX > mapWidth - bufferWidth + 8)
            {
                continue;
            }

            sliceStart = (cellOffsetX & 7) * tilesY;
            sliceStart &= ~7;
            sliceEnd = ((cellOffsetX & 7) + xd) * tilesY;
            sliceEnd &= ~7;
            int oldOffsetX = cellOffsetX;
            // The offset moves before painting, so paintCells sees the refilled rows as already
            // refreshed and maps them to the next wrap. The slice comes from the old column, whose
            // cells held the tile tilesX to the left.
            cellOffsetX += xd;
            paintCells((oldOffsetX & ~7) % bufferWidth, sliceStart, 8, sliceEnd - sliceStart,
                       -tilesX);
        }

        ymax = clamp(y, 0, mapHeight - bufferHeight + 16);

        // Vertical passes mirror the horizontal ones with rows in place of columns. The delta of
        // one buffer height in map rows is gridWidth * tilesY.
        while(scrollY > ymax)
        {
            yd = scrollY - ((scrollY - 1) & (~7));

            if (yd > scrollY - ymax)
            {
                yd = scrollY - ymax;
            }

            scrollY -= yd;

            if (scrollY < 8 || scrollY >= mapHeight - bufferHeight + 8)
            {
                continue;
            }

            cellOffsetY -= yd;
            sliceStart = (cellOffsetY & 7) * tilesX;
            sliceStart &= ~7;
            sliceEnd = ((cellOffsetY & 7) + yd) * tilesX;
            sliceEnd &= ~7;
            paintCells(sliceStart, (cellOffsetY & ~7) % bufferHeight,
                       sliceEnd - sliceStart, 8, gridWidth * tilesY);
        }

        while(scrollY < ymax)
        {
            yd = (scrollY + 8) & ~7;
            yd = yd - scrollY;

            if (yd > ymax - scrollY)
            {
                yd = ymax - scrollY;
            }

            scrollY += yd;

            if (scrollY <= 8 || scrollY > mapHeight - bufferHeight + 8)
            {
                continue;
            }

            sliceStart = (cellOffsetY & 7) * tilesX;
            sliceStart &= ~7;
            sliceEnd = ((cellOffsetY & 7) + yd) * tilesX;
            sliceEnd &= ~7;
            int oldOffsetY = cellOffsetY;
            cellOffsetY += yd;
            paintCells(sliceStart, (oldOffsetY & ~7) % bufferHeight, sliceEnd - sliceStart, 8,
                       -gridWidth * tilesY);
        }

        // Rebuilt once after all moves, so the view image shows only the final position.
        fillBackground();
    }

    /**
     * Builds a PNG in memory and caches it per palette: an 8-byte signature at 0, a 25-byte header
     * chunk at 8, 780 palette bytes at 33, the transparency chunk at 813, image data at 826, then
     * the 12-byte end chunk. That totals 838 + dataLength. For example, header[0] 8 and header[1]
     * 8 give dataLength 95 and a 933-byte buffer.
     */
    public void buildTileImage(int tile, int type)
    {
        byte[] header = tileHeaders[tile];
        byte[] palette = tilePalettes[type];
        byte[] pngBuffer;
        int i;
        int dataLength = (header[0] + 1) * header[1] + 23;

        pngBuffer = new byte[838 + dataLength];

        // Write PNG signature
        for (i = 0; i < 8; i++)
        {
            pngBuffer[i] = PNG_SIGNATURE[i];
        }

        // Write IHDR chunk (header data) from pool
        i = 0;

        while (i < 25)
        {
            pngBuffer[i + 8] = header[i + 4];
            i++;
        }

        // Write palette data
        i = 0;

        while (i < 780)
        {
            pngBuffer[i + 33] = palette[i];
            i++;
        }

        // Write transparency chunk
        i = 0;

        while (i < 13)
        {
            pngBuffer[i + 813] = PNG_TRNS_CHUNK[i];
            i++;
        }

        // Write image data, from pool
        i = 0;

        while (i < dataLength)
        {
            pngBuffer[i + 826] = header[i + 29];
            i++;
        }

        // Write IEND chunk
        i = 0;

        while (i < 12)
        {
            pngBuffer[i + 826 + dataLength] = PNG_IEND_CHUNK[i];
            i++;
        }

        tileCache[type][tile] =
            Image.createImage(pngBuffer, 0, pngBuffer.length);
    }

    public void drawTile(int x, int y, int i, int j, int transform)
    {
        // x of -1 selects a 32 by 72 frame from the sprite strip. Here y and i give its map
        // position, and j picks the frame by shifting the strip left 32 pixels per frame under the
        // clip.
        if (x == -1)
        {
            viewGraphics.setClip(-scrollX + y, -scrollY + i, 32, 72);
            viewGraphics.drawImage(GameCanvas.spriteStrip,
                                   -scrollX + y - j * 32, -scrollY + i,
                                   Graphics.TOP | Graphics.LEFT);
            viewGraphics.setClip(0, 0, 176, 208);
        }
        else
        {
            byte[] header = tileHeaders[i];

            // The image for each tile and palette pair is built on first use and then reused.
            if (tileCache[j][i] == null)
            {
                buildTileImage(i, j);
            }

            if (transform == 0)
            {
                // header[2] and header[3] are subtracted so the tile is placed by its own anchor
                // point instead of its top-left corner.
                viewGraphics.drawImage(tileCache[j][i], x - scrollX
                                       - header[2], y - scrollY - header[3],
                                       Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                int x2 = 0;
                int y2 = 0;
                int manipulation = 0;

                // Each transform swaps or mirrors the anchor offsets against header[0] and
                // header[1] so the anchor stays put after the image turns or flips. For example,
                // case 2 with header[0] 16 and header[2] 4 offsets x by 12. Other transform values
                // leave manipulation 0 and zero offsets.
                switch(transform)
                {
                case 1:
                    x2 = header[1] - header[3];
                    y2 = header[2];
                    manipulation = DirectGraphics.ROTATE_270;
                    break;

                case 2:
                    x2 = header[0] - header[2];
                    y2 = header[1] - header[3];
                    manipulation = DirectGraphics.ROTATE_180;
                    break;

                case 3:
                    x2 = header[3];
                    y2 = header[0] - header[2];
                    manipulation = DirectGraphics.ROTATE_90;
                    break;

                case 4:
                    x2 = header[0] - header[2];
                    y2 = header[3];
                    manipulation = DirectGraphics.FLIP_HORIZONTAL;
                    break;

                case 5:
                    x2 = header[2];
                    y2 = header[1] - header[3];
                    manipulation = DirectGraphics.FLIP_VERTICAL;
                    break;

                case 6:
                    x2 = header[3];
                    y2 = header[2];
                    manipulation = 16474;
                    break;

                case 7:
                    x2 = header[1] - header[3];
                    y2 = header[0] - header[2];
                    manipulation = 8282;
                    break;
                }

                directGraphics.drawImage(tileCache[j][i],
                                         x - scrollX - x2, y - scrollY - y2,
                                         Graphics.TOP | Graphics.LEFT,
                                         manipulation);
            }
        }
    }

    /**
     * Copies only what the scroll and draw calls have composed since the last fillBackground;
     * nothing is re-rendered here.
     */
    public void paint(Graphics g, int x, int y)
    {
        g.drawImage(viewBuffer, x, y,
                    Graphics.TOP | Graphics.LEFT);
    }
}
