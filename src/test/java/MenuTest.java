/*
 * Walks the menu scenes with Phone: the main menu's wrapping list, its keys and taps, the
 * scrolling help and about texts, the sound option and its saved record, and the language list,
 * whose choice must change the texts of the menus, the help and play.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
    /**
     * Runs once, so each scene below starts from whatever state the previous test left.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.startToMenu();
    }

    /** J2 */
    @Test
    public void mainMenuWrapsAndOpensItemsByKeyAndTap()
    {
        Phone.scene(Menu.SCENE_MAIN);
        // From the first item, UP wraps to the last and DOWN back to the first.
        Phone.key(Phone.UP);
        assertEquals(Menu.itemCnt - 1, Menu.curItem);
        Phone.key(Phone.DOWN);
        assertEquals(0, Menu.curItem);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(Menu.SCENE_OPTIONS, Menu.curScene);
        Phone.scene(Menu.SCENE_MAIN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        // The left soft key opens the highlighted item like FIRE does; here it is the third,
        // About.
        Phone.key(Phone.SOFT_L);
        assertEquals(Menu.SCENE_ABOUT, Menu.curScene);
        Phone.scene(Menu.SCENE_MAIN);
        Phone.key(Phone.SOFT_R);
        assertEquals(Menu.SCENE_EXIT_QUERY, Menu.curScene);
        Phone.scene(Menu.SCENE_MAIN);
        // Rows start at Menu.itemTop and are itemH + 3 pixels apart, so this y lies 5 pixels
        // inside the fourth row, Help.
        Phone.tap(Menu.W / 2, Menu.itemTop + 3 * (Menu.itemH + 3) + 5);
        assertEquals(Menu.SCENE_HELP, Menu.curScene);
    }

    /** J3 */
    @Test
    public void helpAndAboutScrollAndGoBack()
    {
        Phone.scene(Menu.SCENE_HELP);
        assertTrue(Phone.shows("KEYS"));
        assertTrue(Phone.drew(Hud.arrow_down) && !Phone.drew(Hud.arrow_up));
        Phone.key(Phone.DOWN);
        assertFalse(Phone.shows("KEYS"));
        assertTrue(Phone.drew(Hud.arrow_up));
        // Extra DOWNs do nothing more, as the scroll is clamped to lines - visible; at the end
        // only the up arrow stays.
        for (int i = 0; i < 100; i++)
        {
            Phone.key(Phone.DOWN);
        }
        assertTrue(Phone.shows("land.") && !Phone.drew(Hud.arrow_down));
        Phone.key(Phone.UP);
        assertTrue(Phone.drew(Hud.arrow_down));
        Phone.key(Phone.SOFT_R);
        assertEquals(Menu.SCENE_MAIN, Menu.curScene);
        Phone.scene(Menu.SCENE_ABOUT);
        assertTrue(Phone.shows("HEX STRATEGY"));
        Phone.key(Phone.SOFT_R);
        assertEquals(Menu.SCENE_MAIN, Menu.curScene);
    }

    /** J4 */
    @Test
    public void optionsToggleSoundShowItAndSaveIt() throws Exception
    {
        // Set off first because the flag is static and another test may leave it on.
        Data.isSoundOn = false;
        Phone.scene(Menu.SCENE_OPTIONS);
        assertTrue(Phone.shows("Sound: off"));
        Phone.key(Phone.FIRE);
        assertTrue(Data.isSoundOn);
        assertTrue(Phone.shows("Sound: on"));
        RecordStore rs = RecordStore.openRecordStore(Menu.RS_OPT, false);
        // Record 1 of the options store is expected to start with the sound flag.
        assertTrue(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readBoolean());
        rs.closeRecordStore();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(Menu.SCENE_LANG, Menu.curScene);
    }

    /** J5 */
    @Test
    public void pickingALanguageSwitchesEveryText()
    {
        Phone.scene(Menu.SCENE_LANG);
        // Two languages, so two rows.
        assertEquals(2, Menu.itemCnt);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(1, FontText.curLang);
        Phone.frame();
        assertTrue(Phone.shows("Новая игра") && Phone.shows("Меню"));
        Phone.scene(Menu.SCENE_HELP);
        assertTrue(Phone.shows("КЛАВИШИ"));
        Phone.play(0, 3, 2);
        assertTrue(Phone.shows("Люди"));
        Phone.key(Phone.SOFT_R);
        assertTrue(Phone.shows("Купить отряд") && Phone.shows("Конец хода"));
        Phone.scene(Menu.SCENE_LANG);
        // a tap under the last row picks nothing
        Phone.tap(Menu.W / 2, Menu.itemTop + 2 * (Menu.itemH + 3) + 5);
        // With nothing picked by the tap, FIRE takes the highlighted first row and returns to
        // language 0.
        Phone.key(Phone.FIRE);
        assertEquals(0, FontText.curLang);
    }
}
