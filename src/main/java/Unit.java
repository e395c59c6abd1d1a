/*
 * Keeps every unit on the hex map in parallel static arrays indexed 0 to number-1, and keeps
 * Map.obj_type and Map.obj_number in step so an occupied hex points back to its unit index.
 * Creating, buying, upgrading, dismissing, moving and toggling units all go through here. Every
 * such change except the indexed create(num,x,y,lvl) is reported to TurnCounter. Purchases charge
 * the current player's money for the unit's territory and then call recountBalance. Drawing places
 * units relative to Map.activeHex and animates the frames that load() fills, so load() must run
 * before any drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Unit{
    /**
     * Count of live units; slots from number up to 499 hold stale data and are never read by the
     * loops here.
     */
    public static int number=0;
    public static int[] race=new int[500];
    public static int[] level=new int[500];
    public static int[] X=new int[500];
    public static int[] Y=new int[500];
    public static boolean[] is_active=new boolean[500];
    public static boolean took=false;
    /**
     * A unit index that destroy() shifts down whenever an earlier slot is removed.
     */
    public static int taken;
    public static int territory_taken_from;
    /**
     * Indexed [race][level][frame]; each level has its own frame count, from 2 to 4.
     */
    public static Image[][][] unit_im;
    public static Image[] shadow;
    /**
     * Time in milliseconds after which drawOne advances cur_cadr for that unit.
     */
    public static long[] next_cadr_time=new long[500];
    public static int[] cur_cadr=new int[500];
    /**
     * Rebuilds the unit list from the level's layout grid; every cell holding 4 becomes a unit.
     * Map.activeHexX/Y are overwritten as a side effect, because create() reads its position from
     * them.
     */
    public static void init(){
        number=0;
        for (int i=0;i<MapsInitObj.gold_tree_goblin[Game.LEV].length;i++){
            for (int j=0;j<MapsInitObj.gold_tree_goblin[Game.LEV][i].length;j++){
                if (MapsInitObj.gold_tree_goblin[Game.LEV][i][j]==4){
                    Map.activeHexX=j;
                    Map.activeHexY=i;
                    create();
                    // create() set level 0; preplaced units start at level 2.
                    level[number-1]=2;
                }
            }
        }
    }
    /**
     * Appends a unit at Map.activeHex with that hex's race and level 0.
     */
    public static void create(){
        number++;
        race[number-1]=Map.race[Map.activeHexY][Map.activeHexX];
        level[number-1]=0;
        X[number-1]=Map.activeHexX;
        Y[number-1]=Map.activeHexY;
        is_active[number-1]=true;
        // Placing a unit on a tree removes the tree, and the unit starts inactive.
        if (Map.obj_type[Map.activeHexY][Map.activeHexX]==Map.obj_tree){
            Tree.destroy(Map.obj_number[Map.activeHexY][Map.activeHexX]);
            is_active[number-1]=false;
        }
        Map.obj_type[Map.activeHexY][Map.activeHexX]=Map.obj_unit;
        Map.obj_number[Map.activeHexY][Map.activeHexX]=number-1;
        TurnCounter.createUnit();
    }
    /**
     * Inserts a unit at index num instead of appending, and does not report to TurnCounter.
     */
    public static void create(int num, int x, int y, int lvl){
        number++;
        // Walks from the top down so no entry is overwritten before it is copied; each moved
        // unit's hex gets its new index. For example, with number=3 before the call and num=1, the
        // loop copies 2 to 3 and then 1 to 2.
        for (int i=number-1;i>num;i--){
            race[i]=race[i-1];
            level[i]=level[i-1];
            X[i]=X[i-1];
            Y[i]=Y[i-1];
            is_active[i]=is_active[i-1];
            cur_cadr[i]=cur_cadr[i-1];
            next_cadr_time[i]=next_cadr_time[i-1];
            Map.obj_number[Y[i]][X[i]]=i;
        }
        race[num]=Map.race[y][x];
        level[num]=lvl;
        X[num]=x;
        Y[num]=y;
        Map.obj_type[y][x]=Map.obj_unit;
        Map.obj_number[y][x]=num;
        is_active[num]=true;
    }
    /**
     * Buying costs the same MONEY_UNIT_UPGRADE as an upgrade, charged to the territory under the
     * active hex.
     */
    public static void buy(){
        TurnCounter.addMoney(Players.turns,Map.territory[Map.activeHexY][Map.activeHexX],-Data.MONEY_UNIT_UPGRADE);
        Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]]-=Data.MONEY_UNIT_UPGRADE;
        create();
        Players.players[Players.turns].recountBalance();
    }
    public static void levelUp(int num){
        TurnCounter.levelUpUnit(num);
        // Level is capped at 3, although TurnCounter is still told about the level-up.
        if (level[num]!=3) level[num]++;
        // The new level may have fewer frames; race 3 goes from 4 frames at level 0 to 2 at level
        // 1.
        cur_cadr[num]=0;
    }
    public static void upgrade(int num){
        TurnCounter.addMoney(Players.turns,Map.territory[Y[num]][X[num]],-Data.MONEY_UNIT_UPGRADE);
        levelUp(num);
        Players.players[Players.turns].money[Map.territory[Y[num]][X[num]]]-=Data.MONEY_UNIT_UPGRADE;
        Players.players[Players.turns].recountBalance();
    }
    public static void dismiss(int num){
        // Finds the player whose race owns the hex; if none matches, the race value itself is used
        // as the player index.
        int pl=Map.race[Y[num]][X[num]];
        for (int i=0;i<Players.num_of_players;i++){
            if (Players.players[i].race==Map.race[Y[num]][X[num]]){
                pl=i;
                break;
            }
        }
        took=false;
        // The refund scales with level: level 0 returns half the upgrade cost and level 3 returns
        // twice it. The TurnCounter entry records the same amount, so undo takes it back.
        int refund=(level[num]+1)*Data.MONEY_UNIT_UPGRADE/2;
        TurnCounter.addMoney(pl,Map.territory[Y[num]][X[num]],refund);
        Players.players[pl].money[Map.territory[Y[num]][X[num]]]+=refund;
        destroy(num);
        Players.players[pl].recountBalance();
    }
    /**
     * TurnCounter is called before anything changes, so it still sees the unit's data.
     */
    public static void destroy(int num){
        TurnCounter.destroyUnit(num);
        // taken holds a unit index, so it has to follow the shift when an earlier slot is
        // removed. If num equals taken, the value is left as is.
        if (num<taken){
            taken--;
        }
        Map.obj_type[Y[num]][X[num]]=Map.obj_none;
        // Map indices must be decremented before the arrays shift, while X[i] and Y[i] still
        // belong to unit i. With number=5 and num=2, units 3 and 4 become 2 and 3 on the map.
        for (int i=num+1;i<number;i++){
            Map.obj_number[Y[i]][X[i]]--;
        }
        for (int i=num;i<number-1;i++){
            race[i]=race[i+1];
            level[i]=level[i+1];
            X[i]=X[i+1];
            Y[i]=Y[i+1];
            cur_cadr[i]=cur_cadr[i+1];
            next_cadr_time[i]=next_cadr_time[i+1];
            is_active[i]=is_active[i+1];
        }
        number--;
    }
    public static void move(int num, int x, int y){
        // Moving onto another race's hex converts that hex to the unit's race, and the old race is
        // logged first.
        if (Map.race[y][x]!=Map.race[Y[num]][X[num]]){
            TurnCounter.changeRace(x,y);
            Map.race[y][x]=Map.race[Y[num]][X[num]];
        }
        // Logged before X and Y change, so the old position is recorded.
        TurnCounter.moveUnit(num);
        Map.obj_type[Y[num]][X[num]]=Map.obj_none;
        X[num]=x;
        Y[num]=y;
        Map.obj_type[Y[num]][X[num]]=Map.obj_unit;
        Map.obj_number[Y[num]][X[num]]=num;
    }
    public static void changeActivity(int num){
        TurnCounter.changeUnitActivity(num);
        is_active[num]=!is_active[num];
    }
    public static void draw(Graphics g){
        for (int i=0;i<number;i++) drawOne(g,i);
    }
    public static void drawOne(Graphics g, int num){
        // Only units inside the local window around the active hex are drawn.
        if ((X[num]<=Map.activeHexX+Map.local_map_width/2)&&
                (X[num]>=Map.activeHexX-Map.local_map_width/2)&&
                (Y[num]<=Map.activeHexY+Map.local_map_height/2)&&
                (Y[num]>=Map.activeHexY-Map.local_map_height/2)){
            // Columns are two half-widths apart and rows three half-heights apart, so rows
            // overlap.
            int x=(Game.W/2)+(2*Map.hex_half_width_local)*(X[num]-Map.activeHexX);
            int y=(Game.H/2)+(3*Map.hex_half_height_local)*(Y[num]-Map.activeHexY);
            // odd rows are shifted by half a hex
            if (((Y[num]-Map.activeHexY)%2==1)||((Map.activeHexY-Y[num])%2==1)){
                if (Y[num]%2==0) x-=Map.hex_half_width_local; else x+=Map.hex_half_width_local;
            }
            // Per-sprite pixel nudges, applied only on a 176-pixel-wide screen.
            if (Game.W==176){
                if (race[num]==0){
                    if (level[num]==1) x+=7; else if (level[num]==3){x+=4;y-=2;}
                }else if (race[num]==3){
                    if (level[num]==3){y-=4;}
                }
            }
            if (is_active[num]){
                try{
                    g.drawImage(unit_im[race[num]][level[num]][cur_cadr[num]],x,y-10,Graphics.VCENTER | Graphics.HCENTER);
                } catch (Exception e){ cur_cadr[num]=0; g.drawImage(unit_im[race[num]][level[num]][cur_cadr[num]],x,y-10,Graphics.VCENTER | Graphics.HCENTER);}
                if (System.currentTimeMillis()>next_cadr_time[num]){
                    // The frame wraps by the frame count of the unit's current race and level.
                    cur_cadr[num]=(cur_cadr[num]+1)%unit_im[race[num]][level[num]].length;
                    // Each unit's next frame time is TIME_GOLD_ANIM plus Gold.rand of a tenth of
                    // it.
                    next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_GOLD_ANIM+Gold.rand(Data.TIME_GOLD_ANIM/10);
                }
            }else{
                // Inactive units show frame 0 and do not animate.
                g.drawImage(unit_im[race[num]][level[num]][0],x,y-10,Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }
    /**
     * The big shadow is used for race 0 or 3 at level 3, and for race 1 at any level except 1. All
     * other cases use the small shadow.
     */
    public static void drawShadow(Graphics g, int unit_race, int unit_lvl, int x, int y){
        if (((unit_race==0)&&(unit_lvl==3))||((unit_race==3)&&(unit_lvl==3))
                ||((unit_race==1)&&(unit_lvl!=1))
                ) g.drawImage(shadow[1],x,y+5,Graphics.VCENTER | Graphics.HCENTER);
        else g.drawImage(shadow[0],x,y+5,Graphics.VCENTER | Graphics.HCENTER);
    }
    public static void load(){
        try{
            // Images are loaded as resources named with the frame number from 1. A failure stops
            // loading at that point and is only printed.
            unit_im=new Image[4][][];
            for (int i=0;i<4;i++) unit_im[i]=new Image[4][];

            unit_im[0][0]=new Image[3];
            for (int i=0;i<3;i++) unit_im[0][0][i]=Image.createImage("/h_krestyanin_"+(i+1)+".png");
            unit_im[0][1]=new Image[3];
            for (int i=0;i<3;i++) unit_im[0][1][i]=Image.createImage("/h_alebard_"+(i+1)+".png");
            unit_im[0][2]=new Image[3];
            for (int i=0;i<3;i++) unit_im[0][2][i]=Image.createImage("/h_paladin_"+(i+1)+".png");
            unit_im[0][3]=new Image[4];
            for (int i=0;i<4;i++) unit_im[0][3][i]=Image.createImage("/h_grifon_"+(i+1)+".png");

            unit_im[1][0]=new Image[4];
            for (int i=0;i<4;i++) unit_im[1][0][i]=Image.createImage("/o_gromila_"+(i+1)+".png");
            unit_im[1][1]=new Image[3];
            for (int i=0;i<3;i++) unit_im[1][1][i]=Image.createImage("/o_berserk_"+(i+1)+".png");
            unit_im[1][2]=new Image[3];
            for (int i=0;i<3;i++) unit_im[1][2][i]=Image.createImage("/o_naezdnik_"+(i+1)+".png");
            unit_im[1][3]=new Image[3];
            for (int i=0;i<3;i++) unit_im[1][3][i]=Image.createImage("/o_zmey_"+(i+1)+".png");

            unit_im[2][0]=new Image[3];
            for (int i=0;i<3;i++) unit_im[2][0][i]=Image.createImage("/e_razvedchik_"+(i+1)+".png");
            unit_im[2][1]=new Image[3];
            for (int i=0;i<3;i++) unit_im[2][1][i]=Image.createImage("/e_luchnik_"+(i+1)+".png");
            unit_im[2][2]=new Image[4];
            for (int i=0;i<4;i++) unit_im[2][2][i]=Image.createImage("/e_rainger_"+(i+1)+".png");
            unit_im[2][3]=new Image[4];
            for (int i=0;i<4;i++) unit_im[2][3][i]=Image.createImage("/e_krylataya_deva_"+(i+1)+".png");

            unit_im[3][0]=new Image[4];
            for (int i=0;i<4;i++) unit_im[3][0][i]=Image.createImage("/n_upyr_"+(i+1)+".png");
            unit_im[3][1]=new Image[2];
            for (int i=0;i<2;i++) unit_im[3][1][i]=Image.createImage("/n_skelet_"+(i+1)+".png");
            unit_im[3][2]=new Image[3];
            for (int i=0;i<3;i++) unit_im[3][2][i]=Image.createImage("/n_vedma_"+(i+1)+".png");
            unit_im[3][3]=new Image[3];
            for (int i=0;i<3;i++) unit_im[3][3][i]=Image.createImage("/n_vsadnik_"+(i+1)+".png");
            shadow=new Image[2];

            shadow[0]=Image.createImage("/shadow_small.png");
            shadow[1]=Image.createImage("/shadow_big.png");
        }catch (Exception e){e.printStackTrace();}

    }
}
