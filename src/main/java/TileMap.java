/*
 * Keeps a scrolling tile background in an off-screen image that wraps in both directions, and
 * paints queued sprites over it. centerOn fills the whole buffer. After that, scrollTo moves the
 * camera in steps of at most one 8-pixel tile and redraws, through drawTileRegion, only the slices
 * of the buffer that each step uncovers. drawBufferAndSprites blits the buffer with extra copies
 * where it wraps, builds each sprite frame from palette data the first time it is needed, paints
 * the commands queued by addCommand, and empties the queue. setViewSize and allocateBuffers must
 * run before the drawing methods, because they create the buffer and the frame and command arrays.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileMap
{
    public GameScreen game;
    
    
    
    /**
     * Holds tilesAcross by tilesDown tiles. A map pixel is stored at its map coordinate modulo the
     * buffer size, so scrolling rewrites edge tiles instead of moving pixels.
     */
    public Image buffer;
    public Graphics bufferGraphics;
    
    private int tilesAcross;
    private int tilesDown;
    private int viewWidth;
    private int viewHeight;
    
    /**
     * Map pixel position of the buffer's coverage, kept between 0 and the map size minus the view
     * size. Away from the map edges it trails the camera by 8 pixels, and its low three bits
     * record how much of the incoming edge tile has been redrawn.
     */
    private int mapOffsetX;
    private int mapOffsetY;
    public int cameraX;
    public int cameraY;
    
    
    public Image tileImage;

    public byte [][] frameData;
    public short [][] palettes;
    public short [] tiles;
    
    public int mapWidth;
    public int mapHeight;
    public int mapPixelWidth;
    public int mapPixelHeight;
    
    public int frameCounter;
    /**
     * Cache indexed by palette, then frame; a null entry means buildSprite has not yet run for
     * that pair.
     */
    public Image [][] frameImages;
    public Sprite [][] frameSprites;
    
    /**
     * Five shorts per queued sprite: x, y, frame id, palette id and flip. commandCount is the next
     * free slot, so it is always a multiple of five.
     */
    private short [] commandBuffer;
    public int commandCount;
    
    public byte shakeOffsetX = 0;
    public byte shakeOffsetY = 0;

    
    public TileMap() {}
    
    
    /**
     * Needs palettes and frameData to be set already, because the cache sizes come from their
     * lengths. Dropping the old arrays and collecting first gives the collector a chance to
     * reclaim the old caches before the new ones are allocated.
     */
    public void allocateBuffers()
    {
        frameImages = null;
        frameSprites = null;
        commandBuffer = null;

        System.gc();
        
        frameImages = new Image [palettes.length] [frameData.length];
        frameSprites = new Sprite [palettes.length] [frameData.length];
        
        commandBuffer = new short [1012];
    } // end allocateBuffers
    

    /**
     * Width and height are in 8-pixel tiles, and two extra tiles on each axis give the buffer a
     * margin. For example, 22 by 26 tiles gives a 192 by 224 pixel buffer. The old buffer is
     * released first, so it need not coexist with the new one.
     */
    public void setViewSize(int width, int height)
    {
        tilesAcross = width + 2;
        tilesDown = height + 2;
        viewWidth = (width + 2) << 3;
        viewHeight = (height + 2) << 3;
        
        releaseBuffers();
        System.gc();
        buffer = Image.createImage(viewWidth, viewHeight);
        bufferGraphics = buffer.getGraphics();
    } // end setViewSize
    
    
    public void releaseBuffers()
    {
        buffer = null;
        bufferGraphics = null;
    } // end releaseBuffers
    
    
    
    // Sets the owning game screen
    public void setGame(GameScreen game)
    {
        this.game = game;
    } // end setGame
    
    
    
    // Draws slots over a slot-reel
    public void drawSlots(Graphics g, int local_x, int local_y, int offset)
    {
        // Each 30x30 clip shows one 30-pixel cell of twinkleImage, and shifting the image left by n *
        // 30 selects cell n. The four windows show cells offset, 4 - offset, 2 - offset and 3 -
        // offset.
        g.setClip(-cameraX + local_x - 5, -cameraY + local_y - 8, 30, 30);        
        g.drawImage(game.twinkleImage, -cameraX + local_x - (offset * 30) - 5, -cameraY + local_y - 8, Graphics.TOP | Graphics.LEFT);

        // setClip replaces the clip rather than intersecting it, so the full 176x208 screen is
        // restored between windows. With offset 1, the four windows show cells 1, 3, 1 and 2.
        g.setClip(0, 0, 176, 208);
            
        g.setClip(-cameraX + local_x - 25, -cameraY + local_y - 8, 30, 30);        
        g.drawImage(game.twinkleImage, -cameraX + local_x - ((4 - offset) * 30) - 25, -cameraY + local_y - 8, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 176, 208);
            
        g.setClip(-cameraX + local_x - 20, -cameraY + local_y - 18, 30, 30);        
        g.drawImage(game.twinkleImage, -cameraX + local_x - ((2- offset) * 30) - 20, -cameraY + local_y - 18, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 176, 208);
            
        g.setClip(-cameraX + local_x - 5, -cameraY + local_y - 18, 30, 30);        
        g.drawImage(game.twinkleImage, -cameraX + local_x - ((3 - offset) * 30) - 5, -cameraY + local_y - 18, Graphics.TOP | Graphics.LEFT);
        
        g.setClip(0, 0, 176, 208);
    } // end drawSlots
    
    
    
    // Draws slots over a slot-reel at screen coordinates
    public void drawSlotsAt(Graphics g, int local_x, int local_y, int offset, int extra_y)
    {
        // Draws the same four windows as drawSlots, but at screen coordinates with no camera
        // shift, and all raised by extra_y pixels.
        g.setClip(local_x - 5, local_y - 8 - extra_y, 30, 30);        
        g.drawImage(game.twinkleImage, local_x - (offset * 30) - 5, local_y - 8 - extra_y, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 176, 208);
            
        g.setClip(local_x - 25, local_y - 8 - extra_y, 30, 30);        
        g.drawImage(game.twinkleImage, local_x - ((4 - offset) * 30) - 25, local_y - 8 - extra_y, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 176, 208);
            
        g.setClip(local_x - 20, local_y - 18 - extra_y, 30, 30);        
        g.drawImage(game.twinkleImage, local_x - ((2- offset) * 30) - 20, local_y - 18 - extra_y, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 176, 208);
            
        g.setClip(local_x - 5, local_y - 18 - extra_y, 30, 30);        
        g.drawImage(game.twinkleImage, local_x - ((3 - offset) * 30) - 5, local_y - 18 - extra_y, Graphics.TOP | Graphics.LEFT);
        
        g.setClip(0, 0, 176, 208);        
        
    } // end slots
    
    
    
    // Draws randomly scattered sparkles around the given position
    public void drawSparkles(Graphics g, int local_x, int local_y)
    {
        // A fresh unseeded generator is made on each call, so the sparkles land in new spots every
        // frame.
        Random rand = new Random();
        
        // The loop count comes from the player's stateTick: 5 up to tick 10, then 10 - tick/4.
        // Tick 11 gives 8, tick 28 gives 3, and tick 40 or more gives none. Each pass draws two
        // sparkles.
        for(int i = 0; i < (game.player.stateTick > 10 ? 10 - (game.player.stateTick/4) : 5); i++)
        {
            int v_x = 0;
            int v_y = 0;
            
            // v_x ranges from 0 to 60 and v_y from 0 to 50; halving them scatters the sparkles up
            // to 30 pixels left of and 25 pixels above the anchor.
            v_x += Math.abs(rand.nextInt() >>> 1) % 61;
            
            v_y += Math.abs(rand.nextInt() >>> 1) % 51;
            
            
            // Sparkles rise 3 pixels per tick; the 13x13 clip shows one of four 13-pixel cells of
            // starsImage, chosen by bright.
            g.setClip(-cameraX + local_x + game.posX - (v_x/2), -cameraY + local_y + game.posY - (v_y/2) - (3 * game.player.stateTick), 13, 13);        
            
            int bright = Math.abs(rand.nextInt() >>> 1) % (4);
            
            g.drawImage(game.starsImage, -cameraX + local_x + game.posX - (v_x/2) - (13 * bright), -cameraY + local_y + game.posY - (v_y/2) - (3 * game.player.stateTick), Graphics.TOP | Graphics.LEFT);
            
            g.setClip(0, 0, 176, 208);            
            
            
            
            // A second sparkle, 20 pixels below the first, gets its own brightness.
            g.setClip(-cameraX + local_x + game.posX - (v_x/2), -cameraY + local_y + game.posY - (v_y/2) - (3 * game.player.stateTick) + 20, 13, 13);        
            
            bright = Math.abs(rand.nextInt() >>> 1) % (4);
            
            g.drawImage(game.starsImage, -cameraX + local_x + game.posX - (v_x/2) - (13 * bright), -cameraY + local_y + game.posY - (v_y/2) - (3 * game.player.stateTick) + 20, Graphics.TOP | Graphics.LEFT);
            
            g.setClip(0, 0, 176, 208);   
            
            
        }
    } // end sparkles
    
    
    
    // Redraws a rectangle of the wrapping tile buffer from the map; a non-zero
    // otherTileOffset skips tiles equal to the tile at that offset.
    private void drawTileRegion(int x, int y, int width, int height,
	    int otherTileOffset)
    {
	// startTileX is the buffer column that holds the tile at mapOffsetX, and startMapX is the map
	// column stored in buffer column 0. Buffer columns left of startTileX hold tiles one buffer
	// width further right; rows work the same way.
	int startTileX = (mapOffsetX >> 3) % tilesAcross;
	int startTileY = (mapOffsetY >> 3) % tilesDown;

	int startMapX = (mapOffsetX >> 3) - startTileX;
	int startMapY = (mapOffsetY >> 3) - startTileY;

	// While scrollTo is partway through a tile, only part of the edge column or row has been
	// rewritten. startOff counts the rows of column startTileX that already hold the next tile
	// across, and endOff counts the columns of row startTileY that already hold the next tile
	// down. With tilesDown 28 and mapOffsetX & 7 equal to 3, startOff is 84 >> 3 = 10.
	int startOff = (mapOffsetX & 0x7) * tilesDown >> 3;
	int endOff = (mapOffsetY & 0x7) * tilesAcross >> 3;

	int j = y;

	while (height > 0)
	{
	    // Each pass stops at the next 8-pixel boundary, so one clip covers part of a single tile;
	    // for example, j = 13 gives a row 3 pixels high.
	    int rowHeight = 8 - (j & 0x7);

	    if (rowHeight > height)
	    {
		rowHeight = height;
	    }

	    int i = x;
	    int remaining = width;

	    while (remaining > 0)
	    {
		int columnWidth = 8 - (i & 0x7);

		if (columnWidth > remaining)
		{
		    columnWidth = remaining;
		}

		// The clip limits drawing to the part of this tile inside the region, and the whole tile
		// image is drawn beneath it.
		bufferGraphics.setClip(i, j, columnWidth, rowHeight);

		int tileX = startMapX + (i >> 3);
		int tileY = startMapY + (j >> 3);

		if ((i >> 3) < startTileX)
		{
		    tileX += tilesAcross;
		}

		if ((j >> 3) < startTileY)
		{
		    tileY += tilesDown;
		}

		if ((i >> 3) == startTileX && (j >> 3) < startOff)
		{
		    tileX += tilesAcross;
		}

		if ((j >> 3) == startTileY && (i >> 3) < endOff)
		{
		    tileY += tilesDown;
		}

		int tileIndex = tileX + tileY * mapWidth;

		// Drawing is skipped when the tile being replaced, at otherTileOffset from this one in the
		// map, is the same, because the buffer already shows it.
		short tileId1 = tiles[tileIndex];

		if (otherTileOffset == 0
			|| tileId1 != tiles[tileIndex + otherTileOffset])
		{
		    // tileImage holds tiles in two 8-pixel columns stacked vertically: the low 15 bits of
		    // the id, times 8, pick the row, and bit 15 picks the right column. For id 0x8005, (id
		    // << 3) & 0x3fff8 is 40, so the tile at x 8, y 40 is shifted under the clip.
		    bufferGraphics.drawImage(tileImage, (i & ~7)
			    - (((tileId1 & 0x8000) != 0) ? 8 : 0), (j & ~7)
			    - ((tileId1 << 3) & 0x3fff8),
			    Graphics.TOP | Graphics.LEFT);
		}

		i += columnWidth;

		// Coordinates wrap around the buffer, so a region may cross its right or bottom edge.
		if (i >= viewWidth)
		{
		    i -= viewWidth;
		}

		remaining -= columnWidth;
	    }

	    j += rowHeight;

	    if (j >= viewHeight)
	    {
		j -= viewHeight;
	    }

	    height -= rowHeight;
	}
    } // end drawTileRegion
    
    
    
    // Redraws the part of the given map rectangle that lies within the buffered view.
    public void repaintRegion(int x, int y, int width, int height)
    {
	// Clips the rectangle on each axis to the span from 16 pixels before the camera to one buffer
	// size after it, and returns early when nothing is left. The result is then mapped into buffer
	// coordinates by taking the remainder.
	if (x < cameraX - 16)
	{
	    width -= (cameraX - 16 - x);
	    x = (cameraX - 16);
	}

	if ((x + width) > (cameraX + viewWidth))
	{
	    width = (cameraX + viewWidth - x);
	}

	if (width <= 0)
	{
	    return;
	}

	if (y < cameraY - 16)
	{
	    height -= (cameraY - 16 - y);
	    y = (cameraY - 16);
	}

	if ((y + height) > (cameraY + viewHeight))
	{
	    height = (cameraY + viewHeight - y);
	}

	if (height <= 0)
	{
	    return;
	}

	drawTileRegion(x % viewWidth, y % viewHeight, width, height, 0);
    } // end update region
    
    
    /**
     * The minimum is tested first, so when a map is smaller than the view and maximum falls below
     * minimum, the result is minimum.
     */
    private int clamp(int value, int minimum, int maximum)
    {
	if (value < minimum)
	{
	    return (minimum);
	}

	if (value > maximum)
	{
	    return (maximum);
	}

	return (value);
    } // end clamp
    
    
    // Instantly moves the focus to the given position.
    public void centerOn(int x, int y)
    {
	// The camera may run 16 pixels past the buffer's limit, while the buffer origin stays 8 pixels
	// behind the camera and never extends past the map edge. The short casts cut the values to 16
	// bits, and the whole buffer is then redrawn.
	cameraX = (short) clamp(x, 0, mapPixelWidth - viewWidth + 16);
	cameraY = (short) clamp(y, 0, mapPixelHeight - viewHeight + 16);

	mapOffsetX = (short) clamp(x - 8, 0, mapPixelWidth - viewWidth);
	mapOffsetY = (short) clamp(y - 8, 0, mapPixelHeight - viewHeight);

	drawTileRegion(0, 0, viewWidth, viewHeight, 0);
    } // end center on
    
    
    public void scrollTo(int x, int y)
    {
	int oldMapOffsetX;
	int oldMapOffsetY;
	int selectionStart;
	int selectionEnd;
	int shiftAmount;
	// Moves along x first, then y, in steps that stop at every multiple of 8, so each step redraws
	// part of at most one tile column or row. Moving left from 13 to 3 takes steps of 5 and 5;
	// moving right from 13 to 30 takes steps of 3, 8 and 6.
	int clampedX = clamp(x, 0, mapPixelWidth - viewWidth + 16);

	while (cameraX > clampedX)
	{
	    shiftAmount = cameraX - ((cameraX - 1) & ~0x7);

	    if (shiftAmount > (cameraX - clampedX))
	    {
		shiftAmount = (cameraX - clampedX);
	    }

	    cameraX -= shiftAmount;

	    // Near either map edge only the camera moves. The buffer origin and contents change only
	    // while the camera is between 8 and the far limit, which keeps the origin 8 pixels behind
	    // it.
	    if (cameraX >= 8 && cameraX < (mapPixelWidth - viewWidth + 8))
	    {
		mapOffsetX -= shiftAmount;

		// Each pixel moved redraws the same share of the incoming column, so over one tile the
		// whole column is replaced in slices; with tilesDown 28, moving the low bits from 3 to 5
		// redraws buffer rows 80 to 136. An offset of tilesAcross compares each tile with the tile
		// that slot held before, one buffer width to the right.
		selectionStart = (mapOffsetX & 0x7) * tilesDown & ~0x7;
		selectionEnd = ((mapOffsetX & 0x7) + shiftAmount) * tilesDown
			& ~0x7;

		drawTileRegion((mapOffsetX & ~0x7) % viewWidth, selectionStart,
			8, selectionEnd - selectionStart, tilesAcross);
	    }
	}

	while (cameraX < clampedX)
	{
	    shiftAmount = ((cameraX + 8) & ~0x7) - cameraX;

	    if (shiftAmount > (clampedX - cameraX))
	    {
		shiftAmount = (clampedX - cameraX);
	    }

	    cameraX += shiftAmount;

	    if (cameraX > 8 && cameraX <= (mapPixelWidth - viewWidth + 8))
	    {
		// When moving right, the slice is taken from the old offset before it grows, and each tile
		// is compared with the one a buffer width to the left.
		selectionStart = (mapOffsetX & 0x7) * tilesDown & ~0x7;
		selectionEnd = ((mapOffsetX & 0x7) + shiftAmount) * tilesDown
			& ~0x7;
		oldMapOffsetX = mapOffsetX;
		mapOffsetX += shiftAmount;

		drawTileRegion((oldMapOffsetX & ~0x7) % viewWidth,
			selectionStart, 8, selectionEnd - selectionStart,
			-tilesAcross);
	    }
	}

	int clampedY = clamp(y, 0, mapPixelHeight - viewHeight + 16);

	while (cameraY > clampedY)
	{
	    shiftAmount = cameraY - ((cameraY - 1) & ~0x7);

	    if (shiftAmount > (cameraY - clampedY))
	    {
		shiftAmount = (cameraY - clampedY);
	    }

	    cameraY -= shiftAmount;

	    if (cameraY >= 8 && cameraY < (mapPixelHeight - viewHeight + 8))
	    {
		mapOffsetY -= shiftAmount;

		// Uses the same scheme along y: the incoming row is redrawn in horizontal slices, and
		// mapWidth * tilesDown is the index step of one buffer height.
		selectionStart = (mapOffsetY & 0x7) * tilesAcross & ~0x7;
		selectionEnd = ((mapOffsetY & 0x7) + shiftAmount) * tilesAcross
			& ~0x7;

		drawTileRegion(selectionStart, (mapOffsetY & ~0x7) % viewHeight,
			selectionEnd - selectionStart, 8, mapWidth * tilesDown);
	    }
	}

	while (cameraY < clampedY)
	{
	    shiftAmount = ((cameraY + 8) & ~0x7) - cameraY;

	    if (shiftAmount > (clampedY - cameraY))
	    {
		shiftAmount = (clampedY - cameraY);
	    }

	    cameraY += shiftAmount;

	    if (cameraY > 8 && cameraY <= (mapPixelHeight - viewHeight + 8))
	    {
		selectionStart = (mapOffsetY & 0x7) * tilesAcross & ~0x7;
		selectionEnd = ((mapOffsetY & 0x7) + shiftAmount) * tilesAcross
			& ~0x7;
		oldMapOffsetY = mapOffsetY;
		mapOffsetY += shiftAmount;

		drawTileRegion(selectionStart, (oldMapOffsetY & ~0x7)
			% viewHeight, selectionEnd - selectionStart, 8,
			-mapWidth * tilesDown);
	    }
	}
    } // end scroll to
    
    
    // Builds a graphic frame from sprite pixel data
    public void buildSprite(int id, int palId)
    {
        // Local ref to the actual frame
        byte f[] = frameData[id];
        
        // f[0] and f[1] are width and height, f[2] and f[3] the anchor used by drawBufferAndSprites, then one
        // palette index per pixel from f[4]. Palette entries are 12-bit colours, so 0x0F80 becomes
        // 0xFFF08000.
        short p[] = palettes[palId];
        
        // Measure of width and height
        byte width = f[0];
        // The sizes are signed bytes, so a frame is at most 127 pixels on a side.
        byte height = f[1];
        
        // Measure of total pixels
        int count = width * height;
            
        // Pixel iterator
        int k;
            
        // Setup
        int [] tempBuffer = new int [count];
            
        // Loop to retrieve each pixel
        for(k = 0; k < count; k++)
        {
            // Palette index, zero means transparent
            byte paletteIndex = f[k + 4];
            
            // If pixel is transparent, add nothing
            if(paletteIndex == 0)
            {
                tempBuffer[k] = 0x00000000;
            } // end if
            else
            {
                // Retrieve pixel
                short pix = p [paletteIndex & 0x00ff];
                
                // Expands the 12-bit RGB color to opaque 32-bit ARGB
                tempBuffer[k] = 0xff000000 | ((pix << 12) & 0x00f00000) | ((pix << 8) & 0x0000f000) | ((pix << 4) & 0x000000f0);
            } // end else
        } // end for
            
        // Create image from full array
        frameImages[palId][id] = Image.createRGBImage(tempBuffer, width, height, true);
            
        // Setup sprite
        frameSprites[palId][id] = new Sprite( frameImages[palId][id] );
    } // end buildsprite
    
    
    
    // Adds commands to paint a sprite in the next buffer update
    public void addCommand(int x, int y, int id, int palId, int flip)
    {
        // An x of -1 queues nothing; all values are truncated to 16 bits.
        if(x != -1)
        {
            // Each command takes five slots, so the 1012-short buffer holds 202 commands between
            // draws.
            commandBuffer[commandCount++] = (short)x;
            commandBuffer[commandCount++] = (short)y;
            commandBuffer[commandCount++] = (short)id;
            commandBuffer[commandCount++] = (short)palId;
            commandBuffer[commandCount++] = (short)flip;
        } // end if
    } // end add command
    
    
    
    public void drawBufferAndSprites(Graphics g, int base_x, int base_y)
    {
        // Draws the buffer at the screen offset of its wrap point, and again one buffer width or
        // height later if the first copy ends before the screen edge. With viewWidth 192 and
        // cameraX 300, copies go at x -108 and x 84.
        for(int y = -((cameraY) % viewHeight); y < (viewHeight - 16); y += viewHeight) 
        {
            for(int x = -((cameraX) % viewWidth); x < (viewWidth - 16); x += viewWidth) 
            {
        	    g.drawImage(buffer, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Obstacles are painted only when no intro is playing, above the tiles and below the
        // sprites; the clip is then reset to the full screen.
        if(game.introPlaying == 0)
        {
            game.paintObstacles(g);
            
            g.setClip(0, 0, 176, 208);
        }
        
        
        // Any exception skips the rest of the queue for this frame, but the queue is still emptied
        // below.
        try
        {
            // Temp vars for properties read from command block, etc
            int x = 0;
            int y = 0;
            short id = 0;
            short palId = 0; 
            short flip = 0; 
            
            // Index iterator
            int i = 0;
            
            // Data frame structure
            byte f[];
            
            // While still reading commands
            while(i < commandCount)
            {
                // Setup
                x = commandBuffer[i++];
                y = commandBuffer[i++];
                id = commandBuffer[i++];
                palId = commandBuffer[i++];
                flip = commandBuffer[i++];
                
                // Get local frame reference
                f = frameData[id];
                    
                // If not yet loaded this sprite, do so now
                if(frameSprites[palId][id] == null)
                {
                    // Frames are built on first use, separately for each palette.
                    buildSprite(id, palId);
                }
                    
                    
                // Perform rotation, etc.
                switch(flip)
                {
                    // Each case shifts the reference point so the frame's anchor (f[2], f[3])
                    // stays at the queued position under the transform. The quarter-turn cases use
                    // f[3] for x and f[2] for y because the frame's axes swap. A flip outside 0 to
                    // 7 leaves the sprite's previous transform in place.
                    case 0:                        
                        x -= f[2];
                        y -= f[3];
                            
                        frameSprites[palId][id].setTransform(Sprite.TRANS_NONE);
                        break;
                        
                    
                    case 1:                        
                        x += (f[3] - 1);
                        y -= f[2];
                    
                        frameSprites[palId][id].setTransform(Sprite.TRANS_ROT90);
                        break;
                        
                    case 2:                        
                        x += (f[2] - 1);
                        y += (f[3] - 1);
                    
                        frameSprites[palId][id].setTransform(Sprite.TRANS_ROT180);
                        break;
                    
                    
                    case 3:                        
                        x -= f[3];
                        y += (f[2] - 1);
                    
                        frameSprites[palId][id].setTransform(Sprite.TRANS_ROT270);
                        break;
                        
                    case 4:                        
                        x += (f[2] - 1);
                        y -= f[3];
                    
                        frameSprites[palId][id].setTransform(Sprite.TRANS_MIRROR);
                        break;
                        
                        
                    case 5:                        
                        x -= f[2];
                        y += (f[3] - 1);
                    
                        frameSprites[palId][id].setTransform(Sprite.TRANS_MIRROR_ROT180);
                        break;
                        
                    case 6:                        
                        x -= f[3];
                        y -= f[2];
                    
                        frameSprites[palId][id].setTransform(Sprite.TRANS_MIRROR_ROT270);
                        break;
                        
                    case 7:                        
                        x += (f[3] - 1);
                        y += (f[2] - 1);
                    
                        frameSprites[palId][id].setTransform(Sprite.TRANS_MIRROR_ROT90);
                        break;
                } // END SWITCH
                    
                // Queued positions are map coordinates, so subtracting the camera and adding
                // base_x and base_y turns them into screen positions.
                frameSprites[palId][id].setRefPixelPosition(base_x + x - cameraX, base_y + y - cameraY);
                frameSprites[palId][id].paint(g);        
            } // end while
        } // end master try
        
        catch(Exception ex) {};
        
        // The queue is cleared on every call, so commands must be queued again for each frame.
        commandCount = 0;
        System.gc();
    } // end drawBufferAndSprites
} // end class
