/*
 * Changes map cells and player data by hand on chosen levels and checks the rules through the
 * static arrays: territories splitting and merging, attacks on capitals and towers, undo, computer
 * tower upgrades, bankruptcy, tree growth, long computer games and each kind of level goal. After
 * races change, rebuildTerritories is called so the territory data follow the new grid.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on. Level 10: the player's elves hold (4,3), (5,1)-(5,3), (6,2), (6,3),
 * (7,2), (7,3) and (8,2); the undead, the fourth player with the fourth capital, hold (0,4),
 * (1,4), (2,5), (3,4)-(3,6) and (4,5), and 35 coins.
 */
public class RulesTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.startToMenu();
    }

    private static Player undead()
    {
        return Players.players[3];
    }

    /** Gives the elves the free hexes cells[i], cells[i + 1], with the cursor on the last one. */
    private static void playWithElvesOn(int[] cells)
    {
        Phone.play(10, cells[cells.length - 2], cells[cells.length - 1]);
        for (int i = 0; i < cells.length; i += 2)
        {
            Map.race[cells[i]][cells[i + 1]] = 2;
        }
        Phone.human().rebuildTerritories();
    }

    @Test
    public void territoriesSplitAndMergeWithTheirMoneyAndCapitals()
    {
        // the undead lose (2,5): pieces of 2 and 4 hexes share the 35 coins by size, each with a capital
        Phone.play(10, 5, 2);
        Map.race[2][5] = 2;
        undead().rebuildTerritories();
        assertEquals(2, undead().num_of_territories);
        // Integer division gives 35 * 2 / 6 = 11 and 35 * 4 / 6 = 23, so one coin is lost; the new
        // piece's capital raises the count from four to five.
        assertEquals(35 * 2 / 6, Phone.money(0, 4));
        assertEquals(35 * 4 / 6, Phone.money(4, 5));
        assertEquals(5, Capital.number);

        // the humans join a second territory by taking the hex between: the money is summed
        Phone.play(0, 3, 2);
        Map.race[0][0] = 0;
        Map.race[0][1] = 0;
        Phone.human().rebuildTerritories();
        // (0,0) and (0,1) form a second human territory with 7 coins.
        Phone.human().money[Map.territory[0][0]] = 7;
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.keys("5215");
        assertEquals(0, Map.race[1][1]);
        assertEquals(1, Phone.human().num_of_territories);
        // Taking (1,1) with a unit bought for 10 joins the two territories: 25 + 7 = 32 under one
        // capital.
        assertEquals(25 + 7, Phone.money(0, 0));
        assertEquals(1, Capital.number);
    }

    @Test
    public void capitalsAndEqualTowersStopAttackers()
    {
        playWithElvesOn(new int[] {5, 4});
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Capital.move(3, 5, 3);
        // The first attack on (4,5) fails; a level-1 unit against the level-1 tower still fails,
        // and only at level 2 does it take the hex.
        Phone.keys("535");
        assertEquals(3, Map.race[4][5]);
        Tower.create(4, 3);
        Tower.level[Tower.number - 1] = 1;
        Unit.upgrade(Unit.taken);
        Phone.keys("5");
        assertEquals(3, Map.race[4][5]);
        Unit.upgrade(Unit.taken);
        Phone.keys("5");
        assertEquals(2, Map.race[4][5]);
        assertEquals(2, Unit.level[Map.obj_number[4][5]]);
    }

    @Test
    public void undoPutsBackACapturedCapitalAndTheUnit()
    {
        // level 3: the orcs, after the humans in the list, take the human capital at (0,2) from (1,1)
        Phone.play(3, 1, 1);
        Map.race[1][1] = 1;
        Phone.human().rebuildTerritories();
        int orcs = Phone.money(1, 1);
        // the orc capital's animation stands at frame 3
        int orcCapital = Capital.race[0] == 1 ? 0 : 1;
        int capitalX = Capital.X[orcCapital], capitalY = Capital.Y[orcCapital];
        // A next-frame time of Long.MAX_VALUE freezes frame 3, so any change after the undo comes
        // from the undo itself.
        Capital.cur_cadr[orcCapital] = 3;
        Capital.next_cadr_time[orcCapital] = Long.MAX_VALUE;
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.SOFT_R);
        // The second right soft key and FIRE upgrade the unit, which then takes the human
        // capital's hex (0,2); a new capital stands on (0,3).
        Phone.key(Phone.FIRE);
        Phone.keys("535");
        assertEquals(1, Map.race[0][2]);
        assertEquals(Map.obj_capital, Map.obj_type[0][3]);
        Phone.key(Phone.SOFT_R);
        Phone.keys("225");
        assertEquals(0, Map.race[0][2]);
        assertEquals(Map.obj_capital, Map.obj_type[0][2]);
        assertEquals(0, Map.obj_type[0][3]);
        assertEquals(1, Players.players[0].num_of_territories);
        assertEquals(2, Capital.number);
        // The orc capital is looked up by its saved coordinates, not its old index.
        assertEquals(3, Capital.cur_cadr[Map.obj_number[capitalY][capitalX]]);
        assertEquals(Map.obj_unit, Map.obj_type[1][1]);
        assertTrue(Unit.is_active[Map.obj_number[1][1]]);
        Map.activeHexY = 1;
        Map.activeHexX = 1;
        Phone.key(Phone.SOFT_R);
        Phone.keys("225");
        assertEquals(0, Unit.level[Map.obj_number[1][1]]);
        // Undoing the upgrade refunds it, leaving only the purchase paid: orcs - 10.
        assertEquals(orcs - Data.MONEY_UNIT_UPGRADE, Phone.money(1, 1));
        assertEquals(Map.obj_capital, Map.obj_type[0][2]);
    }

    @Test
    public void undoOfADismissedTowerKeepsEachTowersFrameInRange()
    {
        // level 2: an elf tower of level 0 animates over 2 frames, one of level 1 over 8
        Phone.play(2, 3, 3);
        Capital.move(0, 3, 4);
        // The cheat pays for the towers built with '8' '5', the second menu item.
        Phone.keys("#666666#");
        Map.activeHexY = 2;
        Map.activeHexX = 2;
        Phone.key(Phone.SOFT_R);
        Phone.keys("85");
        Map.activeHexY = 3;
        Map.activeHexX = 3;
        Phone.key(Phone.SOFT_R);
        Phone.keys("85");
        Phone.key(Phone.SOFT_R);
        Phone.keys("5");
        assertEquals(1, Tower.level[1]);
        Tower.cur_cadr[1] = 7;
        Tower.next_cadr_time[1] = Long.MAX_VALUE;
        Map.activeHexY = 2;
        Map.activeHexX = 2;
        Phone.key(Phone.SOFT_R);
        Phone.keys("85");
        assertEquals(Map.obj_none, Map.obj_type[2][2]);
        // Frame 5 fits the level-1 tower's 8 frames but not a level-0 tower's 2, so the restored
        // tower at (2,2) must start at 0 instead of copying it.
        Tower.cur_cadr[Map.obj_number[3][3]] = 5;
        Phone.key(Phone.SOFT_R);
        Phone.keys("225");
        assertEquals(Map.obj_tower, Map.obj_type[2][2]);
        assertEquals(0, Tower.cur_cadr[Map.obj_number[2][2]]);
        assertEquals(5, Tower.cur_cadr[Map.obj_number[3][3]]);
    }

    @Test
    public void computersUpgradeOnlyTheirOwnTowersPaidByTheirTerritory()
    {
        // level 3: the humans keep (0,2)-(0,5) and get (3,4)-(3,5); an orc tower stands first
        Phone.play(3, 3, 1);
        // Tower 0 stands for the orcs; (1,2)-(1,4) turn neutral and (3,4)-(3,5) human, giving the
        // humans one territory with 35 coins and one with 0.
        Tower.create(1, 3);
        Map.race[1][2] = Map.race[1][3] = Map.race[1][4] = 4;
        Map.race[3][4] = Map.race[3][5] = 0;
        Player humans = Players.players[0];
        humans.rebuildTerritories();
        humans.money[Map.territory[0][2]] = 35;
        humans.money[Map.territory[3][4]] = 0;
        humans.recountBalance();
        // The humans are the current player with the cursor on the poor territory, so each tower
        // must be paid from its own territory.
        Players.turns = 0;
        Map.activeHexY = 3;
        Map.activeHexX = 4;
        humans.autoUpgradeTowers();
        assertEquals(0, Tower.level[0]);
        assertEquals(35, Phone.money(0, 2));

        int col = Map.obj_type[0][2] == Map.obj_none ? 2 : 3;
        Tower.create(col, 0);
        humans.autoUpgradeTowers();
        assertEquals(1, Tower.level[1]);
        // The human tower on whichever of (0,2) and (0,3) was free is upgraded for 15: 35 - 15 =
        // 20, while the poor territory keeps 0.
        assertEquals(35 - Data.MONEY_TOWER_UPGRADE, Phone.money(0, 2));
        assertEquals(0, Phone.money(3, 4));
    }

    @Test
    public void bankruptTerritoriesLoseTheirUnits()
    {
        Phone.play(0, 3, 2);
        Unit.buy();
        Phone.human().money[Map.territory[3][2]] = -100;
        // With -100, ending the turn removes the unit, leaves a death tree on its hex and clears
        // the debt.
        Phone.keys("0");
        assertEquals(0, Unit.number);
        assertEquals(Map.obj_tree, Map.obj_type[3][2]);
        assertEquals(Tree.DEATH, Tree.kind[Map.obj_number[3][2]]);
        assertEquals(0, Phone.money(3, 2));

        // undead that cannot pay turn into towers
        Phone.play(4, 0, 0);
        int x = Unit.X[0], y = Unit.Y[0];
        Phone.human().money[Map.territory[y][x]] = -100;
        Phone.keys("0");
        assertEquals(Map.obj_tower, Map.obj_type[y][x]);

        // when the undead are gone, their last unit dies and leaves a grave on undead land
        Phone.play(4, y, x);
        Players.destroyPlayer(Players.turns);
        // A next-frame time of 0 lets the next frames advance the animation at once.
        Tree.next_cadr_time[Map.obj_number[y][x]] = 0;
        Phone.frame();
        Phone.frame();
        assertTrue(Phone.drew(Tree.crossIm[3]));
    }

    @Test
    public void treesAndGoblinsGrowOnFreeLandOnThePlayersTurn()
    {
        Phone.play(2, 3, 3);
        Gold.r = new Random(5);
        int goblins = Tree.number;
        for (int i = 0; i < 10; i++)
        {
            Phone.keys("0");
        }
        assertTrue(Tree.number > goblins);
        for (int i = 0; i < Tree.number; i++)
        {
            // Each tree's coordinates must point back to a hex holding a tree object.
            assertTrue(Map.race[Tree.Y[i]][Tree.X[i]] != 100 && Map.obj_type[Tree.Y[i]][Tree.X[i]] == Map.obj_tree);
        }
    }

    @Test
    public void computersFightOnUntilAnIdlePlayerLosesAndTheLevelRestarts()
    {
        // with these draws a capture once shifted the unit indices of a computer's plan mid-turn
        Phone.play(10, 0, 0);
        Gold.r = new Random(5);
        Game.r = new Random(5);
        // Both generators are seeded so the run repeats; the loop stops once play leaves stage 0,
        // which is expected to be the restart briefing of level 10 with four players.
        for (int i = 0; i < 30 && Game.STAGE == 0; i++)
        {
            Menu.instance.keyPressed(Canvas.KEY_NUM0);
            Menu.instance.keyReleased(Canvas.KEY_NUM0);
        }
        assertEquals(2, Game.STAGE);
        assertEquals(10, Game.LEV);
        assertEquals(4, Players.num_of_players);

        // the player whose turn it is leaves from the last slot: the turn passes on to slot 0
        Players.turns = 3;
        Players.destroyPlayer(3);
        // With slot 3 gone, the turn index wraps to 0.
        assertEquals(0, Players.turns);
    }

    @Test
    public void eachKindOfLevelGoalWinsOrLoses()
    {
        Phone.play(1, 3, 3);
        Map.race[2][0] = 0;
        Map.race[3][1] = 0;
        // Owning (2,0) and (3,1) is not enough; adding (4,3) wins.
        Players.checkWinCondition();
        assertEquals(0, Game.STAGE);
        Map.race[4][3] = 0;
        Players.checkWinCondition();
        assertEquals(3, Game.STAGE);

        Phone.play(2, 3, 3);
        // Goblins go from the last index down to 1, keeping tree 0; the level is won only once
        // that tree is destroyed too.
        for (int i = Tree.number - 1; i > 0; i--)
        {
            if (Tree.kind[i] == Tree.GOBLIN)
            {
                Tree.destroy(i);
            }
        }
        Players.checkWinCondition();
        assertEquals(0, Game.STAGE);
        Tree.destroy(0);
        Players.checkWinCondition();
        assertEquals(3, Game.STAGE);

        Phone.play(6, 3, 1);
        // Losing players 2 and 0 restarts the level with three left; giving (1,5) to the elves
        // then wins it.
        Players.destroyPlayer(2);
        Players.destroyPlayer(0);
        Players.checkWinCondition();
        assertEquals(2, Game.STAGE);
        assertEquals(3, Players.num_of_players);
        Map.race[1][5] = 2;
        Players.checkWinCondition();
        assertEquals(3, Game.STAGE);

        Phone.play(3, 3, 1);
        // Removing the humans wins level 3; removing the orcs, the player, restarts it at the LAND
        // 4 briefing.
        Players.destroyPlayer(0);
        Players.checkWinCondition();
        assertEquals(3, Game.STAGE);
        Phone.play(3, 3, 1);
        Players.destroyPlayer(1);
        Players.checkWinCondition();
        assertEquals(2, Game.STAGE);
        assertEquals(2, Players.num_of_players);
        Phone.frame();
        assertTrue(Phone.shows("LAND 4"));
    }
}
