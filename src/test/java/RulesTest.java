import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on. Level 1: the humans hold (1,3)-(1,4), (2,3)-(2,5), (3,3)-(3,5) and
 * (4,5), their capital on (1,3); the orcs hold (2,0), (2,1), (3,0), (3,1), (4,1), (4,2), (4,3) and
 * (5,2), their capital on (2,0), and 40 coins.
 */
public class RulesTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.startToMenu();
    }

    private static Player orcs()
    {
        return Players.players[1];
    }

    @Test
    public void territoriesSplitAndMergeWithTheirMoneyAndCapitals()
    {
        // the orcs lose (4,2): pieces of 5 and 2 hexes share the 40 coins by size, each with a capital
        Phone.play(1, 3, 3);
        Map.race[4][2] = 0;
        orcs().rebulidTerritories();
        assertEquals(2, orcs().num_of_territories);
        assertEquals(40 * 5 / 7, Phone.money(2, 0));
        assertEquals(40 * 2 / 7, Phone.money(5, 2));
        assertEquals(3, Capital.number);

        // the humans join a second territory by taking the hex between: the money is summed
        Phone.play(0, 3, 2);
        Map.race[0][0] = 0;
        Map.race[0][1] = 0;
        Phone.human().rebulidTerritories();
        Phone.human().money[Map.territory[0][0]] = 7;
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.keys("5215");
        assertEquals(0, Map.race[1][1]);
        assertEquals(1, Phone.human().num_of_territories);
        assertEquals(25 + 7, Phone.money(0, 0));
        assertEquals(1, Capital.number);
    }

    @Test
    public void capitalsAndEqualTowersStopAttackers()
    {
        Phone.play(1, 3, 3);
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Capital.move(Capital.race[0] == 1 ? 0 : 1, 2, 5);
        Phone.keys("575");
        assertEquals(1, Map.race[4][3]);
        Tower.create(2, 4);
        Tower.level[Tower.number - 1] = 1;
        Unit.upgrade(Unit.tekken);
        Phone.keys("5");
        assertEquals(1, Map.race[4][3]);
        Unit.upgrade(Unit.tekken);
        Phone.keys("5");
        assertEquals(0, Map.race[4][3]);
        assertEquals(2, Unit.level[Map.obj_number[4][3]]);
    }

    @Test
    public void undoPutsBackACapturedCapitalAndTheUnit()
    {
        // the orc capital moved to (4,2), which the humans reach from (3,2)
        Phone.play(1, 3, 3);
        Map.race[3][2] = 0;
        Phone.human().rebulidTerritories();
        Capital.move(Capital.race[0] == 1 ? 0 : 1, 2, 4);
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.keys("5745");
        assertEquals(0, Map.race[4][2]);
        assertEquals(2, orcs().num_of_territories);
        Phone.key(Phone.SOFT_R);
        Phone.keys("225");
        assertEquals(1, Map.race[4][2]);
        assertEquals(Map.obj_capital, Map.obj_type[4][2]);
        assertEquals(1, orcs().num_of_territories);
        assertEquals(Map.obj_unit, Map.obj_type[3][3]);
        assertTrue(Unit.is_active[Map.obj_number[3][3]]);
    }

    @Test
    public void bankruptTerritoriesLoseTheirUnits()
    {
        Phone.play(0, 3, 2);
        Unit.buy();
        Phone.human().money[Map.territory[3][2]] = -100;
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
        for (int i = 0; i < 30 && Game.STAGE == 0; i++)
        {
            Menu.instance.keyPressed(Canvas.KEY_NUM0);
            Menu.instance.keyReleased(Canvas.KEY_NUM0);
        }
        assertEquals(2, Game.STAGE);
        assertEquals(10, Game.LEV);
        assertEquals(4, Players.num_of_players);
    }

    @Test
    public void eachKindOfLevelGoalWinsOrLoses()
    {
        Phone.play(1, 3, 3);
        Map.race[2][0] = 0;
        Map.race[3][1] = 0;
        Players.checkWinCondition();
        assertEquals(0, Game.STAGE);
        Map.race[4][3] = 0;
        Players.checkWinCondition();
        assertEquals(3, Game.STAGE);

        Phone.play(2, 3, 3);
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
        Players.destroyPlayer(2);
        Players.destroyPlayer(0);
        Players.checkWinCondition();
        assertEquals(2, Game.STAGE);
        assertEquals(3, Players.num_of_players);
        Map.race[1][5] = 2;
        Players.checkWinCondition();
        assertEquals(3, Game.STAGE);

        Phone.play(3, 3, 1);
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
