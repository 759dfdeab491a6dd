import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The gallery of completed pictures, browsed with left/right; "No image found" before the first. */
public class GalleryTest extends Phone {

    @Test
    public void galleryShowsCompletedPictures() throws Exception {
        start();
        choose("Gallery");
        assertScreen(5);
        waitFor("the message", () -> num("SlotGame", "noImageFlag") == 0, 5000);
        // No picture is completed yet, so there is no preview.
        assertNull(get("SlotGame", "previewImage"));
        press(FIRE);
        assertScreen(3);

        newGame();
        // The 1500 credits pay for two pictures: 9 × 10 + 9 × 12 = 198.
        type("789987789");
        openPictureBoard();
        for (int picture = 1; picture <= 2; picture++) {
            // all nine pieces, then fire on the last for the next picture, and round to the first piece
            buyAllPieces();
            press(FIRE, RIGHT, RIGHT);
        }
        // Two pictures completed gives level 3.
        assertEquals(3, num("SlotGame", "level"));
        press(STAR, SOFT_RIGHT);
        choose("Gallery");
        assertScreen(5);
        waitFor("the first picture", () -> get("SlotGame", "previewImage") != null, 5000);
        // With two pictures, right steps from 1 to 2 and wraps back to 1; left wraps from 1 to 2.
        press(RIGHT);
        assertEquals(2, num("SlotGame", "previewIndex"));
        press(RIGHT);
        assertEquals(1, num("SlotGame", "previewIndex"));
        press(LEFT);
        assertEquals(2, num("SlotGame", "previewIndex"));
        assertNotNull(get("SlotGame", "previewImage"));
        press(FIRE);
        assertScreen(3);
    }
}
