/**
 * Tracks one race's holdings on the shared hex map and plays that race's turns when the computer
 * controls it. buildTerritories groups every hex whose Map.race equals race into connected
 * territories through the recursive addHex, writes each territory index into the shared
 * Map.territory grid and builds per-territory coordinate lists; the per-territory arrays money,
 * incoming and expense are all indexed the same way. rebuildTerritories first snapshots the
 * previous layout and balances, so that reshareMoney, run inside buildTerritories, can carry money
 * across splits and merges. Turn bookkeeping (getMoney, payForUnits, checkForBankrupts,
 * checkForSingleHexes) reads and writes static tables in Map, Unit, Tower and Tree that all
 * players share. autoTurn recounts the balance and runs autoFight, which issues every move through
 * key5; key5 is the same select-then-target handler whose captures rebuild the territories of both
 * the mover and the defender.
 */
public class Player {
    /**
     * Compared against Map.race cells to decide which hexes belong to this player, and also
     * switches race-specific rules: race 0 earns extra from towers, races 1 and 2 treat one tree
     * kind as their own, and race 3 bankrupt units become towers.
     */
    public int race;

    /**
     * Number of connected territories; every per-territory array is indexed 0 to
     * num_of_territories - 1, matching the values written into Map.territory for this race's
     * hexes.
     */
    public int num_of_territories;
    /**
     * Territory count captured by rebuildTerritories before the latest rebuild; reshareMoney
     * compares it with num_of_territories to decide whether balances must be redistributed.
     */
    public int num_of_territories_last_step;
    /**
     * Hex count per territory. Territories of exactly one hex get no money, earn nothing in
     * getMoney and lose their units and towers in checkForSingleHexes.
     */
    public int[] num_of_hexes;
    public int[] num_of_hexes_last_step;

    /**
     * territory_x[t][k] and territory_y[t][k] give the column and row of the k-th hex of territory
     * t, listed in row-major order, so slot 0 is the territory's topmost, then leftmost hex.
     */
    public int[][] territory_x;
    public int[][] territory_y;
    /**
     * Copies of the coordinate lists as they were before the last rebuild; reshareMoney uses them
     * to find where each old territory's hexes ended up.
     */
    public int[][] territory_last_step_x;
    public int[][] territory_last_step_y;
    /**
     * Current balance per territory. It can go negative after payForUnits until checkForBankrupts
     * resets it.
     */
    public int[] money;
    /**
     * Estimated per-turn income per territory, recomputed from scratch by recountBalance; the AI's
     * affordability tests read it together with money and expense.
     */
    public int[] incoming;
    /**
     * Total unit upkeep per territory, summed from MONEY_UNIT_TURN by unit level in
     * recountBalance.
     */
    public int[] expense;

    /**
     * Balances as they were before the last rebuild, indexed like the old territories in the
     * last-step coordinate lists.
     */
    public int[] money_last_step;
    /**
     * Visited flags for the flood fill in addHex, one per map cell; buildTerritories clears every
     * flag before each rebuild.
     */
    public boolean[][] checked;

    /**
     * Total number of hexes this player owns, summed by buildTerritories; autoFight compares it
     * with its starting count to detect captures.
     */
    public int size = 0;
    /**
     * Number of territories with more than one hex, counted in buildTerritories.
     */
    public int num_of_capitals = 0;

    /**
     * The order matters: checked must exist before buildTerritories runs its flood fill, and
     * initMoney runs last so the opening balances replace whatever buildTerritories' reshare
     * produced.
     */
    public Player(int r) {
        race = r;
        num_of_territories = 0;
        // Sized from the map's row count and the length of row 0, so Map.race must already be
        // loaded and every row is assumed to have the same length.
        checked = new boolean[Map.race.length][(Map.race[0]).length];
        buildTerritories();
        initMoney();
    }

