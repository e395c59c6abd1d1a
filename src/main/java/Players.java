/**
 * Runs the turn order and player roster for a level, with every field static and shared.
 * initPlayers creates one Player per set race_active flag, drops any player with no territory
 * larger than one hex, copies the race order into raceQueue and starts turns at the human race.
 * key0 ends a turn: it advances turns, runs that player's economy once step is positive, removes
 * at most one player without capitals, checks the level's win or defeat rule, then runs non-human
 * players through autoTurn and a recursive key0. destroyPlayer shifts later players down and keeps
 * turns pointing at the same player.
 */
public class Players
{
    public static int num_of_players = 0;
    public static boolean[] race_active = {false, false, false, false};

    public static Player[] players;
    public static int[] raceQueue;
    public static int turns = 0;

    public static int step = 0;

    public static void initPlayers()
    {
        Capital.reset();
        players = new Player[num_of_players];
        byte race_count = 0;
        for (int i = 0; i < num_of_players; i++)
        {
            while (!race_active[race_count])
            {
                race_count++;
            }
            players[i] = new Player(race_count);
            race_count++;
        }
        turns = 0;
        for (int i = 0; i < num_of_players; i++)
        {
            players[i].rebuildTerritories();
            int hex = 1;
            for (int j = 0; j < players[i].num_of_territories; j++)
            {
                if (players[i].num_of_hexes[j] > 1)
                {
                    hex = players[i].num_of_hexes[j];
                }
            }
            if (hex == 1)
            {
                destroyPlayer(i);
                i--;
            }
        }
        raceQueue = new int[num_of_players];
        for (int i = 0; i < num_of_players; i++)
        {
            raceQueue[i] = players[i].race;
        }
        while (players[turns].race != MapsInitObj.player_race[Game.LEV])
        {
            turns++;
        }
    }

    public static void destroyPlayer(int num)
    {
        for (int i = 0; i < Unit.number; i++)
        {
            if (Unit.race[i] == players[num].race)
            {
                int x = Unit.X[i];
                int y = Unit.Y[i];
                Unit.destroy(i);
                Tree.create(x, y, Tree.DEATH);
            }
        }
        System.gc();

        for (int i = num; i < num_of_players - 1; i++)//then rebuild array
        {
            players[i] = players[i + 1];
        }
        // Keeps turns on the same player after the shift. If turns equals num, it now points at
        // the player that followed the removed one, which is slot 0 when the last slot was removed.
        if (turns > num)
        {
            turns--;
        }
        num_of_players--;
        if (turns == num_of_players)
        {
            turns = 0;
        }
    }

    public static void rebuildTerritories()
    {
    }

    public static void key5()
    {
        players[turns].key5();
    }

    public static void checkDeletedRacesCrosses()
    {
        int racePosition = 0;
        for (int i = 0; i < raceQueue.length; i++)
        {
            if (players[turns].race == raceQueue[i])
            {
                racePosition = i;
            }
        }
        for (int i = racePosition + 1; i < raceQueue.length;)
        {
            boolean deleted = true;
            for (int j = 0; j < num_of_players; j++)
            {
                if (players[j].race == raceQueue[i])
                {
                    deleted = false;
                }
            }
            if (!deleted)
            {
                return;
            }
            checkDeletedRacesCrosses(raceQueue[i]);
            deleteRaceFromQueue(i);
        }
        for (int i = 0; i < racePosition;)
        {
            boolean deleted = true;
            for (int j = 0; j < num_of_players; j++)
            {
                if (players[j].race == raceQueue[i])
                {
                    deleted = false;
                }
            }
            if (!deleted)
            {
                return;
            }
            checkDeletedRacesCrosses(raceQueue[i]);
            deleteRaceFromQueue(i);
        }
    }

    public static void deleteRaceFromQueue(int num)
    {
        int[] newQueue = new int[raceQueue.length - 1];
        for (int i = 0; i < num; i++)
        {
            newQueue[i] = raceQueue[i];
        }
        for (int i = num + 1; i < raceQueue.length; i++)
        {
            newQueue[i - 1] = raceQueue[i];
        }
        raceQueue = null;
        System.gc();
        raceQueue = newQueue;
    }

    public static void checkDeletedRacesCrosses(int race)
    {
        for (int i = 0; i < Tree.number; i++)
        {
            if (Map.race[Tree.Y[i]][Tree.X[i]] == race && Tree.kind[i] == Tree.CROSS)
            {
                Tree.kind[i] = Tree.TREE;
            }
        }
    }

