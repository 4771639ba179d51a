import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PromotionTest {
    // The main menu's last item (28) opens the promotion screen (state 7); back returns to the menu
    @Test
    public void promotionOpensFromTheMenuAndGoesBack() {
        Phone.toMenu();
        int page = GameScreen.menuPage;
        // Item 3 is the last item on the menu page.
        Phone.cursorTo(3);
        Phone.press(Phone.FIRE);
        Phone.waitForState(7, 5000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(2, 5000);
        // Back must return to the same menu page the promotion was opened from.
        assertEquals(page, GameScreen.menuPage);
    }
}
