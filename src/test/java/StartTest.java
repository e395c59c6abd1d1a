/*
 * Drives the game from a cold start through the Phone helper, stepping frames and keys while
 * asserting which Menu scene is current and what was drawn. A first run must pass logos, loading,
 * and the language and sound questions before reaching the main menu with music playing. Options
 * are then saved, the live values changed, and loading rerun, which must go straight to the menu
 * with the saved values restored.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest
{
    /** J1, J4: first run through logos, loading, language and sound questions; then a start with options saved. */
    @Test
    public void startsThroughLogosLoadingAndQuestionsThenStraightToTheMenu() throws Exception
    {
        Phone.start();
        assertTrue(Phone.gameShownByMid);
        // Keeps the highest Menu.curItem seen on a frame that drew the logo image, so three logos
        // shown in turn leave it at 3.
        int logos = 0;
        while (Menu.curScene == Menu.SCENE_LOGO)
        {
            Phone.frame();
            if (Phone.drew(Menu.img) && Menu.curItem > logos)
            {
                logos = Menu.curItem;
            }
            Thread.sleep(50);
        }
        assertEquals(3, logos);
        assertEquals(Menu.SCENE_LOAD, Menu.curScene);
        Phone.frame();
        assertTrue(Phone.drew(Menu.img));
        while (Menu.curScene == Menu.SCENE_LOAD)
        {
            Phone.frame();
        }
        assertEquals(Menu.SCENE_LANG, Menu.curScene);
        Phone.frame();
        assertTrue(Phone.shows("English") && Phone.shows("Русский"));
        Phone.key(Phone.FIRE);
        assertEquals(Menu.SCENE_SOUND_QUERY, Menu.curScene);
        assertTrue(Phone.shows("Turn the sound on?"));
        // SOFT_L answers the sound question; the later check on the player's state shows this
        // turns the sound on.
        Phone.key(Phone.SOFT_L);
        assertEquals(Menu.SCENE_MAIN, Menu.curScene);
        assertTrue(Phone.shows("New game"));
        assertEquals(Player.STARTED, Snd.curPlayer.getState());

        // the next start: options saved, so loading ends in the menu with them read back
        FontText.curLang = 1;
        // Saving with language 1 and then resetting language and sound makes the final checks pass
        // only if loading reads the saved options back.
        Menu.saveOpt();
        FontText.curLang = 0;
        Data.isSoundOn = false;
        Phone.scene(Menu.SCENE_LOAD);
        while (Menu.curScene == Menu.SCENE_LOAD)
        {
            Phone.frame();
        }
        assertEquals(Menu.SCENE_MAIN, Menu.curScene);
        assertTrue(Data.isSoundOn);
        Phone.frame();
        assertTrue(Phone.shows("Новая игра"));
    }
}
