import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class PromotionTest {
    // Job 16: the main menu's last item (28) opens the promotion screen (state 7); back returns to the menu
    @Test
    public void promotionOpensFromTheMenuAndGoesBack() throws Exception {
        Phone.start();
        Phone.waitForState(16, 60000);
        Phone.press(Phone.FIRE);
        Phone.waitForState(2, 10000);
        int page = GameScreen.colIndex;
        Field cursor = GameScreen.class.getDeclaredField("selectedLevel");
        cursor.setAccessible(true);
        for (int i = 0; i < 4 && cursor.getInt(null) != 3; i++) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForState(7, 5000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(2, 5000);
        assertEquals(page, GameScreen.colIndex);
    }
}
