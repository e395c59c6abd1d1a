/*
 * Plays levels through Phone as a player would: the briefing, cursor keys and taps, buying and
 * moving units, the actions menu, undo, computer turns, level goals, cheats and leaving the app.
 * Game state is static and shared, so each test starts over with Phone.play or Phone.newGame and
 * then sets the cursor or cells directly. The asserts tie Game.STAGE 2 to a briefing, 1 to the
 * actions menu, 0 to play and 3 to a won level.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level 0: the humans hold (2,2) with the capital, (2,3), (3,1), (3,2), (3,3), (4,2) and (4,3)
 * with a tree; gold lies on (1,3); the goal is (0,2).
 */
public class GameTest
{
    /**
     * Runs once, so every test here shares one emulator.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.startToMenu();
    }

    /** J7 */
    @Test
    public void newGameShowsTheScrollingBriefingOfLevelZero()
    {
        Phone.newGame();
        assertEquals(Menu.SCENE_GAME, Menu.curScene);
        assertEquals(0, Game.LEV);
        assertEquals(2, Game.STAGE);
        assertTrue(Phone.drew(Hud.paper) && Phone.shows("LAND 1") && Phone.drew(Hud.arrow_down));
        Phone.key(Phone.DOWN);
        assertEquals(1, Menu.scroll);
        assertFalse(Phone.shows("LAND 1"));
        // The left soft key leaves the briefing for the main menu; the right soft key starts play.
        Phone.key(Phone.SOFT_L);
        assertEquals(Menu.SCENE_MAIN, Menu.curScene);
        Phone.newGame();
        Phone.key(Phone.SOFT_R);
        assertEquals(0, Game.STAGE);
    }

