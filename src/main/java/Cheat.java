/**
 * Watches the last ten key codes entered and triggers a cheat when the end of that history matches
 * a stored sequence. addInt records each key into a sliding buffer, and actionCheat compares the
 * buffer's tail against the level and money sequences. loadCheats must run before either method is
 * called.
 */
public class Cheat
{
    public static int cheat_stage[], cheat_level[], cheat_HP[], cheat_god[], cheat_host_protect[], cheat_kill_all[], cheat_game[], cheat_GR[], cheat_money[];
    public static int cheat_arr[];

    public static void loadCheats()
    {
        cheat_god=new int[] {0, 4, 6, 6, 6, 3, 0};
        cheat_host_protect=new int[] {0, 0, 3, 3, 3, 6, 0};
        cheat_level=new int[] {11, 5, 5, 5, 3, 3, 8, 8, 8, 11};
        cheat_game=new int[] {0, 4, 2, 6, 3, 3, 0};
        cheat_HP=new int[] {0, 4, 4, 3, 3, 2, 5, 5, 5, 0};
        cheat_kill_all=new int[] {0, 5, 5, 4, 4, 4, 5, 5, 5, 0};
        cheat_stage=new int[] {0, 7, 7, 7, 7, 8, 2, 4, 0};
        cheat_GR=new int[] {0, 4, 6, 6, 6, 5, 5, 5, 3, 0};
        cheat_money=new int[] {11, 6, 6, 6, 6, 6, 6, 11};
        cheat_arr=new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    public static void addInt(int key)
    {
        System.out.println(key);
        // Shifts the buffer left by one, dropping the oldest key, and puts the new key last.
        for (int i=0; i<cheat_arr.length-1; i++) cheat_arr[i]=cheat_arr[i+1];
        cheat_arr[cheat_arr.length-1]=key;
    }

    public static void actionCheat()
    {
        // compare the latest keys against each cheat sequence
        boolean cheats=true;
        // Aligns each sequence with the end of the buffer. cheat_level has length 10, so its
        // offset is 0; for cheat_money, of length 8, element i is compared with buffer slot i+2.
        for (int i=cheat_level.length-1; i>=0; i--) if (cheat_arr[i+cheat_arr.length-cheat_level.length]!=cheat_level[i]) cheats=false;
        if (cheats)
        {
            Game.STAGE=3;
            Menu.parsed=FontText.parseText(76+Game.LEV*2, Hud.paper.getWidth()-40, FontText.font_small_id);
            // Pushing a 0 breaks the match, so the cheat does not fire again on the next call.
            addInt(0);
        }

        cheats=true;
        for (int i=cheat_money.length-1; i>=0; i--) if (cheat_arr[i+cheat_arr.length-cheat_money.length]!=cheat_money[i]) cheats=false;
        if (cheats)
        {
            // Every territory of the player whose turn it is gets 100000 money.
            for (int i=0; i<Players.players[Players.turns].num_of_territories; i++) Players.players[Players.turns].money[i]=100000;
            addInt(0);
        }
    }
}
