import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable {

    public TileMap renderer;
    public SoundManager director;
    public byte tileSize = 8;
    public static Image overlayImage;
    public static Image backgroundImage;
    public byte mode;

    // frame attributes: width, height, originX, originY; the transform decides how they apply
    public byte collides(int ax, int ay, int aframe, int atransform, int bx, int by, int bframe, int btransform, int note) {

        byte wa, wb;
        byte ha, hb;

        wa = 0;
        ha = 0;
        wb = 0;
        hb = 0;

        // Reduces sprite A to a top-left box. frameData[aframe] must have at least four entries,
        // and aframe must be a valid index.
        byte[] aFrameAttr = renderer.frameData[aframe];
        // Transforms 1, 3, 6 and 7 swap width and height. Any value outside 0 to 7 leaves the size
        // at zero and the position unshifted.
        switch (atransform) {
            case 0: {
                wa = aFrameAttr[0];
                ha = aFrameAttr[1];
                ax -= aFrameAttr[2];
                ay -= aFrameAttr[3];
                break;
            }
            case 1: {
                wa = aFrameAttr[1];
                ha = aFrameAttr[0];
                ax -= aFrameAttr[1] - aFrameAttr[3];
                ay -= aFrameAttr[2];
                break;
            }
            case 2: {
                wa = aFrameAttr[0];
                ha = aFrameAttr[1];
                // The origin is measured from the far edge here. For example, width 16 with
                // originX 4 at ax 10 puts the box's left edge at 10 - (16 - 4) = -2.
                ax -= aFrameAttr[0] - aFrameAttr[2];
                ay -= aFrameAttr[1] - aFrameAttr[3];
                break;
            }
            case 3: {
                wa = aFrameAttr[1];
                ha = aFrameAttr[0];
                ax -= aFrameAttr[3];
                ay -= aFrameAttr[0] - aFrameAttr[2];
                break;
            }
            case 4: {
                wa = aFrameAttr[0];
                ha = aFrameAttr[1];
                ax -= aFrameAttr[0] - aFrameAttr[2];
                ay -= aFrameAttr[3];
                break;
            }
            case 5: {
                wa = aFrameAttr[0];
                ha = aFrameAttr[1];
                ax -= aFrameAttr[2];
                ay -= aFrameAttr[1] - aFrameAttr[3];
                break;
            }
            case 6: {
                wa = aFrameAttr[1];
                ha = aFrameAttr[0];
                ax -= aFrameAttr[3];
                ay -= aFrameAttr[2];
                break;
            }
            case 7: {
                wa = aFrameAttr[1];
                ha = aFrameAttr[0];
                ax -= aFrameAttr[1] - aFrameAttr[3];
                ay -= aFrameAttr[0] - aFrameAttr[2];
                break;
            }
        }

        // Same per-transform mapping as for A, applied to B.
        byte[] bFrameAttr = renderer.frameData[bframe];
        switch (btransform) {
            case 0: {
                wb = bFrameAttr[0];
                hb = bFrameAttr[1];
                bx -= bFrameAttr[2];
                by -= bFrameAttr[3];
                break;
            }
            case 1: {
                wb = bFrameAttr[1];
                hb = bFrameAttr[0];
                bx -= bFrameAttr[1] - bFrameAttr[3];
                by -= bFrameAttr[2];
                break;
            }
            case 2: {
                wb = bFrameAttr[0];
                hb = bFrameAttr[1];
                bx -= bFrameAttr[0] - bFrameAttr[2];
                by -= bFrameAttr[1] - bFrameAttr[3];
                break;
            }
            case 3: {
                wb = bFrameAttr[1];
                hb = bFrameAttr[0];
                bx -= bFrameAttr[3];
                by -= bFrameAttr[0] - bFrameAttr[2];
                break;
            }
            case 4: {
                wb = bFrameAttr[0];
                hb = bFrameAttr[1];
                bx -= bFrameAttr[0] - bFrameAttr[2];
                by -= bFrameAttr[3];
                break;
            }
            case 5: {
                wb = bFrameAttr[0];
                hb = bFrameAttr[1];
                bx -= bFrameAttr[2];
                by -= bFrameAttr[1] - bFrameAttr[3];
                break;
            }
            case 6: {
                wb = bFrameAttr[1];
                hb = bFrameAttr[0];
                bx -= bFrameAttr[3];
                by -= bFrameAttr[2];
                break;
            }
            case 7: {
                wb = bFrameAttr[1];
                hb = bFrameAttr[0];
                bx -= bFrameAttr[1] - bFrameAttr[3];
                by -= bFrameAttr[0] - bFrameAttr[2];
                break;
            }
        }

        // Strict comparisons mean boxes that only touch edges do not collide. The note value
        // narrows both boxes on the right side only, so it affects horizontal overlap and never
        // vertical.
        if (ax + wa - note > bx && bx + wb - note > ax && ay + ha > by && by + hb > ay) {
            return (byte) 1;
        } else {
            return (byte) 0;
        }

    }

    public short getCurrentTile(byte offsetX, byte offsetY) {
        // Negative coordinates are rejected because integer division truncates toward zero, so -3
        // / 8 gives 0 and would read column or row 0 instead of failing. Only the base coordinates
        // are tested, not the sum with the offset.
        if ((PlayerController.projectileX >= 0) && (PlayerController.projectileY >= 0)) {
            // Row-major lookup. With tileSize 8, a point at (20, 17) reads tiles[2 * mapWidth +
            // 2]. The 0xFFF mask keeps only the low 12 bits.
            return (short) (renderer.tiles[((PlayerController.projectileY + offsetY) / tileSize) * renderer.mapWidth + (PlayerController.projectileX + offsetX) / tileSize] & 0xFFF);
        } else {
            return 0;
        }
    }

    public short getTargetTile(byte offsetX, byte offsetY) {
        if ((PlayerController.shotX >= 0) && (PlayerController.shotY >= 0)) {
            return (short) (renderer.tiles[((PlayerController.shotY + offsetY) / tileSize) * renderer.mapWidth + (PlayerController.shotX + offsetX) / tileSize] & 0xFFF);
        } else {
            return 0;
        }
    }

    /**
     * No bounds check: callers must pass a point inside the map.
     */
    public short getTileAt(byte offsetX, byte offsetY, short x, short y) {
        return (short) (renderer.tiles[((y + offsetY) / tileSize) * renderer.mapWidth + (x + offsetX) / tileSize] & 0xFFF);
    }

    public short getTileIndexAt(byte offsetX, byte offsetY, short x, short y) {
        return (short) (renderer.tiles[((y + offsetY) / tileSize) * renderer.mapWidth + (x + offsetX) / tileSize] & 0xFFF);
    }

    public short getTileAtChecked(byte offsetX, byte offsetY, short x, short y) {
        if (x >= 0 && y >= 0) {
            return (short) (renderer.tiles[((y + offsetY) / tileSize) * renderer.mapWidth + (x + offsetX) / tileSize] & 0xFFF);
        } else {
            return 0;
        }
    }
}