    // Object types on the map: 0 empty, 1 unit, 2 tower, 3 capital, 4 gold, 5 tree
    public void recountBalance() {
        // The arrays are reallocated on every call so their length always equals the current
        // num_of_territories, keeping them aligned with money after a rebuild.
        incoming = null;
        expense = null;
        System.gc();
        incoming = new int[num_of_territories];
        expense = new int[num_of_territories];
        for (int i = 0; i < num_of_territories; i += 1) {
            incoming[i] = 0;
            expense[i] = 0;
            for (int j = 0; j < num_of_hexes[i]; j++) {
                // Each empty, capital, tower or unit hex earns one MONEY_INCOME_FROM_HEX; gold and
                // tree hexes fail this test.
                if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_none ||
                    Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_capital ||
                    Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_tower ||
                    Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_unit) {
                    incoming[i] += Data.MONEY_INCOME_FROM_HEX;
                }
                // Because && binds tighter than ||, this reads as three alternatives. A race 0
                // tower hex earns a second unit, while a tree of race 2's kind TREE or race 1's
                // kind GOBLIN, which earned nothing above, now earns one. Example: a race 0
                // territory with two empty hexes, a tower and a level-1 unit gets incoming 5 *
                // MONEY_INCOME_FROM_HEX and expense MONEY_UNIT_TURN[1].
                if (race == 0 && Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_tower ||
                    race == 2 && Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_tree &&
                        Tree.kind[Map.obj_number[territory_y[i][j]][territory_x[i][j]]] == Tree.TREE ||
                            race == 1 && Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_tree &&
                                Tree.kind[Map.obj_number[territory_y[i][j]][territory_x[i][j]]] == Tree.GOBLIN) {
                        incoming[i] += Data.MONEY_INCOME_FROM_HEX;
                }
                if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_unit) {
                    // Upkeep is looked up by the level of the unit standing on the hex, through
                    // that hex's obj_number.
                    expense[i] += Data.MONEY_UNIT_TURN[Unit.level[Map.obj_number[territory_y[i][j]][territory_x[i][j]]]];
                }
            }
        }
    }


    /**
     * Opening balance is five turns' worth of hex income. For example, a 6-hex territory starts
     * with 5*6 = 30 times MONEY_INCOME_FROM_HEX.
     * Single-hex territories stay at 0.
     */
    public void initMoney() {
        // Java zero-fills the new array, so the single-hex territories that the loop skips keep a
        // balance of 0.
        money = new int[num_of_territories];
        for (int i = 0; i < num_of_territories; i += 1) {
            if (num_of_hexes[i] > 1) {
                money[i] = 5 * Data.MONEY_INCOME_FROM_HEX * num_of_hexes[i];
            }
        }

    }

    public void reshareMoney() {
        // Fast path: the territory count is unchanged and this is not the player whose turn it is.
        // The existing money array is kept as it is, and only single-hex territories are zeroed.
        if (num_of_territories == num_of_territories_last_step && this.race != Players.players[Players.turns].race) {
            for (int i = 0; i < num_of_territories; i++) {
                if (num_of_hexes[i] == 1) {
                    money[i] = 0;
                }
            }
            return;
        }
        // Otherwise money is rebuilt from money_last_step for the new territory numbering, after
        // which recountBalance brings incoming and expense up to date.
        money = null;
        System.gc();
        money = new int[num_of_territories];
        // Non-current player, typically the defender after a capture: each old territory's money
        // is split among the new territories its surviving hexes fall into, in proportion to their
        // sizes.
        if (race != Players.players[Players.turns].race) {
            // check is shared by all old territories, so a new territory receives a share only
            // from the first old territory whose hexes reach it.
            boolean[] check = new boolean[num_of_territories];
            for (int i = 0; i < num_of_territories; i++) {
                check[i] = false;
            }
            for (int i = 0; i < num_of_territories; i++) {
                    money[i] = 0;
            }

            for (int i = 0; i < num_of_territories_last_step; i++) {
                // Counts the old territory's hexes that are still owned and now lie in a territory
                // of more than one hex; this total is the denominator of the split.
                int new_num_of_hexes = 0;
                for ( int j = 0; j < num_of_hexes_last_step[i]; j++) {
                    if (Map.race[territory_last_step_y[i][j]][territory_last_step_x[i][j]] == race &&
                        num_of_hexes[Map.territory[territory_last_step_y[i][j]][territory_last_step_x[i][j]]] > 1) {
                        new_num_of_hexes +=1;
                    }
                }
                for ( int j = 0; j < num_of_hexes_last_step[i]; j++) {
                    if (!check[Map.territory[territory_last_step_y[i][j]][territory_last_step_x[i][j]]] &&
                        Map.race[territory_last_step_y[i][j]][territory_last_step_x[i][j]] == race)  {
                        // A hex that now forms a single-hex territory gets no money. Its hexes are
                        // not counted in new_num_of_hexes, so every share is taken from hexes that
                        // actually receive money.
                        if (num_of_hexes[Map.territory[territory_last_step_y[i][j]][territory_last_step_x[i][j]]] == 1) {
                            money[Map.territory[territory_last_step_y[i][j]][territory_last_step_x[i][j]]] = 0;
                        }
                        else {
                            // The share is money_last_step[i] * (size of new territory) /
                            // new_num_of_hexes, using integer division. Example: an old 10-hex
                            // territory with 30 loses 2 hexes and splits into 5 and 3 hexes;
                            // new_num_of_hexes is 8, so the shares are 30*5/8 = 18 and 30*3/8 =
                            // 11, and 1 is lost to rounding. The divisor is never zero here,
                            // because the hex that reaches this line was counted above.
                            money[Map.territory[territory_last_step_y[i][j]][territory_last_step_x[i][j]]] +=
                                    (money_last_step[i] * num_of_hexes[Map.territory[territory_last_step_y[i][j]][territory_last_step_x[i][j]]]) /
                                    new_num_of_hexes;
                        }
                        // Marked only after it is paid, so each new territory is credited once
                        // however many of its hexes came from this old territory.
                        check[Map.territory[territory_last_step_y[i][j]][territory_last_step_x[i][j]]] = true;
                    }
                }
            }
        }
        else {
            // Current player, whose territories change by their own moves: each old balance is
            // added whole to the new territory that contains the old territory's first hex.
            // Territories that merged therefore sum their money, so 12 and 20 become 32.
            for (int i = 0; i < num_of_territories; i++) {
                    money[i] = 0;
            }

            for (int i = 0; i < num_of_territories_last_step; i++) {
                money[Map.territory[territory_last_step_y[i][0]][territory_last_step_x[i][0]]] += money_last_step[i];
            }
        }
        // Income and upkeep must be recomputed for the new territory numbering before anything
        // reads them.
        recountBalance();
    }

    public void checkForSingleHexes() {
        // Single-hex territories cannot keep a unit or a tower; capitals, trees and gold on such
        // hexes are left alone. Slot 0 is the only hex of such a territory.
        for (int i = 0; i < num_of_territories; i++) {
            if (num_of_hexes[i] == 1) {
                if (Map.obj_type[territory_y[i][0]][territory_x[i][0]] == Map.obj_unit) {
                    Unit.destroy(Map.obj_number[territory_y[i][0]][territory_x[i][0]]);
                }
                if (Map.obj_type[territory_y[i][0]][territory_x[i][0]] == Map.obj_tower) {
                    Tower.destroy(Map.obj_number[territory_y[i][0]][territory_x[i][0]]);
                }
            }
        }
    }

    public void crossAction() {
        // Every tree of kind CROSS that stands on this race's land becomes kind TREE; CROSS trees
        // on other races' land are untouched.
        for (int i = 0; i < Tree.number; i++) {
            if (Tree.kind[i] == Tree.CROSS && Map.race[Tree.Y[i]][Tree.X[i]] == race) {
                Tree.kind[i] = Tree.TREE;
            }
        }
    }

    public void getMoney() {
        // Turn income: each multi-hex territory gains one MONEY_INCOME_FROM_HEX per hex, and
        // single-hex balances are forced to 0.
        for (int i = 0; i < num_of_territories; i++) {
            if (num_of_hexes[i] > 1) {
                money[i] += Data.MONEY_INCOME_FROM_HEX * num_of_hexes[i];
            }
            else {
                money[i] = 0;
            }
        }
        for (int i = 0; i < Tree.number; i++) {
            // One hex's income is then taken back for each tree standing on one of this player's
            // multi-hex territories, except trees of race 2's kind TREE or race 1's kind GOBLIN.
            // Example: a 6-hex race 0 territory with one ordinary tree and one tower nets 6 - 1 +
            // 1 = 6 units.
            if (Map.race[Tree.Y[i]][Tree.X[i]] == race && !((race == 2) && (Tree.kind[i] ==
                Tree.TREE)) && !((race == 1) && (Tree.kind[i] ==
                Tree.GOBLIN)) && num_of_hexes[Map.territory[Tree.Y[i]][Tree.X[i]]] > 1) {
                money[Map.territory[Tree.Y[i]][Tree.X[i]]] -= Data.MONEY_INCOME_FROM_HEX;
            }
        }
        // Race 0 earns one more income unit for each of its towers, credited to the territory the
        // tower stands in.
        if (race == 0) {
            for (int i = 0; i < Tower.number; i++) {
                if (Map.race[Tower.Y[i]][Tower.X[i]] == race) {
                    money[Map.territory[Tower.Y[i]][Tower.X[i]]] += Data.MONEY_INCOME_FROM_HEX;
                }
            }
        }
    }

    public void payForUnits() {
        // Scans the global unit table for this race's units, charges each one's upkeep by level to
        // the territory it stands in, and marks it active for the new turn. Balances may go
        // negative here; checkForBankrupts deals with that afterwards.
        for (int i = 0; i < Unit.number; i++) {
            if (Unit.race[i] == race) {
                money[Map.territory[Unit.Y[i]][Unit.X[i]]] -= Data.MONEY_UNIT_TURN[Unit.level[i]];
                Unit.is_active[i] = true;
            }
        }
    }

    public void checkForBankrupts() {
        for (int i = 0; i < num_of_territories; i++) {
            // A negative balance bankrupts the whole territory: every unit on it is removed and
            // the balance is reset to 0.
            if (money[i] < 0) {
                for (int j = 0; j < num_of_hexes[i]; j++) {
                    if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_unit) {
                        int x = territory_x[i][j];
                        int y = territory_y[i][j];
                        // The unit is destroyed first so its hex is clear before the replacement
                        // object is created at the same coordinates: a tower for race 3, a DEATH
                        // tree for every other race.
                        Unit.destroy(Map.obj_number[territory_y[i][j]][territory_x[i][j]]);
                        if (race == 3) {
                            Tower.create(x ,y);
                        }
                        else {
                        Tree.create(x, y, Tree.DEATH);
                        }
                    }
                }
                money[i] = 0;
            }
        }
    }

    public void buildTerritories() {
    	// Rebuild from scratch: territory numbers are reassigned, so every per-territory array
    	// must be rebuilt too.
    	num_of_territories = 0;
        num_of_hexes = null;
        System.gc();
        for (int i = 0; i < Map.race.length; i += 1) {
            for (int j = 0; j < Map.race[0].length; j += 1) {
                checked[i][j] = false;
            }
        }
        // Row-major scan. Each own hex that no earlier flood reached starts a new territory, so
        // territories are numbered in the order of their first hex. addHex labels the whole
        // connected group in Map.territory before the scan moves on.
        for (byte i = 0; i < Map.race.length; i += 1) {
            for (byte j = 0; j < Map.race[0].length; j += 1) {
                if(!checked[i][j] && Map.race[i][j] == race) {
                    num_of_territories += 1;
                    addHex(num_of_territories - 1, i, j);
                }
            }
        }
        // Second pass: counts each territory's hexes from the labels that addHex just wrote into
        // Map.territory.
        num_of_hexes = new int[num_of_territories];
        for (int i = 0; i < num_of_territories; i += 1) {
            num_of_hexes[i] = 0;
        }
        for (byte i = 0; i < Map.race.length; i += 1) {
            for (byte j = 0; j < Map.race[0].length; j += 1) {
                if(Map.race[i][j] == race) {
                    num_of_hexes[Map.territory[i][j]] += 1;
                }
            }
        }

        territory_x = null;
        territory_y = null;
        System.gc();
        territory_x = new int[num_of_territories][];
        territory_y = new int[num_of_territories][];
        // size and num_of_capitals are recounted from zero together with the coordinate arrays.
        size = 0;
        num_of_capitals = 0;

        for (int i = 0; i < num_of_territories; i += 1) {
            territory_x[i] = new int[num_of_hexes[i]];
            territory_y[i] = new int[num_of_hexes[i]];
            size += num_of_hexes[i];
            if (num_of_hexes[i] > 1) {
                num_of_capitals += 1;
            }
        }
        // count[t] acts as the fill cursor for territory t's coordinate lists and reaches
        // num_of_hexes[t] when this pass ends.
        int[] count = new int[num_of_territories];
        for (int i = 0; i < num_of_territories; i += 1) {
            count[i] = 0;
        }
        for (int i = 0; i < Map.race.length; i += 1) {
            for (int j = 0; j < Map.race[0].length; j += 1) {
                if (Map.race[i][j] == race) {
                    // Columns go to territory_x and rows to territory_y. Because the scan is
                    // row-major, each territory's list starts at its topmost, then leftmost hex.
                    territory_x[Map.territory[i][j]][count[Map.territory[i][j]]] = j;
                    // The cursor is post-incremented only on the second write, so both coordinates
                    // land in the same slot.
                    territory_y[Map.territory[i][j]][count[Map.territory[i][j]]++] = i;
                }
            }
        }
        // Resharing needs both the fresh layout and the last-step snapshot. Any exception is
        // printed and swallowed, so the balance recount below still runs.
        try {
            reshareMoney();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        recountBalance();
    }

    public void rebuildTerritories() {
        // Snapshot step: the current layout and balances become the last-step data before
        // buildTerritories overwrites them.
        territory_last_step_x = null;
        territory_last_step_y = null;
        num_of_hexes_last_step = null;
        money_last_step = null;
        System.gc();
        territory_last_step_x = new int[num_of_territories][];
        territory_last_step_y = new int[num_of_territories][];
        num_of_hexes_last_step = new int[num_of_territories];
        money_last_step = new int[num_of_territories];
        // Records the old territory count so reshareMoney can tell whether the number of
        // territories changed.
        num_of_territories_last_step = num_of_territories;
        for (int i = 0; i < num_of_territories; i += 1) {
            num_of_hexes_last_step[i] = num_of_hexes[i];
            try {
                // money can be shorter than num_of_territories here; the catch prints the mismatch
                // and leaves that snapshot balance at 0.
                money_last_step[i] = money[i];
            }
            catch (Exception e) {
                e.printStackTrace();
                System.out.println(Data.RACENAME[race] + "  money=" + money.length + "  monet last= " + money_last_step.length + "  num of ter = " + num_of_territories + "  i = " + i);
            }
            // Element-by-element copies, so the snapshot is independent of the arrays that
            // buildTerritories allocates next.
            territory_last_step_x[i] = new int[num_of_hexes[i]];
            territory_last_step_y[i] = new int[num_of_hexes[i]];
            for (int j = 0; j < num_of_hexes[i]; j++) {
                territory_last_step_x[i][j] = territory_x[i][j];
                territory_last_step_y[i][j] = territory_y[i][j];
            }
        }
        // Capitals are rebuilt after the territories, since Capital.rebuild needs the new layout
        // for this race.
        buildTerritories();
        // Called with this race only; a defender's capitals are rebuilt when key5 calls
        // rebuildTerritories on that player.
        Capital.rebuild(race);
    }

    public void addHex(int ter, int hexi, int hexj) {
        // The hex is marked and labelled before any recursion, so no hex is visited twice and the
        // recursion ends.
        checked[hexi][hexj] = true;
        Map.territory[hexi][hexj] = ter;
        // Neighbours are tested in this order: left, right, below, above, then two diagonals
        // chosen by row parity. A neighbour joins when it has the same race as this hex, which is
        // this player's race when the call comes from buildTerritories.
        if (hexj != 0 && Map.race[hexi][hexj-1] == Map.race[hexi][hexj] && !checked[hexi][hexj-1]) {
            addHex(ter, hexi, hexj-1);
        }
        if (hexj != Map.race[0].length - 1 && Map.race[hexi][hexj+1] == Map.race[hexi][hexj] && !checked[hexi][hexj+1]) {
            addHex(ter, hexi, hexj+1);
        }
        if (hexi != Map.race.length - 1 && Map.race[hexi+1][hexj] == Map.race[hexi][hexj] && !checked[hexi+1][hexj]) {
            addHex(ter, hexi+1, hexj);
        }
        if (hexi != 0 && Map.race[hexi-1][hexj] == Map.race[hexi][hexj] && !checked[hexi-1][hexj]) {
            addHex(ter, hexi-1, hexj);
        }
        // Offset rows: even rows reach diagonally to column - 1 and odd rows to column + 1.
        // Example: row 2, column 5 links to (1,4) and (3,4); row 3, column 5 links to (2,6) and
        // (4,6). autoFight and key5 use the same rule.
        if (hexi % 2 == 0) {
            if (hexi != Map.race.length - 1 && hexj != 0 && Map.race[hexi+1][hexj-1] == Map.race[hexi][hexj] && !checked[hexi+1][hexj-1]) {
                addHex(ter, hexi+1, hexj-1);
            }
            if (hexi != 0 && hexj != 0 && Map.race[hexi-1][hexj-1] == Map.race[hexi][hexj] && !checked[hexi-1][hexj-1]) {
                addHex(ter, hexi-1, hexj-1);
            }
        }
        else {
            if (hexi != Map.race.length - 1 && hexj != Map.race[0].length - 1 && Map.race[hexi+1][hexj+1] == Map.race[hexi][hexj] && !checked[hexi+1][hexj+1]) {
                addHex(ter, hexi+1, hexj+1);
            }
            if (hexi != 0 && hexj != Map.race[0].length - 1 && Map.race[hexi-1][hexj+1] == Map.race[hexi][hexj] && !checked[hexi-1][hexj+1]) {
                addHex(ter, hexi-1, hexj+1);
            }
        }

    }

    public void autoTurn() {
        // autoFight's affordability checks read incoming and expense, so they are recomputed
        // before it starts.
        recountBalance();
        autoFight();
    }

    public void autoUpgrade() {
        for (int i = 0; i < num_of_territories; i++) {
            // Buys units while this territory's balance plus its estimated net income exceeds
            // MONEY_UNIT_UPGRADE and the balance alone covers it. incoming and expense are not
            // recounted inside the loop, so termination depends on Unit.buy changing money[i] or
            // the hex contents.
            while (money[i] + incoming[i] - expense[i] > Data.MONEY_UNIT_UPGRADE &&
                   money[i] >= Data.MONEY_UNIT_UPGRADE) {
                boolean done = false;
                for (int j = 0; j < num_of_hexes[i]; j++) {
                    // A unit is placed on the first empty or tree hex in this territory's list; if
                    // none exists the territory's loop stops.
                    if(Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_none ||
                       Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_tree) {
                        Map.activeHexX = territory_x[i][j];
                        Map.activeHexY = territory_y[i][j];
                        Unit.buy();
                        done = true;
                        break;
                    }
                }
                if (!done) {
                    break;
                }
            }
        }
    }

    /**
     * AI turn. For each territory with more than one hex, it collects the enemy hexes bordering
     * that territory, shuffles them, groups them by defence level and attacks them using the
     * territory's units or newly bought ones. Any capture can change territory indices and, by
     * killing a unit, shift the unit indices held here, so each attack loop restarts the whole
     * method as soon as a capture has been made.
     */
    public void autoFight() {
        // Total hexes owned at the start; it is compared after each capture, and again at the end,
        // to decide whether to restart.
        int before = 0;
        int before_territories = num_of_territories;
        for (int i = 0; i < num_of_territories; i++) {
            before += num_of_hexes[i];
        }
        // Border targets for one territory go into fixed arrays of 100 entries, reused for every
        // territory.
        int[] place_x = new int[100];
        int[] place_y = new int[100];
        int[] place_protect_level = new int[100];
        // Sized to the global unit count, so it can hold every active unit of any one territory.
        int[] unit_nums = new int[Unit.number];
        int num_of_places = 0;
        int num_of_units = 0;
        //I guess there are no more then 100 lonely hexes in a territory
        for (int i = 0; i < num_of_territories; i++) {
            // Single-hex territories never attack.
            if (num_of_hexes[i] != 1) {
                num_of_places = 0;
                System.out.println("num_of_pl = " + num_of_places + "race = " + race +
                    "ter = " + i);
                // Full-map scan for each territory. A candidate must belong to another race, must
                // not hold the cell value 100, and must touch a hex of territory i under the same
                // six-neighbour offset-row rule that addHex uses.
                for (int yy = 0; yy < Map.race.length; yy++) {
                    for (int xx = 0; xx < Map.race[0].length; xx++) {
                        if (Map.race[yy][xx] != race && Map.race[yy][xx] != 100 &&
                            (xx > 0 && Map.race[yy][xx - 1] == race && Map.territory[yy][xx - 1] == i ||
                            xx < Map.race[0].length - 1 && Map.race[yy][xx + 1] == race && Map.territory[yy][xx + 1] == i ||
                            yy > 0 && Map.race[yy - 1][xx] == race && Map.territory[yy - 1][xx] == i ||
                            yy < Map.race.length - 1 && Map.race[yy + 1][xx] == race && Map.territory[yy + 1][xx] == i ||
                            yy % 2 == 0 && (yy > 0 && xx > 0 && Map.race[yy - 1][xx - 1] == race && Map.territory[yy - 1][xx - 1] == i ||
                            yy < Map.race.length - 1 && xx > 0 && Map.race[yy + 1][xx - 1] == race && Map.territory[yy + 1][xx - 1] == i) ||
                            yy % 2 == 1 && (yy > 0 && xx < Map.race[0].length - 1 && Map.race[yy - 1][xx + 1] == race && Map.territory[yy - 1][xx + 1] == i ||
                            yy < Map.race.length - 1 && xx < Map.race[0].length - 1 && Map.race[yy + 1][xx + 1] == race && Map.territory[yy + 1][xx + 1] == i))) {
                            place_x[num_of_places] = xx;
                            place_y[num_of_places] = yy;
                            // Protection level: -1 means unprotected, 0 means guarded by a
                            // capital, and otherwise it is the highest unit or tower level on the
                            // hex or on a same-race neighbour.
                            place_protect_level[num_of_places] = -1;
                            if (Map.obj_type[yy][xx] == Map.obj_capital) {
                                place_protect_level[num_of_places] = 0;
                            }
                            else if (Map.obj_type[yy][xx] == Map.obj_unit) {
                                place_protect_level[num_of_places] = Unit.level[Map.obj_number[yy][xx]];
                            }
                            else if (Map.obj_type[yy][xx] == Map.obj_tower) {
                                place_protect_level[num_of_places] = Tower.level[Map.obj_number[yy][xx]];
                            }
                            // Each same-race neighbour can raise the level. A capital lifts only
                            // -1 to 0, while a unit or tower raises the level to its own if that
                            // is higher. Example: an empty hex next to a level-2 enemy tower goes
                            // from -1 to 2.
                            if (xx > 0 && Map.race[yy][xx - 1] == Map.race[yy][xx]) {
                                if (Map.obj_type[yy][xx - 1] == Map.obj_capital && place_protect_level[num_of_places] == -1) {
                                    place_protect_level[num_of_places] = 0;
                                }
                                else if (Map.obj_type[yy][xx - 1] == Map.obj_unit &&
                                    place_protect_level[num_of_places] < Unit.level[Map.obj_number[yy][xx - 1]]) {
                                    place_protect_level[num_of_places] = Unit.level[Map.obj_number[yy][xx - 1]];
                                }
                                else if (Map.obj_type[yy][xx - 1] == Map.obj_tower &&
                                    place_protect_level[num_of_places] < Tower.level[Map.obj_number[yy][xx - 1]]) {
                                    place_protect_level[num_of_places] = Tower.level[Map.obj_number[yy][xx - 1]];
                                }
                            }
                            if (xx < Map.race[0].length - 1 && Map.race[yy][xx + 1] == Map.race[yy][xx]) {
                                if (Map.obj_type[yy][xx + 1] == Map.obj_capital && place_protect_level[num_of_places] == -1) {
                                    place_protect_level[num_of_places] = 0;
                                }
                                else if (Map.obj_type[yy][xx + 1] == Map.obj_unit &&
                                    place_protect_level[num_of_places] < Unit.level[Map.obj_number[yy][xx + 1]]) {
                                    place_protect_level[num_of_places] = Unit.level[Map.obj_number[yy][xx + 1]];
                                }
                                else if (Map.obj_type[yy][xx + 1] == Map.obj_tower &&
                                    place_protect_level[num_of_places] < Tower.level[Map.obj_number[yy][xx + 1]]) {
                                    place_protect_level[num_of_places] = Tower.level[Map.obj_number[yy][xx + 1]];
                                }
                            }
                            if (yy > 0 && Map.race[yy - 1][xx] == Map.race[yy][xx]) {
                                if (Map.obj_type[yy - 1][xx] == Map.obj_capital && place_protect_level[num_of_places] == -1) {
                                    place_protect_level[num_of_places] = 0;
                                }
                                else if (Map.obj_type[yy - 1][xx] == Map.obj_unit &&
                                    place_protect_level[num_of_places] < Unit.level[Map.obj_number[yy - 1][xx]]) {
                                    place_protect_level[num_of_places] = Unit.level[Map.obj_number[yy - 1][xx]];
                                }
                                else if (Map.obj_type[yy - 1][xx] == Map.obj_tower &&
                                    place_protect_level[num_of_places] < Tower.level[Map.obj_number[yy - 1][xx]]) {
                                    place_protect_level[num_of_places] = Tower.level[Map.obj_number[yy - 1][xx]];
                                }
                            }
                            if (yy < Map.race.length - 1 && Map.race[yy + 1][xx] == Map.race[yy][xx]) {
                                if (Map.obj_type[yy + 1][xx] == Map.obj_capital && place_protect_level[num_of_places] == -1) {
                                    place_protect_level[num_of_places] = 0;
                                }
                                else if (Map.obj_type[yy + 1][xx] == Map.obj_unit &&
                                    place_protect_level[num_of_places] < Unit.level[Map.obj_number[yy + 1][xx]]) {
                                    place_protect_level[num_of_places] = Unit.level[Map.obj_number[yy + 1][xx]];
                                }
                                else if (Map.obj_type[yy + 1][xx] == Map.obj_tower &&
                                    place_protect_level[num_of_places] < Tower.level[Map.obj_number[yy + 1][xx]]) {
                                    place_protect_level[num_of_places] = Tower.level[Map.obj_number[yy + 1][xx]];
                                }
                            }
                            // Diagonal neighbours follow the parity rule: up-left for even rows
                            // and up-right for odd rows, and the same below.
                            if (yy > 0 && yy % 2 == 0 && xx > 0 && Map.race[yy - 1][xx - 1] == Map.race[yy][xx]) {
                                if (Map.obj_type[yy - 1][xx - 1] == Map.obj_capital && place_protect_level[num_of_places] == -1) {
                                    place_protect_level[num_of_places] = 0;
                                }
                                else if (Map.obj_type[yy - 1][xx - 1] == Map.obj_unit &&
                                    place_protect_level[num_of_places] < Unit.level[Map.obj_number[yy - 1][xx - 1]]) {
                                    place_protect_level[num_of_places] = Unit.level[Map.obj_number[yy - 1][xx - 1]];
                                }
                                else if (Map.obj_type[yy - 1][xx - 1] == Map.obj_tower &&
                                    place_protect_level[num_of_places] < Tower.level[Map.obj_number[yy - 1][xx - 1]]) {
                                    place_protect_level[num_of_places] = Tower.level[Map.obj_number[yy - 1][xx - 1]];
                                }

                            }
                            if (yy > 0 && yy % 2 == 1 && xx < Map.race[0].length - 1 && Map.race[yy - 1][xx + 1] == Map.race[yy][xx]) {
                                if (Map.obj_type[yy - 1][xx + 1] == Map.obj_capital && place_protect_level[num_of_places] == -1) {
                                    place_protect_level[num_of_places] = 0;
                                }
                                else if (Map.obj_type[yy - 1][xx + 1] == Map.obj_unit &&
                                    place_protect_level[num_of_places] < Unit.level[Map.obj_number[yy - 1][xx + 1]]) {
                                    place_protect_level[num_of_places] = Unit.level[Map.obj_number[yy - 1][xx + 1]];
                                }
                                else if (Map.obj_type[yy - 1][xx + 1] == Map.obj_tower &&
                                    place_protect_level[num_of_places] < Tower.level[Map.obj_number[yy - 1][xx + 1]]) {
                                    place_protect_level[num_of_places] = Tower.level[Map.obj_number[yy - 1][xx + 1]];
                                }
                            }
                            if (yy < Map.race.length - 1 && yy % 2 == 0 && xx > 0 &&
                                Map.race[yy + 1][xx - 1] == Map.race[yy][xx]) {
                                if (Map.obj_type[yy + 1][xx - 1] == Map.obj_capital && place_protect_level[num_of_places] == -1) {
                                    place_protect_level[num_of_places] = 0;
                                }
                                else if (Map.obj_type[yy + 1][xx - 1] == Map.obj_unit &&
                                    place_protect_level[num_of_places] < Unit.level[Map.obj_number[yy + 1][xx - 1]]) {
                                    place_protect_level[num_of_places] = Unit.level[Map.obj_number[yy + 1][xx - 1]];
                                }
                                else if (Map.obj_type[yy + 1][xx - 1] == Map.obj_tower &&
                                    place_protect_level[num_of_places] < Tower.level[Map.obj_number[yy + 1][xx - 1]]) {
                                    place_protect_level[num_of_places] = Tower.level[Map.obj_number[yy + 1][xx - 1]];
                                }
                            }
                            if (yy < Map.race.length - 1 && yy % 2 == 1 && xx < Map.race[0].length - 1 &&
                                Map.race[yy + 1][xx + 1] == Map.race[yy][xx]) {
                                if (Map.obj_type[yy + 1][xx + 1] == Map.obj_capital && place_protect_level[num_of_places] == -1) {
                                    place_protect_level[num_of_places] = 0;
                                }
                                else if (Map.obj_type[yy + 1][xx + 1] == Map.obj_unit &&
                                    place_protect_level[num_of_places] < Unit.level[Map.obj_number[yy + 1][xx + 1]]) {
                                    place_protect_level[num_of_places] = Unit.level[Map.obj_number[yy + 1][xx + 1]];
                                }
                                else if (Map.obj_type[yy + 1][xx + 1] == Map.obj_tower &&
                                    place_protect_level[num_of_places] < Tower.level[Map.obj_number[yy + 1][xx + 1]]) {
                                    place_protect_level[num_of_places] = Tower.level[Map.obj_number[yy + 1][xx + 1]];
                                }
                            }

                            // No bound check stops this counter at the capacity of 100.
                            num_of_places++;
                        }
                    }
                }
                for (int h = 0; h < num_of_places; h++) {
                  System.out.println("xx = " + place_x[h] + " yy = " + place_y[h] + " lev = " + place_protect_level[h]);
                }
                num_of_units = 0;
                // Only active units can be selected by key5, so inactive ones are never counted as
                // attackers.
                for (int h = 0; h < num_of_hexes[i]; h++) {
                    if (Map.obj_type[territory_y[i][h]][territory_x[i][h]] == Map.obj_unit && Unit.is_active[Map.obj_number[territory_y[i][h]][territory_x[i][h]]] == true) {
                        unit_nums[num_of_units] = Map.obj_number[territory_y[i][h]][territory_x[i][h]];
                        num_of_units++;
                    }
                }
                int[] place_lev_0_x = new int[num_of_places];
                int[] place_lev_0_y = new int[num_of_places];
                int num_of_places_lev0 = 0;
                int[] place_lev_1_x = new int[num_of_places];
                int[] place_lev_1_y = new int[num_of_places];
                int num_of_places_lev1 = 0;
                int[] place_lev_2_x = new int[num_of_places];
                int[] place_lev_2_y = new int[num_of_places];
                int num_of_places_lev2 = 0;
                int[] place_lev_3_x = new int[num_of_places];
                int[] place_lev_3_y = new int[num_of_places];
                int num_of_places_lev3 = 0;
                int[] place_free_x = new int[num_of_places];
                int[] place_free_y = new int[num_of_places];
                int num_of_places_free = 0;
                int[] place_gold_x = new int[num_of_places];
                int[] place_gold_y = new int[num_of_places];
                int num_of_places_gold = 0;

                // Each unit-level bucket holds up to 50 indices.
                int[] unit_lev0_nums = new int[50];
                int num_of_units_lev0 = 0;
                int[] unit_lev1_nums = new int[50];
                int num_of_units_lev1 = 0;
                int[] unit_lev2_nums = new int[50];
                int num_of_units_lev2 = 0;
                int[] unit_lev3_nums = new int[50];
                int num_of_units_lev3 = 0;
                boolean[] check = new boolean[num_of_places];
                for (int c = 0; c < num_of_places; c++) {
                    check[c] = false;
                }
        ///SORTING STARTS HERE
                for (int nn = 0; nn < num_of_places; nn++) {
                    // Random draw without replacement. The walk lands on the (num+1)-th still
                    // unchecked slot. Example: with check = [T,F,F,T,F] and num = 1, n steps past
                    // 0 to 2, then to 3, and n-- gives 2, the second free slot. Repeating this for
                    // each nn shuffles the targets into their buckets in random order.
                    int num = Gold.rand(num_of_places - nn);
                    int n = 0;
                    for (int g = 0; g <= num; g++) {
                        while (check[n] == true) {
                            n++;
                        }
                        n++;
                    }
                    n--;

                    check[n] = true;
                    // Targets are grouped by protection level. Levels above 3 match no case and
                    // are never attacked.
                    switch (place_protect_level[n]) {
                        case -1:
                            place_free_x[num_of_places_free] = place_x[n];
                            place_free_y[num_of_places_free] = place_y[n];
                            num_of_places_free++;
                            break;
                        case 0:
                            place_lev_0_x[num_of_places_lev0] = place_x[n];
                            place_lev_0_y[num_of_places_lev0] = place_y[n];
                            num_of_places_lev0++;
                            break;
                        case 1:
                            place_lev_1_x[num_of_places_lev1] = place_x[n];
                            place_lev_1_y[num_of_places_lev1] = place_y[n];
                            num_of_places_lev1++;
                            break;
                        case 2:
                            place_lev_2_x[num_of_places_lev2] = place_x[n];
                            place_lev_2_y[num_of_places_lev2] = place_y[n];
                            num_of_places_lev2++;
                            break;
                        case 3:
                            place_lev_3_x[num_of_places_lev3] = place_x[n];
                            place_lev_3_y[num_of_places_lev3] = place_y[n];
                            num_of_places_lev3++;
                            break;
                        default:
                            break;
                    }
                    // Gold hexes go into the gold list in addition to their level bucket, so they
                    // can be attacked twice over; the gold loop handles them first.
                    if (Map.obj_type[place_y[n]][place_x[n]] == Map.obj_gold)
                    {
                        place_gold_x[num_of_places_gold] = place_x[n];
                        place_gold_y[num_of_places_gold] = place_y[n];
                        num_of_places_gold++;
                    }
                }

                // Units are grouped by level so that each attack loop can pick the weakest unit
                // able to win.
                for (int n = 0; n < num_of_units; n++) {
                    switch (Unit.level[unit_nums[n]]) {
                        case 0:
                            unit_lev0_nums[num_of_units_lev0] = unit_nums[n];
                            num_of_units_lev0++;
                            break;
                        case 1:
                            unit_lev1_nums[num_of_units_lev1] = unit_nums[n];
                            num_of_units_lev1++;
                            break;
                        case 2:
                            unit_lev2_nums[num_of_units_lev2] = unit_nums[n];
                            num_of_units_lev2++;
                            break;
                        case 3:
                            unit_lev3_nums[num_of_units_lev3] = unit_nums[n];
                            num_of_units_lev3++;
                            break;
                        default:
                            break;
                    }
                }

        //TOWER SELLING
                int num_of_my_free_places = 0;
                boolean tower_exists = false;
                int tower_number = -1;
                // Counts empty own hexes, where new units could be bought, and finds the
                // lowest-level tower in this territory.
                for (int j = 0; j < num_of_hexes[i]; j++) {
                    if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_none) {
                        num_of_my_free_places++;
                    }
                    else if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_tower) {
                        tower_exists = true;
                        if (tower_number == -1) {
                            tower_number = Map.obj_number[territory_y[i][j]][territory_x[i][j]];
                        }
                        else if (Tower.level[tower_number] > Tower.level[Map.obj_number[territory_y[i][j]][territory_x[i][j]]]) {
                            tower_number = Map.obj_number[territory_y[i][j]][territory_x[i][j]];
                        }
                    }
                }
                // Lowest protection level among all targets, where -1 means an unprotected target
                // exists; it stays 3 when only level-3 targets remain.
                int min_place_lev = 3;
                if (num_of_places_free > 0) {
                    min_place_lev = -1;
                }
                else if (num_of_places_lev0 > 0) {
                    min_place_lev = 0;
                }
                else if (num_of_places_lev1 > 0) {
                    min_place_lev = 1;
                }
                else if (num_of_places_lev2 > 0) {
                    min_place_lev = 2;
                }
                // Dismisses the weakest tower when a beatable target of level 2 or lower exists,
                // no empty hex is left to buy on, and the balance passes all three thresholds.
                if (min_place_lev <= 2 && num_of_my_free_places == 0 && tower_exists == true &&
                    money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX - expense[i] >=
                    Data.MONEY_UNIT_UPGRADE && money[i] >= Data.MONEY_UNIT_UPGRADE - Data.MONEY_TOWER_UPGRADE * (Tower.level[tower_number] + 1) / 2 &&
                    money[i] > Data.MONEY_UNIT_UPGRADE * (min_place_lev + 1)) {
                    Tower.dismiss(tower_number);
                }
        //GOLD
                while (num_of_places_gold > 0) {
                    // Priority for each gold hex: a level-0 unit, then buying a new one, then
                    // level 1, 2 and 3 units. Every move is two key5 calls: the first selects the
                    // unit at its hex and the second targets the gold hex.
                    if (num_of_units_lev0 > 0) {
                        Map.activeHexX = Unit.X[unit_lev0_nums[num_of_units_lev0 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev0_nums[num_of_units_lev0 - 1]];
                        key5();
                        Map.activeHexX = place_gold_x[num_of_places_gold - 1];
                        Map.activeHexY = place_gold_y[num_of_places_gold - 1];
                        key5();
                        num_of_units_lev0 -= 1;
                        num_of_places_gold -= 1;
                    }
                    else if (money[i] >= Data.MONEY_UNIT_UPGRADE) {
                        // The new unit goes on the first empty hex. Its index is read back from
                        // Map.obj_number at that hex so the move below can find its coordinates.
                        boolean done = false;
                        for (int j = 0; j < num_of_hexes[i]; j++) {
                            if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_none) {
                                Map.activeHexX = territory_x[i][j];
                                Map.activeHexY = territory_y[i][j];
                                Unit.buy();
                                System.out.println("num_of_units_lev0 = " + num_of_units_lev0);
                                System.out.println("Map.obj_number[Map.activeHexY][Map.activeHexX] = " + Map.obj_number[Map.activeHexY][Map.activeHexX]);
                                unit_lev0_nums[num_of_units_lev0] =
                                    Map.obj_number[Map.activeHexY][Map.activeHexX];
                                System.out.println(num_of_units_lev0);
                                num_of_units_lev0++;
                                Map.activeHexX = Unit.X[unit_lev0_nums[num_of_units_lev0 - 1]];
                                Map.activeHexY = Unit.Y[unit_lev0_nums[num_of_units_lev0 - 1]];
                                key5();
                                Map.activeHexX = place_gold_x[num_of_places_gold - 1];
                                Map.activeHexY = place_gold_y[num_of_places_gold - 1];
                                key5();
                                // This decrement cancels the push above, so the unit just bought
                                // is not counted as available for later targets.
                                num_of_units_lev0 -= 1;
                                num_of_places_gold -= 1;
                                done = true;
                                break;
                            }
                        }
                        // No empty hex to buy on, so the gold loop gives up for this territory.
                        if (!done) {
                            break;
                        }
                    }
                    else if (num_of_units_lev1 > 0) {
                        Map.activeHexX = Unit.X[unit_lev1_nums[num_of_units_lev1 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev1_nums[num_of_units_lev1 - 1]];
                        key5();
                        Map.activeHexX = place_gold_x[num_of_places_gold - 1];
                        Map.activeHexY = place_gold_y[num_of_places_gold - 1];
                        key5();
                        num_of_units_lev1 -= 1;
                        num_of_places_gold -= 1;
                    }
                    else if (num_of_units_lev2 > 0) {
                        Map.activeHexX = Unit.X[unit_lev2_nums[num_of_units_lev2 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev2_nums[num_of_units_lev2 - 1]];
                        key5();
                        Map.activeHexX = place_gold_x[num_of_places_gold - 1];
                        Map.activeHexY = place_gold_y[num_of_places_gold - 1];
                        key5();
                        num_of_units_lev2 -= 1;
                        num_of_places_gold -= 1;
                    }
                    else if (num_of_units_lev3 > 0) {
                        Map.activeHexX = Unit.X[unit_lev3_nums[num_of_units_lev3 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev3_nums[num_of_units_lev3 - 1]];
                        key5();
                        Map.activeHexX = place_gold_x[num_of_places_gold - 1];
                        Map.activeHexY = place_gold_y[num_of_places_gold - 1];
                        key5();
                        num_of_units_lev3 -= 1;
                        num_of_places_gold -= 1;
                    }
                    else {
                        break;
                    }
                    // recountBalance keeps incoming and expense current for the next affordability
                    // check. After a capture i, the cached coordinates and unit indices may no
                    // longer be valid.
                    recountBalance();
                    // A capture renumbers territories and can invalidate everything cached above,
                    // so the whole method restarts from the top.
                    if (num_of_territories != before_territories || size != before) {
                        autoFight();
                        return;
                    }
                }

        //trees

                for (int t = 0; t < num_of_hexes[i]; t++) {
                    // Clears trees on this territory's hexes, except the kind the race counts as
                    // its own, by moving a unit onto them through key5, whose own-hex branch
                    // destroys the tree. Affordable purchases are placed directly on the tree hex
                    // instead.
                    if (Map.obj_type[territory_y[i][t]][territory_x[i][t]] == Map.obj_tree &&
                        !((race == 2) && (Tree.kind[Map.obj_number[territory_y[i][t]][territory_x[i][t]]] ==
                        Tree.TREE)) && !((race == 1) && (Tree.kind[Map.obj_number[territory_y[i][t]][territory_x[i][t]]] ==
                        Tree.GOBLIN))) {
                        if (num_of_units_lev0 > 0) {
                            Map.activeHexX = Unit.X[unit_lev0_nums[num_of_units_lev0 - 1]];
                            Map.activeHexY = Unit.Y[unit_lev0_nums[num_of_units_lev0 - 1]];
                            key5();
                            Map.activeHexX = territory_x[i][t];
                            Map.activeHexY = territory_y[i][t];
                            key5();
                            num_of_units_lev0 -= 1;
                        }
                        else if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX -
                                 expense[i] >= Data.MONEY_UNIT_UPGRADE &&
                                 money[i] >= Data.MONEY_UNIT_UPGRADE) {
                            Map.activeHexX = territory_x[i][t];
                            Map.activeHexY = territory_y[i][t];
                            Unit.buy();
                        }
                        else if (num_of_units_lev1 > 0) {
                            Map.activeHexX = Unit.X[unit_lev1_nums[num_of_units_lev1 - 1]];
                            Map.activeHexY = Unit.Y[unit_lev1_nums[num_of_units_lev1 - 1]];
                            key5();
                            Map.activeHexX = territory_x[i][t];
                            Map.activeHexY = territory_y[i][t];
                            key5();
                            num_of_units_lev1 -= 1;
                        }
                        else if (num_of_units_lev2 > 0) {
                            Map.activeHexX = Unit.X[unit_lev2_nums[num_of_units_lev2 - 1]];
                            Map.activeHexY = Unit.Y[unit_lev2_nums[num_of_units_lev2 - 1]];
                            key5();
                            Map.activeHexX = territory_x[i][t];
                            Map.activeHexY = territory_y[i][t];
                            key5();
                            num_of_units_lev2 -= 1;
                        }
                        else if (num_of_units_lev3 > 0) {
                            Map.activeHexX = Unit.X[unit_lev3_nums[num_of_units_lev3 - 1]];
                            Map.activeHexY = Unit.Y[unit_lev3_nums[num_of_units_lev3 - 1]];
                            key5();
                            Map.activeHexX = territory_x[i][t];
                            Map.activeHexY = territory_y[i][t];
                            key5();
                            num_of_units_lev3 -= 1;
                        }
                    }
                }

        //WARRIORS
                while (num_of_places_lev2 > 0) {
                    if (num_of_units_lev3 > 0) {
                        Map.activeHexX = Unit.X[unit_lev3_nums[num_of_units_lev3 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev3_nums[num_of_units_lev3 - 1]];
                        key5();
                        Map.activeHexX = place_lev_2_x[num_of_places_lev2 - 1];
                        Map.activeHexY = place_lev_2_y[num_of_places_lev2 - 1];
                        key5();
                        num_of_units_lev3 -= 1;
                        num_of_places_lev2 -= 1;
                    }
                    else if (num_of_units_lev2 > 0) {
                        // The budget test adds one hex of income, adjusts for the change in upkeep
                        // between the unit's level and level 3, and requires one
                        // MONEY_UNIT_UPGRADE per upgrade step: one here, two for a level-1 unit
                        // and three for a level-0 unit.
                        if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX - expense[i]
                                + Data.MONEY_UNIT_TURN[2] - Data.MONEY_UNIT_TURN[3] <=
                                Data.MONEY_UNIT_UPGRADE  || money[i] < Data.MONEY_UNIT_UPGRADE) {
                            break;
                        }
                        // The upgrade happens before selection, so the unit that key5 moves
                        // already has level 3.
                        Unit.upgrade(unit_lev2_nums[num_of_units_lev2 - 1]);
                        Map.activeHexX = Unit.X[unit_lev2_nums[num_of_units_lev2 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev2_nums[num_of_units_lev2 - 1]];
                        key5();
                        Map.activeHexX = place_lev_2_x[num_of_places_lev2 - 1];
                        Map.activeHexY = place_lev_2_y[num_of_places_lev2 - 1];
                        key5();
                        num_of_units_lev2 -= 1;
                        num_of_places_lev2 -=1;
                    }
                    else if (num_of_units_lev1 > 0) {
                        if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX - expense[i]
                                 + Data.MONEY_UNIT_TURN[1] - Data.MONEY_UNIT_TURN[3] <=
                                2*Data.MONEY_UNIT_UPGRADE ||  money[i] < 2*Data.MONEY_UNIT_UPGRADE){
                            break;
                        }
                        Unit.upgrade(unit_lev1_nums[num_of_units_lev1 - 1]);
                        Unit.upgrade(unit_lev1_nums[num_of_units_lev1 - 1]);
                        Map.activeHexX = Unit.X[unit_lev1_nums[num_of_units_lev1 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev1_nums[num_of_units_lev1 - 1]];
                        key5();
                        Map.activeHexX = place_lev_2_x[num_of_places_lev2 - 1];
                        Map.activeHexY = place_lev_2_y[num_of_places_lev2 - 1];
                        key5();
                        num_of_units_lev1 -= 1;
                        num_of_places_lev2 -= 1;
                    }
                    else if (num_of_units_lev0 > 0) {
                        if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX - expense[i]
                                  + Data.MONEY_UNIT_TURN[0] - Data.MONEY_UNIT_TURN[3] <=
                                3*Data.MONEY_UNIT_UPGRADE || money[i] < 3*Data.MONEY_UNIT_UPGRADE) {
                            break;
                        }
                        Unit.upgrade(unit_lev0_nums[num_of_units_lev0 - 1]);
                        Unit.upgrade(unit_lev0_nums[num_of_units_lev0 - 1]);
                        Unit.upgrade(unit_lev0_nums[num_of_units_lev0 - 1]);
                        Map.activeHexX = Unit.X[unit_lev0_nums[num_of_units_lev0 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev0_nums[num_of_units_lev0 - 1]];
                        key5();
                        Map.activeHexX = place_lev_2_x[num_of_places_lev2 - 1];
                        Map.activeHexY = place_lev_2_y[num_of_places_lev2 - 1];
                        key5();
                        num_of_units_lev0 -= 1;
                        num_of_places_lev2 -= 1;
                    }
                    else {             // no units left: buy a new one
                        if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX -
                             expense[i] - Data.MONEY_UNIT_TURN[3] <= 4 * Data.MONEY_UNIT_UPGRADE ||
                             money[i] < 4 * Data.MONEY_UNIT_UPGRADE) {
                            break;
                        }
                        boolean done = false;
                        for (int j = 0; j < num_of_hexes[i]; j++) {
                            if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_none) {
                                Map.activeHexX = territory_x[i][j];
                                Map.activeHexY = territory_y[i][j];
                                Unit.buy();
                                // Unit.buy appends the new unit at Unit.number - 1.
                                // The first key5 selects it, since the active hex is still the
                                // purchase hex.
                                Unit.upgrade(Unit.number - 1);
                                Unit.upgrade(Unit.number - 1);
                                Unit.upgrade(Unit.number - 1);
                                key5();
                                Map.activeHexX = place_lev_2_x[num_of_places_lev2 - 1];
                                Map.activeHexY = place_lev_2_y[num_of_places_lev2 - 1];
                                key5();
                                num_of_places_lev2 -= 1;
                                done = true;
                                break;
                            }
                        }
                        if (!done) {
                            break;
                        }
                    }
                    // Recounted after every attempt so the next budget test sees current income
                    // and upkeep.
                    recountBalance();
                    if (num_of_territories != before_territories || size != before) {
                        autoFight();
                        return;
                    }
                }


                // Level-1 targets: level 2 and 3 units attack directly, a level-1 unit is upgraded
                // once, a level-0 unit twice, and a bought unit is upgraded twice.
                while (num_of_places_lev1 > 0) {
                    if (num_of_units_lev3 > 0) {
                        Map.activeHexX = Unit.X[unit_lev3_nums[num_of_units_lev3 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev3_nums[num_of_units_lev3 - 1]];
                        key5();
                        Map.activeHexX = place_lev_1_x[num_of_places_lev1 - 1];
                        Map.activeHexY = place_lev_1_y[num_of_places_lev1 - 1];
                        key5();
                        num_of_units_lev3 -= 1;
                        num_of_places_lev1 -= 1;
                    }
                    else if (num_of_units_lev2 > 0) {
                        Map.activeHexX = Unit.X[unit_lev2_nums[num_of_units_lev2 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev2_nums[num_of_units_lev2 - 1]];
                        key5();
                        Map.activeHexX = place_lev_1_x[num_of_places_lev1 - 1];
                        Map.activeHexY = place_lev_1_y[num_of_places_lev1 - 1];
                        key5();
                        num_of_units_lev2 -= 1;
                        num_of_places_lev1 -= 1;
                    }
                    else if (num_of_units_lev1 > 0) {
                        // The upkeep difference runs from the current level to level 2, and one
                        // MONEY_UNIT_UPGRADE is needed per upgrade step.
                        if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX -
                            expense[i] + Data.MONEY_UNIT_TURN[1] - Data.MONEY_UNIT_TURN[2] <=
                            Data.MONEY_UNIT_UPGRADE  || money[i] < Data.MONEY_UNIT_UPGRADE) {
                            break;
                        }
                        Unit.upgrade(unit_lev1_nums[num_of_units_lev1 - 1]);
                        Map.activeHexX = Unit.X[unit_lev1_nums[num_of_units_lev1 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev1_nums[num_of_units_lev1 - 1]];
                        key5();
                        Map.activeHexX = place_lev_1_x[num_of_places_lev1 - 1];
                        Map.activeHexY = place_lev_1_y[num_of_places_lev1 - 1];
                        key5();
                        num_of_units_lev1 -= 1;
                        num_of_places_lev1 -=1;
                    }
                    else if (num_of_units_lev0 > 0) {
                        if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX -
                                expense[i] + Data.MONEY_UNIT_TURN[0] - Data.MONEY_UNIT_TURN[2] <=
                                2 * Data.MONEY_UNIT_UPGRADE || money[i] < 2* Data.MONEY_UNIT_UPGRADE) {
                            break;
                        }
                        Unit.upgrade(unit_lev0_nums[num_of_units_lev0 - 1]);
                        Unit.upgrade(unit_lev0_nums[num_of_units_lev0 - 1]);
                        Map.activeHexX = Unit.X[unit_lev0_nums[num_of_units_lev0 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev0_nums[num_of_units_lev0 - 1]];
                        key5();
                        Map.activeHexX = place_lev_1_x[num_of_places_lev1 - 1];
                        Map.activeHexY = place_lev_1_y[num_of_places_lev1 - 1];
                        key5();
                        num_of_units_lev0 -= 1;
                        num_of_places_lev1 -= 1;
                    }
                    else {             // no units left: buy a new one
                        if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX -
                             expense[i] - Data.MONEY_UNIT_TURN[2] <=
                                3 * Data.MONEY_UNIT_UPGRADE || money[i] < 3 * Data.MONEY_UNIT_UPGRADE) {
                            break;
                        }
                        boolean done = false;
                        for (int j = 0; j < num_of_hexes[i]; j++) {
                            if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_none) {
                                Map.activeHexX = territory_x[i][j];
                                Map.activeHexY = territory_y[i][j];
                                Unit.buy();
                                Unit.upgrade(Unit.number - 1);
                                Unit.upgrade(Unit.number - 1);
                                key5();
                                Map.activeHexX = place_lev_1_x[num_of_places_lev1 - 1];
                                Map.activeHexY = place_lev_1_y[num_of_places_lev1 - 1];
                                key5();
                                num_of_places_lev1 -= 1;
                                done = true;
                                break;
                            }
                        }
                        if (!done) {
                            break;
                        }
                    }
                    recountBalance();
                    if (num_of_territories != before_territories || size != before) {
                        autoFight();
                        return;
                    }
                }

                // Capital-guarded targets: any unit of level 1 or more wins, because key5 blocks
                // only level-0 attackers next to a capital. A level-0 or newly bought unit is
                // therefore upgraded once first.
                while (num_of_places_lev0 > 0) {
                    if (num_of_units_lev3 > 0) {
                        Map.activeHexX = Unit.X[unit_lev3_nums[num_of_units_lev3 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev3_nums[num_of_units_lev3 - 1]];
                        key5();
                        Map.activeHexX = place_lev_0_x[num_of_places_lev0 - 1];
                        Map.activeHexY = place_lev_0_y[num_of_places_lev0 - 1];
                        key5();
                        num_of_units_lev3 -= 1;
                        num_of_places_lev0 -= 1;
                    }
                    else if (num_of_units_lev2 > 0) {
                        Map.activeHexX = Unit.X[unit_lev2_nums[num_of_units_lev2 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev2_nums[num_of_units_lev2 - 1]];
                        key5();
                        Map.activeHexX = place_lev_0_x[num_of_places_lev0 - 1];
                        Map.activeHexY = place_lev_0_y[num_of_places_lev0 - 1];
                        key5();
                        num_of_units_lev2 -= 1;
                        num_of_places_lev0 -= 1;
                    }
                    else if (num_of_units_lev1 > 0) {
                        Map.activeHexX = Unit.X[unit_lev1_nums[num_of_units_lev1 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev1_nums[num_of_units_lev1 - 1]];
                        key5();
                        Map.activeHexX = place_lev_0_x[num_of_places_lev0 - 1];
                        Map.activeHexY = place_lev_0_y[num_of_places_lev0 - 1];
                        key5();
                        num_of_units_lev1 -= 1;
                        num_of_places_lev0 -= 1;
                    }
                    else if (num_of_units_lev0 > 0) {
                        if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX - expense[i]
                                + Data.MONEY_UNIT_TURN[0] - Data.MONEY_UNIT_TURN[1] <= Data.MONEY_UNIT_UPGRADE
                                || money[i] < Data.MONEY_UNIT_UPGRADE) {
                            break;
                        }
                        Unit.upgrade(unit_lev0_nums[num_of_units_lev0 - 1]);
                        Map.activeHexX = Unit.X[unit_lev0_nums[num_of_units_lev0 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev0_nums[num_of_units_lev0 - 1]];
                        key5();
                        Map.activeHexX = place_lev_0_x[num_of_places_lev0 - 1];
                        Map.activeHexY = place_lev_0_y[num_of_places_lev0 - 1];
                        key5();
                        num_of_units_lev0 -= 1;
                        num_of_places_lev0 -= 1;
                    }
                    else {             // no units left: buy a new one
                        if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX - expense[i]
                        - Data.MONEY_UNIT_TURN[1] <= 2 * Data.MONEY_UNIT_UPGRADE
                        || money[i] < 2 * Data.MONEY_UNIT_UPGRADE) {
                            break;
                        }
                        boolean done = false;
                        for (int j = 0; j < num_of_hexes[i]; j++) {
                            if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_none) {
                                Map.activeHexX = territory_x[i][j];
                                Map.activeHexY = territory_y[i][j];
                                Unit.buy();
                                Unit.upgrade(Unit.number - 1);
                                key5();
                                Map.activeHexX = place_lev_0_x[num_of_places_lev0 - 1];
                                Map.activeHexY = place_lev_0_y[num_of_places_lev0 - 1];
                                key5();
                                num_of_places_lev0 -= 1;
                                done = true;
                                break;
                            }
                        }
                        if (!done) {
                            break;
                        }
                    }
                    recountBalance();
                    if (num_of_territories != before_territories || size != before) {
                        autoFight();
                        return;
                    }
                }

                // Unprotected targets accept a unit of any level, strongest first; when none is
                // left a plain level-0 unit is bought.
                while (num_of_places_free > 0) {
                    if (num_of_units_lev3 > 0) {
                        Map.activeHexX = Unit.X[unit_lev3_nums[num_of_units_lev3 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev3_nums[num_of_units_lev3 - 1]];
                        key5();
                        Map.activeHexX = place_free_x[num_of_places_free - 1];
                        Map.activeHexY = place_free_y[num_of_places_free - 1];
                        key5();
                        num_of_units_lev3 -= 1;
                        num_of_places_free -= 1;
                    }
                    else if (num_of_units_lev2 > 0) {
                        Map.activeHexX = Unit.X[unit_lev2_nums[num_of_units_lev2 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev2_nums[num_of_units_lev2 - 1]];
                        key5();
                        Map.activeHexX = place_free_x[num_of_places_free - 1];
                        Map.activeHexY = place_free_y[num_of_places_free - 1];
                        key5();
                        num_of_units_lev2 -= 1;
                        num_of_places_free -= 1;
                    }
                    else if (num_of_units_lev1 > 0) {
                        Map.activeHexX = Unit.X[unit_lev1_nums[num_of_units_lev1 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev1_nums[num_of_units_lev1 - 1]];
                        key5();
                        Map.activeHexX = place_free_x[num_of_places_free - 1];
                        Map.activeHexY = place_free_y[num_of_places_free - 1];
                        key5();
                        num_of_units_lev1 -= 1;
                        num_of_places_free -= 1;
                    }
                    else if (num_of_units_lev0 > 0) {
                        Map.activeHexX = Unit.X[unit_lev0_nums[num_of_units_lev0 - 1]];
                        Map.activeHexY = Unit.Y[unit_lev0_nums[num_of_units_lev0 - 1]];
                        key5();
                        Map.activeHexX = place_free_x[num_of_places_free - 1];
                        Map.activeHexY = place_free_y[num_of_places_free - 1];
                        key5();
                        num_of_units_lev0 -= 1;
                        num_of_places_free -= 1;
                    }
                    else {             // no units left: buy a new one
                        // A new level-0 unit must fit the budget after its own upkeep,
                        // MONEY_UNIT_TURN[0].
                        if ( money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX - expense[i]
                        - Data.MONEY_UNIT_TURN[0] <= Data.MONEY_UNIT_UPGRADE ||
                        money[i] < Data.MONEY_UNIT_UPGRADE) {
                            break;
                        }
                        boolean done = false;
                        for (int j = 0; j < num_of_hexes[i]; j++) {
                            if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_none) {
                                Map.activeHexX = territory_x[i][j];
                                Map.activeHexY = territory_y[i][j];
                                Unit.buy();
                                key5();
                                Map.activeHexX = place_free_x[num_of_places_free - 1];
                                Map.activeHexY = place_free_y[num_of_places_free - 1];
                                key5();
                                num_of_units_lev0 -= 1;
                                num_of_places_free -= 1;
                                done = true;
                                break;
                            }
                        }
                        if (!done) {
                            break;
                        }
                    }
                    recountBalance();
                    if (num_of_territories != before_territories || size != before) {
                        autoFight();
                        return;
                    }
                }

                int after = 0;
                for (int t = 0; t < num_of_territories; t++) {
                    after += num_of_hexes[t];
                }
                // When nothing has been captured, units are spent clearing the race's own tree
                // kind (race 2's TREE, race 1's GOBLIN), the same order of choice as the earlier
                // tree pass.
                if (before == after) {
                    for (int t = 0; t < num_of_hexes[i]; t++) {
                        if (Map.obj_type[territory_y[i][t]][territory_x[i][t]] == Map.obj_tree &&
                            (race == 2 && Tree.kind[Map.obj_number[territory_y[i][t]][territory_x[i][t]]]
                            == Tree.TREE || race == 1 && Tree.kind[Map.obj_number[territory_y[i][t]][territory_x[i][t]]]
                            == Tree.GOBLIN)) {
                            if (num_of_units_lev0 > 0) {
                                Map.activeHexX = Unit.X[unit_lev0_nums[num_of_units_lev0 - 1]];
                                Map.activeHexY = Unit.Y[unit_lev0_nums[num_of_units_lev0 - 1]];
                                key5();
                                Map.activeHexX = territory_x[i][t];
                                Map.activeHexY = territory_y[i][t];
                                key5();
                                num_of_units_lev0 -= 1;
                            }
                            else if (money[i] + incoming[i] + Data.MONEY_INCOME_FROM_HEX -
                                     expense[i] >= Data.MONEY_UNIT_UPGRADE &&
                                     money[i] >= Data.MONEY_UNIT_UPGRADE) {
                                Map.activeHexX = territory_x[i][t];
                                Map.activeHexY = territory_y[i][t];
                                Unit.buy();
                            }
                            else if (num_of_units_lev1 > 0) {
                                Map.activeHexX = Unit.X[unit_lev1_nums[num_of_units_lev1 - 1]];
                                Map.activeHexY = Unit.Y[unit_lev1_nums[num_of_units_lev1 - 1]];
                                key5();
                                Map.activeHexX = territory_x[i][t];
                                Map.activeHexY = territory_y[i][t];
                                key5();
                                num_of_units_lev1 -= 1;
                            }
                            else if (num_of_units_lev2 > 0) {
                                Map.activeHexX = Unit.X[unit_lev2_nums[num_of_units_lev2 - 1]];
                                Map.activeHexY = Unit.Y[unit_lev2_nums[num_of_units_lev2 - 1]];
                                key5();
                                Map.activeHexX = territory_x[i][t];
                                Map.activeHexY = territory_y[i][t];
                                key5();
                                num_of_units_lev2 -= 1;
                            }
                            else if (num_of_units_lev3 > 0) {
                                Map.activeHexX = Unit.X[unit_lev3_nums[num_of_units_lev3 - 1]];
                                Map.activeHexY = Unit.Y[unit_lev3_nums[num_of_units_lev3 - 1]];
                                key5();
                                Map.activeHexX = territory_x[i][t];
                                Map.activeHexY = territory_y[i][t];
                                key5();
                                num_of_units_lev3 -= 1;
                            }
                        }
                    }
                }
            }
        }
        int after = 0;
        for (int i = 0; i < num_of_territories; i++) {
            after += num_of_hexes[i];
        }
        // Any capture in this pass triggers another full pass; towers are built and upgraded only
        // after a pass that captures nothing, which is also what ends the recursion.
        if (before < after) {
            autoFight();
        }
        else {
            System.out.println("HERE");
            autoBuildTowers();
            System.out.println("And HERE");
            autoUpgradeTowers();
        }
    }

    public void autoUpgradeTowers() {
        System.out.println("inside");
        for (int i = 0; i < num_of_territories; i++) {
            int num_of_towers = 0;
            // A tower is only a candidate for upgrade if its level is below 2. If none qualifies,
            // min_tower_lev stays 2 and the territory upgrades nothing.
            int min_tower_lev = 2;
            int min_lev_tower_num = 0;
            for (int j = 0; j < num_of_hexes[i]; j++) {
                if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_tower) {
                    num_of_towers++;
                    if (Tower.level[Map.obj_number[territory_y[i][j]][territory_x[i][j]]] < min_tower_lev) {
                        min_tower_lev = Tower.level[Map.obj_number[territory_y[i][j]][territory_x[i][j]]];
                        min_lev_tower_num = Map.obj_number[territory_y[i][j]][territory_x[i][j]];
                    }
                }
            }
            // A territory of more than 4 hexes with fewer than 3 towers ends the whole method, so
            // territories after it get no upgrade on this call.
            if (num_of_towers < 3 && num_of_hexes[i] > 4) {
                System.out.println("RETURN");
                return;
            }
            // At most one tower per territory is upgraded per call, and only if net income exceeds
            // MONEY_TOWER_UPGRADE and the balance alone covers it.
            if (min_tower_lev < 2 && money[i] + incoming[i] - expense[i] > Data.MONEY_TOWER_UPGRADE && money[i] >= Data.MONEY_TOWER_UPGRADE) {
                System.out.println("upgrade");
                Tower.upgrade(min_lev_tower_num);
            }
        }
    }

    public void autoBuildTowers() {
        for (int i = 0; i < num_of_territories; i++) {
            // The same budget test as for upgrades; at most one tower is bought per territory, on
            // the first empty hex in the territory's list.
            if (money[i] + incoming[i] - expense[i] > Data.MONEY_TOWER_UPGRADE && money[i] >= Data.MONEY_TOWER_UPGRADE) {
                for (int j = 0; j < num_of_hexes[i]; j++) {
                    if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_none) {
                        Map.activeHexX = territory_x[i][j];
                        Map.activeHexY = territory_y[i][j];
                        Tower.buy();
                        break;
                    }
                }
            }
        }
    }

    public void killTrees() {
        int num_of_units = 0;
        int num_of_trees = 0;
        for (int i = 0; i < num_of_territories; i++) {
            // Lists sized to the territory, holding the active units and the trees found on its
            // hexes.
            int[] units = new int[this.num_of_hexes[i]];
            int[] trees = new int[this.num_of_hexes[i]];
            num_of_trees = 0;
            num_of_units = 0;
            for (int j = 0; j < this.num_of_hexes[i]; j++) {
                if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_unit && Unit.is_active[Map.obj_number[territory_y[i][j]][territory_x[i][j]]] == true) {
                    units[num_of_units] = Map.obj_number[territory_y[i][j]][territory_x[i][j]];
                    num_of_units++;
                }
                else if (Map.obj_type[territory_y[i][j]][territory_x[i][j]] == Map.obj_tree) {
                    trees[num_of_trees] = Map.obj_number[territory_y[i][j]][territory_x[i][j]];
                    num_of_trees++;
                }
            }

            if (num_of_trees == 0 || num_of_units == 0) {
                continue;
            }

            // Pairs units with trees, lowest unit level first; each used unit takes the last tree
            // remaining in the list. The move is made by editing the Map and Unit arrays directly,
            // not through key5 or Unit.move.
            for (int lev = 0; lev < 4 && num_of_trees != 0 && num_of_units != 0; lev++) {
                for (int un = 0; un < num_of_units && num_of_trees != 0 && num_of_units != 0; un++) {
                    if (Unit.level[units[un]] == lev) {
                        // The unit's old hex is cleared before its coordinates change, then the
                        // unit is written onto the tree's hex once the tree has been destroyed.
                        Map.obj_type[Unit.Y[units[un]]][Unit.X[units[un]]] = Map.obj_none;
                        Unit.X[units[un]] = Tree.X[trees[num_of_trees - 1]];
                        Unit.Y[units[un]] = Tree.Y[trees[num_of_trees - 1]];
                        Tree.destroy(trees[num_of_trees - 1]);
                        num_of_trees--;
                        Map.obj_type[Unit.Y[units[un]]][Unit.X[units[un]]] = Map.obj_unit;
                        Map.obj_number[Unit.Y[units[un]]][Unit.X[units[un]]] = units[un];
                        // The unit has now spent its move and is dropped from the list by shifting
                        // the rest left.
                        Unit.is_active[units[un]] = false;
                        for (int k = un; k < num_of_units - 1; k++) {
                            units[k] = units[k + 1];
                        }
                        num_of_units--;
                        // un is stepped back so the unit shifted into this slot is examined next.
                        // Example: with [a,b,c] and a used at un = 0, the list becomes [b,c] and b
                        // is checked at un = 0.
                        un--;
                    }
                }
            }
            num_of_trees = 0;
            num_of_units = 0;
            units = null;
            trees = null;
            System.gc();
        }
    }

    /**
     * Two-call move handler driven by Map.activeHexX and Map.activeHexY and by the static
     * selection state Unit.took and Unit.taken: the first call selects one of this race's active
     * units, and the second moves it or attacks with it.
     */
    public void key5() {

        // Selection phase: only an active unit on this race's land can be picked; any other hex
        // leaves nothing selected.
        if (!Unit.took) {
            if (Map.race[Map.activeHexY][Map.activeHexX] != race) {
                return;
            }
            else if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_unit && Unit.is_active[Map.obj_number[Map.activeHexY][Map.activeHexX]] == true) {
                Unit.taken = Map.obj_number[Map.activeHexY][Map.activeHexX];
                // The origin territory is remembered because a selected unit may move only within
                // it or attack hexes that border it.
                Unit.territory_taken_from = Map.territory[Unit.Y[Unit.taken]][Unit.X[Unit.taken]];
                Unit.took = true;
            }
            else {
                return;
            }
        }
        else {
            // Attack phase: the target must touch some hex of the origin territory under the
            // offset-row rule.
            if (Map.race[Map.activeHexY][Map.activeHexX] != race) {
                boolean can = false;
                for (int i = 0; i < num_of_hexes[Unit.territory_taken_from]; i++) {
                    // Same row with a column one to either side, same column with a row one above
                    // or below, or a row one away where the column is one greater for an even
                    // target row and one less for an odd target row. This matches the diagonals
                    // used in addHex.
                    if ((Map.activeHexY == territory_y[Unit.territory_taken_from][i] &&
                        (Map.activeHexX == territory_x[Unit.territory_taken_from][i] + 1 ||
                        Map.activeHexX == territory_x[Unit.territory_taken_from][i] - 1)) ||
                        (Map.activeHexX == territory_x[Unit.territory_taken_from][i] &&
                        (Map.activeHexY == territory_y[Unit.territory_taken_from][i] + 1 ||
                        Map.activeHexY == territory_y[Unit.territory_taken_from][i] - 1)) ||
                        (Map.activeHexY == territory_y[Unit.territory_taken_from][i] - 1 ||
                        Map.activeHexY == territory_y[Unit.territory_taken_from][i] + 1) &&
                        ((Map.activeHexY % 2 == 0 && Map.activeHexX == territory_x[Unit.territory_taken_from][i] + 1) ||
                        (Map.activeHexY % 2 == 1 && Map.activeHexX == territory_x[Unit.territory_taken_from][i] - 1)))  {
                        can = true;
                    }
                }
                if (!can) {
                    return;
                }

                // Seven hexes: the target itself (index 1), its two row neighbours and four
                // diagonals placed by the parity of the target row.
                int near_x[] = new int[7];
                int near_y[] = new int[7];
                for (int i = 0; i < 3; i++) {
                    near_x[i] = Map.activeHexX - 1 + i;
                    near_y[i] = Map.activeHexY;
                }
                if (Map.activeHexY % 2  == 0) {
                    near_x[3] = Map.activeHexX - 1;
                    near_x[4] = Map.activeHexX;
                    near_y[3] = Map.activeHexY - 1;
                    near_y[4] = Map.activeHexY - 1;
                    near_x[5] = Map.activeHexX - 1;
                    near_x[6] = Map.activeHexX;
                    near_y[5] = Map.activeHexY + 1;
                    near_y[6] = Map.activeHexY + 1;
                }
                else {
                    near_x[3] = Map.activeHexX;
                    near_x[4] = Map.activeHexX + 1;
                    near_y[3] = Map.activeHexY - 1;
                    near_y[4] = Map.activeHexY - 1;
                    near_x[5] = Map.activeHexX;
                    near_x[6] = Map.activeHexX + 1;
                    near_y[5] = Map.activeHexY + 1;
                    near_y[6] = Map.activeHexY + 1;
                }
                for (int i = 0; i < 7; i++) {
                    // Only in-bounds hexes of the defender's race count as protection.
                    if (near_x[i] >= 0 && near_x[i] <= Map.race[0].length - 1 &&
                        near_y[i] >= 0 && near_y[i] <= Map.race.length - 1
                        && Map.race[near_y[i]][near_x[i]] == Map.race[Map.activeHexY][Map.activeHexX]) {
                        // A capital blocks only a level-0 attacker, while a tower or unit blocks
                        // any attacker whose level is not above its own. Example: a level-2
                        // attacker is stopped by a level-2 tower but not by a level-1 unit.
                        if (Map.obj_type[near_y[i]][near_x[i]] == Map.obj_capital && Unit.level[Unit.taken] == 0) {
                            System.out.println("capital");
                            return;
                        }
                        if (Map.obj_type[near_y[i]][near_x[i]] == Map.obj_tower && Tower.level[Map.obj_number[near_y[i]][near_x[i]]] >= Unit.level[Unit.taken]) {
                            System.out.println("tower");
                            return;
                        }
                        if (Map.obj_type[near_y[i]][near_x[i]] == Map.obj_unit && Unit.level[Map.obj_number[near_y[i]][near_x[i]]] >= Unit.level[Unit.taken]) {
                            System.out.println("unit");
                            return;
                        }
                    }
                }
                // Whatever stands on the captured hex is destroyed first. Gold pays
                // MONEY_INCOME_FROM_GOLD into the origin territory, both here and in TurnCounter.
                if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_capital) {
                    Capital.destroy(Map.obj_number[Map.activeHexY][Map.activeHexX]);
                }
                if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_tower) {
                    Tower.destroy(Map.obj_number[Map.activeHexY][Map.activeHexX]);
                }
                if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_unit) {
                    Unit.destroy(Map.obj_number[Map.activeHexY][Map.activeHexX]);
                }
                if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_gold) {
                    TurnCounter.addMoney(Players.turns, Unit.territory_taken_from, Data.MONEY_INCOME_FROM_GOLD);
                    money[Unit.territory_taken_from] += Data.MONEY_INCOME_FROM_GOLD;
                    Gold.destroy(Map.obj_number[Map.activeHexY][Map.activeHexX]);
                }
                if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_tree) {
                    Tree.destroy(Map.obj_number[Map.activeHexY][Map.activeHexX]);
                }
                Unit.took = false;
                // Read before Unit.move, so it names the race that held the hex before the attack.
                int enemy_race = Map.race[Map.activeHexY][Map.activeHexX];
                Unit.move(Unit.taken , Map.activeHexX, Map.activeHexY);
                Unit.changeActivity(Unit.taken);
                // Both the attacker and the defender rebuild their territories, and with them
                // their money, because a capture can merge one side's territories and split the
                // other's.
                rebuildTerritories();
                for (int i = 0; i < Players.num_of_players; i++) {
                    if (Players.players[i].race == enemy_race) {
                        Players.players[i].rebuildTerritories();
                        break;
                    }
                }
                TurnCounter.newCombination();
            }
            else {
                // A move within own land must stay inside the origin territory. Capitals and
                // towers block the move.
                if (Map.territory[Map.activeHexY][Map.activeHexX] !=
                   Unit.territory_taken_from) {
                       return;
                }
                if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_capital ||
                    Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_tower) {
                    return;
                }
                // Clicking the selected unit again cancels the selection; clicking any other unit
                // does nothing.
                if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_unit) {
                    if (Map.obj_number[Map.activeHexY][Map.activeHexX] == Unit.taken) {
                        Unit.took = false;
                    }
                    return;
                }
                // Moving onto an own tree destroys it and calls Unit.changeActivity for the mover.
                if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_tree) {
                    Tree.destroy(Map.obj_number[Map.activeHexY][Map.activeHexX]);
                    Unit.changeActivity(Unit.taken);
                }
                Unit.took = false;
                Unit.move(Unit.taken , Map.activeHexX, Map.activeHexY);
                TurnCounter.newCombination();
            }
        }
    }

    public void key0() {
    }
}