    public static void key0()
    {
        Unit.took = false;
        checkDeletedRacesCrosses();
        if (turns < num_of_players - 1)
        {
            turns++;
        }
        else
        {
            turns = 0;
        }

        if (players[turns].race == MapsInitObj.player_race[Game.LEV])
        {
            step++;
        }
        if (step > 0)
        {
            players[turns].getMoney();
            players[turns].payForUnits();
            if (players[turns].race == MapsInitObj.player_race[Game.LEV])
            {
                Tree.grow();
            }
            players[turns].crossAction();
            players[turns].checkForBankrupts();
            players[turns].recountBalance();
        }
        TurnCounter.newTurn();
        for (int i = 0; i < num_of_players; i++)
        {
            if (players[i].num_of_capitals == 0)
            {
                players[i].checkForBankrupts();
                destroyPlayer(i);
                break;
            }
        }
        checkWinCondition();
        //***auto-turn
        if (players[turns].race != MapsInitObj.player_race[Game.LEV])
        {
            System.out.println(Data.RACENAME[players[turns].race]);
            players[turns].autoTurn();
            key0();
        }
    }

    public static void checkSimpleWinCondition()
    {
        boolean good = false;
        for (int i = 0; i < num_of_players; i++)
        {
            if (players[i].race == MapsInitObj.player_race[Game.LEV])
            {
                good = true;
            }
        }
        if (!good)
        {
            //draw defeat screen
            Game.STAGE = 2;
            Game.loadLevel();
            Game.parsed = FontText.parseText(75 + Game.LEV * 2, Hud.paper.getWidth() - 40, FontText.font_small_id);
            return;
        }
        if (num_of_players == 1)
        {
            //draw victory screen
            Game.STAGE = 3;
            Menu.parsed = FontText.parseText(76 + Game.LEV * 2, Hud.paper.getWidth() - 40, FontText.font_small_id);
        }
    }

    public static void checkWinCondition()
    {
        switch (Game.LEV)
        {
            case 0:
                if (Map.race[0][2] == MapsInitObj.player_race[Game.LEV])
                {
                    //draw victory screen
                    Game.STAGE = 3;
                    Menu.parsed = FontText.parseText(76 + Game.LEV * 2, Hud.paper.getWidth() - 40, FontText.font_small_id);
                }
                break;
            case 1:
                if (Map.race[2][0] == MapsInitObj.player_race[Game.LEV] && Map.race[3][1] == MapsInitObj.player_race[Game.LEV] && Map.race[4][3] == MapsInitObj.player_race[Game.LEV])
                {
                    //draw victory screen
                    Game.STAGE = 3;
                    Menu.parsed = FontText.parseText(76 + Game.LEV * 2, Hud.paper.getWidth() - 40, FontText.font_small_id);
                }
                break;
            case 2:
                int numOfGoblins = 0;
                for (int i = 0; i < Tree.number; i++)
                {
                    if (Tree.kind[i] == Tree.GOBLIN)
                    {
                        numOfGoblins++;
                    }
                }
                if (numOfGoblins == 0)
                {
                    //draw victory screen
                    Game.STAGE = 3;
                    Menu.parsed = FontText.parseText(76 + Game.LEV * 2, Hud.paper.getWidth() - 40, FontText.font_small_id);
                }
                break;
            case 3:
                checkSimpleWinCondition();
                break;
            case 4:
                checkSimpleWinCondition();
                break;
            case 5:
                checkSimpleWinCondition();
                break;
            case 6:
                if (Map.race[1][5] == MapsInitObj.player_race[Game.LEV])
                {
                    //victory
                    Game.STAGE = 3;
                    Menu.parsed = FontText.parseText(76 + Game.LEV * 2, Hud.paper.getWidth() - 40, FontText.font_small_id);
                    return;
                }
                else
                {
                    if (num_of_players == 1 && players[0].race != MapsInitObj.player_race[Game.LEV])
                    {
                        Game.STAGE = 2;
                        Game.loadLevel();
                        Game.parsed = FontText.parseText(75 + Game.LEV * 2, Hud.paper.getWidth() - 40, FontText.font_small_id);
                    }
                }
                break;
            case 7:
                checkSimpleWinCondition();
                break;
            case 8:
                checkSimpleWinCondition();
                break;
            case 9:
                checkSimpleWinCondition();
                break;
            case 10:
                checkSimpleWinCondition();
                break;
            case 11:
                checkSimpleWinCondition();
                break;
            case 12:
                checkSimpleWinCondition();
                break;
            case 13:
                checkSimpleWinCondition();
                break;
            default:
                break;
        }
    }
}
