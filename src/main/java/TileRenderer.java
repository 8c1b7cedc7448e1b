/*
 * Draws a tile map through a wrap-around off-screen buffer, then draws sprites onto the screen
 * Graphics g. renderMap clamps the camera, draws only the tile rows and columns that newly come
 * into view into the buffer bg, and copies the view to g. createBuffer must run before rendering,
 * and callers set g, tileset, map, mapWidth, mapHeight, sprites and spritePieces. Tile ids pick
 * 8-pixel cells from a tileset 32 tiles wide.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileRenderer 
{
    public int viewWidth;

    public int viewHeight;

    public int buffW;

    public int buffH;

    public int mapWidth;

    public int mapHeight;

    /**
     * Other methods shift by 3 instead of reading this value, so it has to stay 8.
     */
    public static int tileSize = 8;

    public int cameraX;

    public int cameraY;

    private int tileX;

    private int tileY;

    private int tileX2;

    private int tileY2;

    private int drawnTileX;

    private int drawnTileY;

    private int drawnTileX2;

    private int drawnTileY2;

    public int spriteOffsetX;

    public int spriteOffsetY;

    public Image tileset;

    /**
     * Row-major tile ids, mapWidth entries per row; getTile ignores the top bit of each entry.
     */
    public static short[] map;

    public Image[] sprites;

    public static short[][][] spritePieces;

    private Image buf;

    public Graphics g;

    public Graphics bg;

    /**
     * Both arguments are ignored; the view is always 144 by 144 pixels.
     */
    public TileRenderer(int width, int height)
    {
        viewWidth  = 144;
        viewHeight = 144;
        // Two extra tiles per axis hold the partly visible edge tiles: 144 pixels is 18 tiles, and
        // renderMap's range of tileX..tileX+19 is 20 tiles, which is 160 pixels, the full buffer
        // width.
        buffW = viewWidth + 16;
        buffH = viewHeight + 16;
    }

    public void createBuffer()
    {
        try
        {
            buf = Image.createImage(buffW, buffH);
            bg = buf.getGraphics();
        } catch (Exception e) {}
    }

    public void releaseBuffer()
    {
        buf = null;
        bg = null;
    }

    public int getTile(int x, int y)
    {
        try
        {
            // An index outside the array, or a null map, throws, and the catch turns that into
            // tile 0.
            return map[y * mapWidth + x] & 0x7FFF;
        } catch (Exception e) { return 0; }
    }

    public void setCamera(int x, int y)
    {
        // Keeps the view inside the map. With a map 100 tiles wide (800 pixels), cameraX is capped
        // at 656.
        if (x < 0)
            cameraX = 0;

        else if (x >= (mapWidth << 3) - viewWidth)
            cameraX = (mapWidth << 3) - viewWidth;

        else
            cameraX = x;

        // The lower limit lets the view go 24 pixels past the bottom of the map.
        if (y < 0)
            cameraY = 0;

        else if (y >= (mapHeight << 3) - viewHeight + 24)
            cameraY = (mapHeight << 3) - viewHeight + 24;

        else
            cameraY = y;
    }

    /**
     * Setting this back to 0 makes the next renderMap redraw the whole tile window.
     */
    public byte initialized = 0;

    // The buffer is a wrap-around tile cache: only newly visible rows/columns are drawn,
    // then the view is copied out in up to four pieces.
    public void renderMap(int x, int y)
    {

        setCamera(x, y);

        // Example: cameraX 20 gives tileX 2 and tileX2 21. Columns 2..21 are 20 columns, which
        // exactly fill the buffer.
        tileX = cameraX >> 3;
        tileY = cameraY >> 3;
        tileX2 = (viewWidth >> 3) + tileX + 1;
        tileY2 = (viewHeight >> 3) + tileY + 1;

        if (initialized == 0)
        {
            initialized = 1;
            drawTileRange(bg, tileX, tileY, tileX2, tileY2);
            drawnTileX = tileX;
            drawnTileY = tileY;
            drawnTileX2 = tileX2;
            drawnTileY2 = tileY2;
        }
        if (drawnTileX != tileX)
        {
            if (drawnTileX < tileX)
            {
                // Only the new columns are drawn. Because the buffer holds exactly 20 columns,
                // they land in the wrapped slots of columns that scrolled off the other side.
                drawTileRange(bg, drawnTileX2 + 1, tileY, tileX2, tileY2);
            }
            else
            {
                // Scrolling left draws from the new left edge up to the column before the old left
                // edge.
                drawTileRange(bg, tileX, tileY, drawnTileX - 1, tileY2);
            }
            drawnTileX = tileX;
            drawnTileX2 = tileX2;
        }
        if (drawnTileY != tileY)
        {
            if (drawnTileY < tileY)
            {
                drawTileRange(bg, tileX, drawnTileY2 + 1, tileX2, tileY2);
            }
            else
            {
                drawTileRange(bg, tileX, tileY, tileX2, drawnTileY - 1);
            }
            drawnTileY = tileY;
            drawnTileY2 = tileY2;
        }
        // drawTileRange stores each pixel at its world position modulo the buffer size, so the
        // view's top-left corner sits here in the buffer.
        int xShift = cameraX % buffW;
        int yShift = cameraY % buffH;

        // If the far edge wraps, the view is copied in pieces. Example: cameraX 150 gives xShift
        // 150 and right 294 % 160 = 134. First, 10 columns from buffer x 150 are drawn at screen x
        // 0. Then 134 columns from buffer x 0 are drawn at screen x 10.
        int right = (cameraX + viewWidth) % buffW;
        int bottom = (cameraY + viewHeight) % buffH;

        if (right > xShift)
        {
            if (bottom > yShift)
            {
                blitBuffer(xShift, yShift, viewWidth, viewHeight, 0, 0);
            }
            else
            {
                blitBuffer(xShift, yShift, viewWidth, viewHeight - bottom, 0, 0);
                blitBuffer(xShift, 0, viewWidth, bottom, 0, viewHeight - bottom);
            }
        }
        else
        {
            if (bottom > yShift)
            {
                blitBuffer(xShift, yShift, viewWidth - right, viewHeight, 0, 0);
                blitBuffer(0, yShift, right, viewWidth, viewWidth - right, 0);
            }
            else
            {
                blitBuffer(xShift, yShift, viewWidth - right, viewHeight - bottom, 0, 0);
                blitBuffer(xShift, 0, viewWidth - right, bottom, 0, viewHeight - bottom);
                blitBuffer(0, yShift, right, viewHeight - bottom, viewWidth - right, 0);
                blitBuffer(0, 0, right, bottom, viewWidth - right, viewHeight - bottom);
            }
        }
    }

    /**
     * The world-pixel rectangle is clipped to the area the buffer covers, from 16 pixels before
     * the camera to the far edge of the buffer. An empty result returns early.
     */
    public void redrawArea(int x, int y, int width, int height)
    {
        if (x < cameraX - 16)
        {
            width -= cameraX - 16 - x;
            x = cameraX - 16;
        }

        if (x + width > cameraX + buffW)
        {
            width = cameraX + buffW - x;
        }
        if (width  <= 0) return;

        if (y < cameraY - 16)
        {
            height -= cameraY - 16 - y;
            y = cameraY - 16;
        }

        if (y + height > cameraY + buffH)
        {
            height = cameraY + buffH - y;
        }
        if (height <= 0) return;

        // Only the 20 by 20 tiles that renderMap holds in the buffer are drawn.
        int drawX1 = Math.max(x >> 3, tileX);
        int drawY1 = Math.max(y >> 3, tileY);
        int drawX2 = Math.min((x + width) >> 3, tileX2);
        int drawY2 = Math.min((y + height) >> 3, tileY2);

        drawTileRange(bg, drawX1, drawY1, drawX2, drawY2);
    }

    public void drawTileRange(Graphics g, int x, int y, int x2, int y2)
    {
        int bufferX, bufferY;

        // Ranges are inclusive. A tile's slot is its world pixel modulo the buffer size, so column
        // 25 goes to 200 % 160 = 40. Positions wrap back to 0 past the buffer edge.
        bufferY = y * tileSize % buffH;

        for (int row = y; row <= y2; row++)
        {
            bufferX = x * tileSize % buffW;

            for (int column = x; column <= x2; column++)
            {
                int tile  = getTile(column, row);
                // Example: tile 37 is read from sourceX (37 % 32) * 8 = 40 and sourceY (37 >> 5) *
                // 8 = 8.
                int sourceX = (tile % 32) << 3;
                int sourceY = (tile >> 5) << 3;

                // The whole tileset is drawn with an offset, and the clip keeps only the chosen 8
                // by 8 cell.
                g.setClip(bufferX, bufferY, tileSize, tileSize);
                g.drawImage(tileset,  bufferX - sourceX, bufferY - sourceY, Graphics.TOP | Graphics.LEFT);

                bufferX += tileSize;

                if (bufferX >= buffW)
                    bufferX -= buffW;
            }
            bufferY += tileSize;

            if (bufferY >= buffH)
                bufferY -= buffH;
        }
    }

    public void blitBuffer(int x, int y, int width, int height, int destX, int destY)
    {
        // Copies buffer region (x, y, width, height) to (destX, destY) on the screen, again by
        // clipping and offsetting the whole image.
        g.setClip(destX, destY, width, height);

        g.drawImage(buf, destX - x, destY - y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawSprite(short x, short y, byte sprite, byte sheet, byte direction)
    {
        // World to screen coordinates. The horizontal sprite offset is applied in the opposite
        // direction when the sprite is mirrored, which happens for any nonzero direction.
        int screenX;
        if(direction == 0)
            screenX  = x - cameraX - spriteOffsetX;
        else
            screenX  = x - cameraX + spriteOffsetX;
        int screenY  = y - cameraY - spriteOffsetY;

        int sheetWidth  = sprites[sheet].getWidth();
        int count = spritePieces[sprite].length;

        for (int piece = 0; piece < count; piece++)
        {
            if(direction ==0)
            {
            /*
             * spritePieces[sprite][piece]:
             * [0], [1] source position in the sprite sheet
             * [2], [3] offset from the sprite position
             * [4], [5] width and height of the piece
             */
            g.setClip(screenX + spritePieces[sprite][piece][2],
                                       screenY + spritePieces[sprite][piece][3],
                                       spritePieces[sprite][piece][4],
                                       spritePieces[sprite][piece][5]);
            g.drawImage(sprites[sheet],
                                       screenX + spritePieces[sprite][piece][2] -
                                       spritePieces[sprite][piece][0],
                                       screenY + spritePieces[sprite][piece][3] -
                                       spritePieces[sprite][piece][1],
                                       Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                // Mirrored: the next image in sprites is the flipped sheet
                g.setClip(screenX - spritePieces[sprite][piece][2] - spritePieces[sprite][piece][4],
                        screenY + spritePieces[sprite][piece][3],
                        spritePieces[sprite][piece][4],
                        spritePieces[sprite][piece][5]);
                // A piece at source x sx and width w lies at sheetWidth - sx - w in a flipped sheet
                // as wide as sprites[sheet]. Aligning that with the clip's left edge gives this x.
                g.drawImage(sprites[sheet+1],
                        screenX - sheetWidth - (spritePieces[sprite][piece][2] -
                                spritePieces[sprite][piece][0]),
                        screenY + spritePieces[sprite][piece][3] -
                        spritePieces[sprite][piece][1],
                        Graphics.TOP | Graphics.LEFT);

            }
        }
    }
}
