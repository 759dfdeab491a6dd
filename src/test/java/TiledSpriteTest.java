/*
 * Paints six coloured 10 by 10 cells on a sheet and checks, by sampling the pixel a TiledSprite
 * draws, how frames are cut from the sheet and how frame sequences map frame indexes.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tiled sprite: frames cut from an image row by row, and sequences of frames. */
public class TiledSpriteTest extends Phone {

    private static final int[] COLORS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0xFF00FF};
    private static Image sheet;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
        // Three columns by two whole rows of cells; the last 5 rows of pixels make no whole frame.
        sheet = Image.createImage(30, 25);
        Graphics g = sheet.getGraphics();
        for (int i = 0; i < 6; i++) {
            g.setColor(COLORS[i]);
            g.fillRect(10 * (i % 3), 10 * (i / 3), 10, 10);
        }
    }

    /** The colour that the sprite draws at its position. */
    private static int drawn(TiledSprite sprite) {
        Image target = Image.createImage(10, 10);
        sprite.setPosition(0, 0);
        sprite.draw(target.getGraphics());
        int[] pixel = new int[1];
        // The centre pixel avoids the frame edges, and the mask drops alpha so the value compares
        // with COLORS.
        target.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void framesAreCutRowByRow() {
        TiledSprite sprite = new TiledSprite(sheet, 10, 10);
        for (int frame = 0; frame < 6; frame++) {
            sprite.setFrame(frame);
            assertEquals(COLORS[frame], drawn(sprite));
        }
        sprite.setFrame(6);
        assertEquals("only whole frames", COLORS[5], drawn(sprite));
        // Starting at x 10 gives two frames in the first row and three in the second, 5 in all,
        // and the current frame becomes the first new one.
        assertEquals("from x in the first row only", 5, sprite.defineFrames(sheet, 10, 0, 10, 10, 0));
        assertEquals(COLORS[1], drawn(sprite));
        assertEquals(2, sprite.defineFrames(sheet, 0, 0, 10, 10, 2));
        assertEquals(-1, sprite.defineFrames(sheet, 0, 0, 0, 10, 0));
        assertEquals(-1, sprite.defineFrames(null, 0, 0, 10, 10, 0));
    }

    @Test
    public void sequencesGiveTheFramesInTurn() {
        TiledSprite sprite = new TiledSprite(sheet, 10, 10);
        sprite.setSequence(new int[] {5, 3, 1});
        assertEquals(COLORS[5], drawn(sprite));
        sprite.nextFrame();
        assertEquals(COLORS[3], drawn(sprite));
        sprite.nextFrame();
        sprite.nextFrame();
        assertEquals("wraps round", COLORS[5], drawn(sprite));
        // With index 0 current in a three-entry sequence, index 3 is refused and frame 5 stays;
        // index 2 then maps to frame 1.
        sprite.setFrame(3);
        assertEquals("beyond the sequence", COLORS[5], drawn(sprite));
        sprite.setFrame(2);
        assertEquals(COLORS[1], drawn(sprite));
        sprite.setSequence((byte[]) null);
        sprite.setFrame(4);
        assertEquals("back to every frame", COLORS[4], drawn(sprite));
        sprite.setSequence(new byte[] {9});
        // A new mutable Image starts white, so white means frame 9 drew nothing.
        assertEquals("a missing frame draws nothing", 0xFFFFFF, drawn(sprite));
    }
}
