/**
 * Prices, incomes, timings, race names and colours, and the sound flags.
 */
public class Data
{
    /**
     * FontText reads this flag to choose the sound-setting text, so toggling it changes that label
     * on the next draw.
     */
    public static boolean isSoundOn = false;
    public static boolean isVibraOn = false;

    // races 0 humans, 1 orcs, 2 elves, 3 undead, 4 neutral land
    public static final String[] RACENAME = {"humans", "orcs", "elves", "undead", "neutral"};
    /**
     * Indexed by race number like RACENAME, so both arrays must keep the same order and length.
     */
    public static final int[] RACECOLOR = {0x3060C0, 0x3C9A3C, 0xC8A028, 0x8048A8, 0x8C8C8C};

    // price of a unit and of each unit upgrade
    public static final int MONEY_UNIT_UPGRADE = 10;
    // price of a tower and of each tower upgrade
    public static final int MONEY_TOWER_UPGRADE = 15;
    // upkeep per turn of a unit of level 0, 1, 2, 3
    public static final int[] MONEY_UNIT_TURN = {2, 6, 12, 24};
    public static final int MONEY_INCOME_FROM_HEX = 1;
    public static final int MONEY_INCOME_FROM_GOLD = 20;

    // milliseconds per frame: gold, units, goblins and the death animation; towers and capitals
    public static final int TIME_GOLD_ANIM = 200;
    public static final int TIME_BUILDIN_ANIM = 1000;
}