    /** J8 */
    @Test
    public void cursorJumpsOverLandHudShowsTheHexAndStarTapsWork()
    {
        Phone.play(0, 3, 2);
        // Phone.shows matches substrings of all drawn text, so "6" passes if any drawn string
        // holds that digit.
        assertTrue(Phone.shows("35") && Phone.shows("41") && Phone.shows("6") && Phone.shows("Humans"));
        // Each row holds a key, the expected row and the expected column, compared as row * 10 +
        // column; from (3,2), '6' expects 33 and then '4' expects 32.
        int[][] moves = {{'6', 3, 3}, {'4', 3, 2}, {'2', 2, 2}, {'8', 3, 2}, {'7', 4, 2}, {'3', 3, 2}, {'1', 2, 2}, {'9', 3, 2}};
        for (int i = 0; i < moves.length; i++)
        {
            Phone.key(moves[i][0]);
            assertEquals(moves[i][1] * 10 + moves[i][2], Map.activeHexY * 10 + Map.activeHexX);
        }
        // With race 100 on (3,3), '6' is expected to pass over it to column 4; the cell is set
        // back to 0 and a frame drawn before the HUD check.
        Map.race[3][3] = 100;
        Phone.keys("6");
        assertEquals(4, Map.activeHexX);
        Map.race[3][3] = 0;
        Phone.frame();
        assertFalse(Phone.shows("Humans"));
        Phone.keys("*");
        assertTrue(Map.global);
        Phone.keys("*");
        assertFalse(Map.global);
        // A tap 32 pixels left of the screen centre is expected to select column 3, one left of
        // the cursor.
        Phone.tap(Menu.W / 2 - 32, Menu.H / 2);
        assertEquals(3, Map.activeHexX);
        Phone.keys("4");
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.shows("Peasant") && Phone.shows("2") && Phone.shows("5"));
    }

    /** J9 */
    @Test
    public void unitsMoveCutTreesAttackAndTakeGold()
    {
        Phone.play(0, 3, 2);
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        assertEquals(25, Phone.money(3, 2));
        // '5' takes the unit, a digit moves the cursor and '5' drops it; a moved unit is inactive
        // and cannot be taken again this turn.
        Phone.keys("565");
        assertEquals(Map.obj_unit, Map.obj_type[3][3]);
        Phone.keys("535");
        assertEquals(0, Map.race[2][4]);
        assertEquals(Map.obj_unit, Map.obj_type[2][4]);
        assertFalse(Unit.is_active[Map.obj_number[2][4]]);
        Phone.keys("5");
        assertFalse(Unit.took);
        Phone.keys("74");
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.keys("595");
        assertEquals(Map.obj_unit, Map.obj_type[4][3]);
        assertFalse(Unit.is_active[Map.obj_number[4][3]]);
        Phone.keys("1");
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.keys("5335");
        assertEquals(0, Map.race[1][3]);
        // Three units at Data.MONEY_UNIT_UPGRADE each leave 35 - 30 = 5; taking the gold on (1,3)
        // adds 20.
        assertEquals(5 + Data.MONEY_INCOME_FROM_GOLD, Phone.money(1, 3));
    }

    /** J10 */
    @Test
    public void actionsMenuListsActsMovesClosesAndTaps()
    {
        Phone.play(0, 3, 2);
        Phone.key(Phone.SOFT_R);
        assertEquals(1, Game.STAGE);
        assertTrue(Phone.shows("Buy unit") && Phone.shows("Buy tower") && Phone.shows("End turn") && Phone.shows("Task"));
        // '2' moves up and '8' down through the four items, wrapping at both ends.
        Phone.keys("2");
        assertEquals(3, LocalMenu.active);
        Phone.keys("8");
        assertEquals(0, LocalMenu.active);
        Phone.key(Phone.SOFT_L);
        assertEquals(0, Game.STAGE);
        Phone.key(Phone.SOFT_R);
        // This y is expected to hit the second item, Buy tower, so 35 - 15 = 20.
        Phone.tap(Menu.W / 2, Menu.H / 2 - 20 * 4 / 2 - 20 * 3 / 10 + 24 + 10);
        assertEquals(Map.obj_tower, Map.obj_type[3][2]);
        assertEquals(20, Phone.money(3, 2));
        Phone.key(Phone.SOFT_R);
        assertTrue(Phone.shows("Upgrade") && Phone.shows("Dismiss") && Phone.shows("Undo"));
        Phone.keys("5");
        assertEquals(1, Tower.level[Map.obj_number[3][2]]);
        Phone.key(Phone.SOFT_R);
        Phone.keys("2");
        Phone.key(Phone.SOFT_R);
        assertEquals(2, Game.STAGE);
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.SOFT_R);
        Phone.keys("5");
        assertEquals(Map.obj_none, Map.obj_type[3][2]);
        // The tower cost 15 to build and 15 to upgrade, and dismissing it refunds half: 5 + 30 / 2
        // = 20.
        assertEquals(5 + 2 * Data.MONEY_TOWER_UPGRADE / 2, Phone.money(3, 2));
        // Undo puts the tower back and takes the whole refund back
        Phone.key(Phone.SOFT_R);
        Phone.keys("225");
        assertEquals(1, Tower.level[Map.obj_number[3][2]]);
        assertEquals(5, Phone.money(3, 2));
    }

    /** J11: on level 3 the player leads the orcs, the humans on (0,2)-(0,5) and (1,2)-(1,4) hold 35 coins */
    @Test
    public void endingTheTurnLetsTheComputerPlayAndPaysIncome()
    {
        // The player leads the orcs; '0' ends the turn, the computers move and play comes back at
        // step 1.
        Phone.play(3, 5, 0);
        int human = Phone.money(5, 0);
        Phone.keys("0");
        assertEquals(0, Game.STAGE);
        assertEquals(1, Players.step);
        assertEquals(1, Phone.human().race);
        assertTrue(Phone.money(5, 0) > human);
        assertTrue(Unit.number > 0 || Phone.money(0, 2) < 35);
        Phone.key(Phone.SOFT_R);
        // Pressing '2' twice wraps up to End turn in the menu.
        Phone.keys("22");
        Phone.keys("5");
        assertEquals(2, Players.step);
    }

    /** J12 */
    @Test
    public void undoRevertsTheLastGroupOfActions()
    {
        Phone.play(0, 3, 3);
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.keys("535");
        assertEquals(0, Map.race[2][4]);
        Phone.key(Phone.SOFT_R);
        Phone.keys("2");
        Phone.keys("2");
        Phone.keys("5");
        assertEquals(4, Map.race[2][4]);
        assertEquals(Map.obj_unit, Map.obj_type[3][3]);
        assertTrue(Unit.is_active[Map.obj_number[3][3]]);
        Map.activeHexY = 3;
        Map.activeHexX = 3;
        // A second Undo reverts the purchase, leaving no units and the full 35.
        Phone.key(Phone.SOFT_R);
        Phone.keys("22");
        Phone.keys("5");
        assertEquals(0, Unit.number);
        assertEquals(35, Phone.money(3, 3));

        // a dismissed unit of level 1 comes back, and its whole refund is taken back
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.SOFT_R);
        Phone.keys("85");
        // Buying and upgrading cost 20 and dismissing refunds half, so 35 - 20 + 10 = 25.
        assertEquals(35 - Data.MONEY_UNIT_UPGRADE, Phone.money(3, 3));
        Phone.key(Phone.SOFT_R);
        Phone.keys("225");
        assertEquals(1, Unit.level[Map.obj_number[3][3]]);
        assertEquals(35 - 2 * Data.MONEY_UNIT_UPGRADE, Phone.money(3, 3));
    }

    /** J13 */
    @Test
    public void reachingTheGoalEndsTheLevelAndLeadsOnUntilTheMenu()
    {
        Phone.play(0, 2, 3);
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        // The first move and end of turn keep play at stage 0; the second is expected to reach the
        // goal and end the level.
        Phone.keys("5150");
        assertEquals(0, Game.STAGE);
        Phone.keys("5150");
        assertEquals(3, Game.STAGE);
        assertTrue(Phone.shows("The north road is ours!"));
        for (int level = 1; level < 14; level++)
        {
            Phone.key(Phone.SOFT_R);
            assertEquals(level, Game.LEV);
            assertEquals(2, Game.STAGE);
            // Phone ends each drawn string with a newline, so "LAND 1\n" cannot match land 10 or
            // above.
            assertTrue(Phone.shows("LAND " + (level + 1) + "\n"));
            Phone.key(Phone.SOFT_R);
            // On level 1, thirty ends of turn must not end the level.
            for (int turn = 0; level == 1 && turn < 30; turn++)
            {
                Phone.keys("0");
                assertEquals(0, Game.STAGE);
                assertEquals(1, Game.LEV);
            }
            Phone.keys("#55533888#");
        }
        assertTrue(Phone.shows("The war is over"));
        Phone.key(Phone.SOFT_R);
        assertEquals(Menu.SCENE_MAIN, Menu.curScene);
    }

    /** J15 */
    @Test
    public void cheatsWinTheLevelAndFillTheTreasury()
    {
        Phone.play(0, 3, 2);
        Phone.keys("#666666#");
        assertEquals(100000, Phone.money(3, 2));
        Phone.keys("#55533888#");
        assertEquals(3, Game.STAGE);
        Phone.play(0, 3, 2);
        // Taps in the top-left and top-right corners are expected to do the same as the two
        // cheats.
        Phone.tap(10, 10);
        assertEquals(100000, Phone.money(3, 2));
        Phone.tap(Menu.W - 10, 10);
        assertEquals(3, Game.STAGE);
    }

    /** J16 */
    @Test
    public void leavingStopsSoundAndContinueResumesTheGame()
    {
        // Hiding and showing the canvas is expected to leave for the main menu with the current
        // sound running; hiding again stops it.
        Data.isSoundOn = true;
        Phone.play(0, 3, 2);
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Menu.instance.hideNotify();
        Menu.instance.showNotify();
        Phone.frame();
        assertEquals(Menu.SCENE_MAIN, Menu.curScene);
        assertEquals(Player.STARTED, Snd.curPlayer.getState());
        Menu.instance.hideNotify();
        assertTrue(Snd.curPlayer.getState() != Player.STARTED);
        // a cycled sound is taken while none runs, and leaving ends it too
        Snd.sndPlayCycle(2);
        assertEquals(2, Snd.iPlayCycleSound);
        Menu.instance.hideNotify();
        assertEquals(-1, Snd.iPlayCycleSound);
        Menu.instance.showNotify();
        // FIRE on the main menu now leads to the continue scene with the game kept: stage 0 and
        // the unit on (3,2).
        Phone.key(Phone.FIRE);
        assertEquals(Menu.SCENE_CONTINUE, Menu.curScene);
        assertEquals(0, Game.STAGE);
        assertEquals(Map.obj_unit, Map.obj_type[3][2]);
        // Reset, as the static flag is read by later tests.
        Data.isSoundOn = false;
    }
}
