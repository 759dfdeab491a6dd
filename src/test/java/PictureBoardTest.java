/*
 * Buys all nine pieces at 10 credits from 100, and fire on the last piece then gives level 2 at 12
 * a piece, which the 10 credits left cannot pay. The board is closed once with EXIT and once with
 * '*', and after the 1500-credit code a spin must lead back to the board.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The picture board: buying pieces, the next picture at 2 more a piece, closing and opening it. */
public class PictureBoardTest extends Phone {

    @Test
    public void buyingAllNinePiecesGivesTheNextPicture() throws Exception {
        start();
        newGame();
        openPictureBoard();
        assertEquals(10, price());
        for (int piece = 0; piece < 9; piece++) {
            press(FIRE);
            assertEquals(90 - 10 * piece, money());
            assertEquals(1, ((byte[]) get("SlotGame", "purchased"))[piece]);
            press(RIGHT);
        }
        // The loop's last RIGHT moves from the ninth piece to EXIT, so LEFT returns to that piece
        // before fire.
        press(LEFT, FIRE);
        assertEquals(2, num("SlotGame", "level"));
        assertEquals(12, price());
        press(FIRE);
        assertEquals("not affordable", 10, money());
        assertEquals(0, ((byte[]) get("SlotGame", "purchased"))[8]);
        press(RIGHT, FIRE);
        waitFor("EXIT closes it", () -> game() == 0, 5000);

        openPictureBoard();
        press(STAR);
        waitFor("'*' closes it", () -> game() == 0 && num("SlotGame", "spinPhase") == 1, 5000);

        type("789987789");
        press(FIRE);
        waitFor("the board at start balance plus a picture", () -> game() == 4, 15000);
    }
}
