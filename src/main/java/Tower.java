/*
 * Keeps the game's towers in parallel static arrays, with slots 0 to number-1 in use, and keeps
 * Map.obj_type and Map.obj_number in step so that each tower's map cell holds its index. Towers
 * are placed from the level grid at start, bought on the active hex, inserted at a given index or
 * appended at given coordinates, raised up to level 2, and dismissed for a partial refund. Money
 * moves both through TurnCounter and directly in the current player's per-territory money, and
 * recountBalance runs afterwards. Drawing walks the towers in index order, places each hex on
 * screen relative to Map.activeHex, and advances each tower's animation by wall-clock time. load
 * must run before drawing, because drawOne reads tower_im.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Tower{

/**
 * Also the next free slot; because Map.obj_number stores tower indexes, every shift of these
 * arrays must update that map too.
 */
public static int number=0;//визначає кількість мисливських веж

/**
 * Capacity is 100 towers, shared by every per-tower array below.
 */
public static int[] race= new int[100];//визначає раси, до яких належать вежі
public static int[] level = new int[100];//визначає рівень мисливських веж
public static int[] X = new int[100];//координати мисливських веж
public static int[] Y = new int[100];//координати мисливських веж
/**
 * Indexed [race][level][frame]; frame 0 is the tower body and later frames are overlays, all
 * filled by load.
 */
public static Image[][][] tower_im;//картинки мисливських веж
public static long [] next_cadr_time=new long[100]; // час наступного елементу анімації
/**
 * The overlay drawn is cur_cadr+1, because frame 0 of tower_im is the body.
 */
public static int [] cur_cadr = new int[100]; // номер поточного елементу анімації


public static void init(){// встановлення тільки початково побудованих веж
	number =0;
	// Every cell equal to 5 in this level's grid becomes a tower; create reads the position from
	// Map.activeHex, so that is set first and is left at the last such cell.
	for(int i=0;i<MapsInitObj.gold_tree_goblin[Game.LEV].length;i++)
		for(int j=0;j<MapsInitObj.gold_tree_goblin[Game.LEV][i].length;j++){
		if(MapsInitObj.gold_tree_goblin[Game.LEV][i][j]==5){
		Map.activeHexX=j;
		Map.activeHexY=i;
		create();
	}
}
}

public static void create(){//будівництво мисливської вежі з копіюванням певних параметрів у масиви. Обов'язкова умова: коди типів мисливських веж співпадають з номерами race
		
	// TurnCounter is told about the tower before number grows.
	TurnCounter.createTower();
	
    	number++;
    	// The tower's race comes from the map cell, not from the player who builds it.
    	race[number-1]=Map.race[Map.activeHexY][Map.activeHexX];
    	level[number-1]=0;
    	X[number-1]=Map.activeHexX;
    	Y[number-1]=Map.activeHexY;
    	cur_cadr[number-1]=0;
    	Map.obj_type[Map.activeHexY][Map.activeHexX]=Map.obj_tower;
    	Map.obj_number[Map.activeHexY][Map.activeHexX]=number-1;
}

public static void buy()
{
	// The current player pays from the money of the territory that holds the active hex, recorded
	// in TurnCounter and subtracted here, before create reads the same hex.
	TurnCounter.addMoney(Players.turns, Map.territory[Map.activeHexY][Map.activeHexX], -Data.MONEY_TOWER_UPGRADE);
	Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]]-=Data.MONEY_TOWER_UPGRADE;
	
	create();
	Players.players[Players.turns].recountBalance();
}

/**
 * Unlike create(), this makes no TurnCounter record and takes the level; num must lie between 0
 * and the old number so that the tail shift stays in range.
 */
public static void create(int num, int x, int y, int lev)
{//вставляємо мисливську вежу на позицію num, зсуваючи наступні, щоб порядок зберігався

	number++;
	// Copies run from the end down, so each slot is read before it is overwritten. For example,
	// inserting at 1 with three towers moves slot 2 to 3, then slot 1 to 2. The animation frames
	// move with their towers, and the new tower starts at frame 0.
	for(int i=number-1;i>num;i--)
	{
		race[i]=race[i-1];
		level[i]=level[i-1];
		X[i]=X[i-1];
		Y[i]=Y[i-1];
		cur_cadr[i]=cur_cadr[i-1];
		next_cadr_time[i]=next_cadr_time[i-1];
		// Each moved tower's map cell gets its new index i, so Map.obj_number stays in step.
		Map.obj_number[Y[i]][X[i]]=i;
	}
	
	race[num]=Map.race[y][x];
    level[num]=lev;
   	X[num]=x;
    Y[num]=y;
    cur_cadr[num]=0;
   	Map.obj_type[y][x]=Map.obj_tower;
   	Map.obj_number[y][x]=num;
}

/**
 * Appends at index number-1 like create(), but makes no TurnCounter record.
 */
public static void create(int x, int y){//будівництво вежі за координатами (параметри не передаються через Map.activeHex*)
	number++;
    	race[number-1]=Map.race[y][x];
    	level[number-1]=0;
    	X[number-1]=x;
    	Y[number-1]=y;
    	cur_cadr[number-1]=0;
    	Map.obj_type[y][x]=Map.obj_tower;
    	Map.obj_number[y][x]=number-1;
}

public static void levelUp(int num){
	// The level-up is recorded before the level-2 cap is checked.
	TurnCounter.levelUpTower(num);
if(level[num]!=2){
	level[num]++;
}
// Frame counts differ by level, so the frame restarts at 0: race 1 at level 0 cycles 6 frames, but
// level 1 reads an array of 4 images, and an old frame of 5 would go past its end.
cur_cadr[num]=0;
}

public static void upgrade(int num){
	// The territory under the tower pays, as in Unit.upgrade.
	TurnCounter.addMoney(Players.turns, Map.territory[Y[num]][X[num]], -Data.MONEY_TOWER_UPGRADE);
	Players.players[Players.turns].money[Map.territory[Y[num]][X[num]]]-=Data.MONEY_TOWER_UPGRADE;
	// Money is taken before levelUp, and recountBalance runs last so that the balance sees both
	// changes.
	levelUp(num);
	Players.players[Players.turns].recountBalance();
}

public static void dismiss(int num){//демонтаж мисливської вежі
	// pl starts as the race code itself and keeps it if no player matches; otherwise it becomes
	// the first player whose race equals the cell's race.
	int pl = Map.race[Y[num]][X[num]];
	for (int i=0; i<Players.num_of_players;++i){
		if (Players.players[i].race ==  Map.race[Y[num]][X[num]])
		{
			pl = i;
			break;
		}
	}
	// Half of one upgrade price per level held, counting the build: with a price of 10, level 2
	// gives 3*10/2 = 15; integer division rounds down, so a price of 5 at level 0 gives 2.
	int refund = (level[num]+1)*Data.MONEY_TOWER_UPGRADE / 2;
	// The refund goes to the territory under the tower; it is paid before destroy shifts the
	// arrays and X, Y stop pointing at this tower.
	TurnCounter.addMoney(pl, Map.territory[Y[num]][X[num]], refund);
	Players.players[pl].money[Map.territory[Y[num]][X[num]]]+= refund;
	destroy(num);
	Players.players[pl].recountBalance();
}

public static void destroy(int num){//видалення мисливської вежі з номером num
	// TurnCounter is called while slot num still holds the tower's data.
	TurnCounter.destroyTower(num);
	// Only the type is cleared; this cell's obj_number keeps its old value.
	Map.obj_type[Y[num]][X[num]]=Map.obj_none;	
	for(int i=num;i<number-1;i++){

	race[i]=race[i+1];
	level[i]=level[i+1];
	X[i]=X[i+1];
	Y[i]=Y[i+1];
	cur_cadr[i]=cur_cadr[i+1];
	next_cadr_time[i]=next_cadr_time[i+1];
// The tower here has just moved from i+1 to i, so its cell's stored index drops by one; when num
// is number-1 the loop does not run.
Map.obj_number[Y[i]][X[i]]--;
	}
	number--;
}

public static void draw(Graphics g) {
// Index order is drawing order, so later towers are painted over earlier ones.
for(int i=0;i<number;i++){
drawOne(g,i);
}
}

public static void drawOne(Graphics g, int num){
	// Towers more than half the local map width or height away from the active hex are not drawn.
	if (!(X[num] <= Map.activeHexX + Map.local_map_width / 2 && X[num] >= Map.activeHexX - Map.local_map_width / 2 && Y[num] <= Map.activeHexY + Map.local_map_height / 2 && Y[num] >= Map.activeHexY - Map.local_map_height / 2))			
				return;
		 // The active hex sits at the screen centre; each column adds 2 half-widths and each row
		 // adds 3 half-heights.
		 int x=Game.W/2 + 2*Map.hex_half_width_local*(X[num] - Map.activeHexX);
					 int y = Game.H/2 + 3*Map.hex_half_height_local*(Y[num]-Map.activeHexY) ;
					 // Both differences are tested because Java's % keeps the sign: for active row
					 // 4 and tower row 3, (3-4)%2 is -1 but (4-3)%2 is 1. Rows at an odd distance
					 // shift by half a hex, left when the tower's row is even and right when it is
					 // odd.
					 if ((Y[num]-Map.activeHexY) % 2==1 || (Map.activeHexY-Y[num])%2 == 1 )
					 {
						 if (Y[num]%2==0) 
							   x-=Map.hex_half_width_local;
							   else
								   x+=Map.hex_half_width_local;
					 }
if(Game.W==176){// подгонка тайлов отрисовки вежей для экрана шириной 176
// по race
	if(race[num]==0){// для людской вежи
		//по левелу
		if(level[num]==1){x-=5; y-=3;}
		else if(level[num]==2){x+=1; y-=2;}
		}
	else if(race[num]==2){// для вежи эльфов
		if(level[num]==0){x+=2;}
		else if(level[num]==2){y-=1;}
		}
	else if(race[num]==1){// вежа орков
		if(level[num]==1){x+=2; y-=1;}
		else if(level[num]==2){y-=2;}
		}
	else if(race[num]==3){// вежа паразов
		if(level[num]==1){y-=2;}
		}
}
// y is passed as the bottom anchor of the body image, a quarter of a hex image below the computed
// point.
drawOne(g,x, y+Map.hexIm[0].getHeight()/4, race[num], level[num],num);
}

/**
 * Draws body frame 0 and the overlay cur_cadr+1, then moves cur_cadr on once the current time
 * passes next_cadr_time.
 */
public static void drawOne(Graphics g, int x, int y, int RACE, int LEVEL, int num){
	int dis_x=0;
	int dis_y=0;
switch (RACE){
case 0://погляд людини
switch (LEVEL){
case 0://перший рівень
	g.drawImage(tower_im[0][0][0],x, y, Graphics.BOTTOM|Graphics.HCENTER);
	g.drawImage(tower_im[0][0][cur_cadr[num]+1],x+tower_im[0][0][0].getWidth()/2+5, y-tower_im[0][0][0].getHeight()-2, Graphics.TOP|Graphics.RIGHT);
break;
case 1://другий рівень
	g.drawImage(tower_im[0][1][0],x+6, y+8, Graphics.BOTTOM|Graphics.HCENTER);
	g.drawImage(tower_im[0][0][cur_cadr[num]+1],x-5, y-tower_im[0][0][0].getHeight()/2-6, Graphics.TOP|Graphics.LEFT);
break;
case 2://третий рівень
	g.drawImage(tower_im[0][2][0],x, y+8, Graphics.BOTTOM|Graphics.HCENTER);
	g.drawImage(tower_im[0][0][cur_cadr[num]+1],x-12, y-tower_im[0][0][0].getHeight()/2-18, Graphics.TOP|Graphics.LEFT);
break; 
} 
// For race 0 the frame advances after the level switch, and every level uses the level-0 overlays,
// so a single cycle of 6 serves all three levels.
if(System.currentTimeMillis()>next_cadr_time[num]){
cur_cadr[num]=(cur_cadr[num]+1)%6;
// The next change comes after TIME_BUILDIN_ANIM plus Gold.rand of a tenth of it, so towers need
// not switch frames together.
next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
}
break;

case 1://погляд орка
switch (LEVEL){
case 0://перший рівень
	g.drawImage(tower_im[1][0][0],x, y, Graphics.BOTTOM|Graphics.HCENTER);
	g.drawImage(tower_im[1][0][cur_cadr[num]+1],x+tower_im[1][0][0].getWidth()/2+2, y-5, Graphics.BOTTOM|Graphics.RIGHT);
	if(System.currentTimeMillis()>next_cadr_time[num]){
	cur_cadr[num]=(cur_cadr[num]+1)%6;
	next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
	}
break;
case 1://другий рівень
	g.drawImage(tower_im[1][1][0],x-2, y+4, Graphics.BOTTOM|Graphics.HCENTER);
	// Level 1 draws its overlays from tower_im[1][2], the level-2 set, which has 3 frames.
	g.drawImage(tower_im[1][2][cur_cadr[num]+1],x+tower_im[1][1][0].getWidth()/2+5, y-tower_im[1][1][0].getHeight()/2-20, Graphics.TOP|Graphics.RIGHT);
	if(System.currentTimeMillis()>next_cadr_time[num]){
	cur_cadr[num]=(cur_cadr[num]+1)%3;
	next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
	}
break;
case 2://третий рівень
	g.drawImage(tower_im[1][2][0],x, y+8, Graphics.BOTTOM|Graphics.HCENTER);
	g.drawImage(tower_im[1][2][cur_cadr[num]+1],x+tower_im[1][1][0].getWidth()/2-2, y-tower_im[1][1][0].getHeight()/2-21, Graphics.TOP|Graphics.RIGHT);
	if(System.currentTimeMillis()>next_cadr_time[num]){
	cur_cadr[num]=(cur_cadr[num]+1)%3;
	next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
	}
break; 
} 
break;

case 2://погляд ельфа
switch (LEVEL){
case 0://перший рівень
	g.drawImage(tower_im[2][0][0],x-5, y+5, Graphics.BOTTOM|Graphics.HCENTER);
	g.drawImage(tower_im[2][0][cur_cadr[num]+1],x-5, y-tower_im[2][0][0].getHeight()/2+20, Graphics.VCENTER|Graphics.HCENTER);
	if(System.currentTimeMillis()>next_cadr_time[num]){
	cur_cadr[num]=(cur_cadr[num]+1)%2;
	next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
	}
break;
case 1://другий рівень
	g.drawImage(tower_im[2][1][0],x-4, y+2, Graphics.BOTTOM|Graphics.HCENTER);
	g.drawImage(tower_im[2][1][cur_cadr[num]+1],x+16, y-tower_im[2][1][0].getHeight()/2+3, Graphics.VCENTER|Graphics.HCENTER);
	if(System.currentTimeMillis()>next_cadr_time[num]){
	cur_cadr[num]=(cur_cadr[num]+1)%8;
	next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
	}
break;
case 2://третий рівень
if(Game.W==176){
	// dis_x and dis_y start at 0 and move the overlay only on screens 176 pixels wide.
	dis_y=-1;
	dis_x=-3;
	}
	g.drawImage(tower_im[2][2][0],x, y+5, Graphics.BOTTOM|Graphics.HCENTER);
	// The cycle has 4 steps but only 3 overlays, so step 3 draws no overlay and shows the body
	// alone.
	if(cur_cadr[num]<3)
		g.drawImage(tower_im[2][2][cur_cadr[num]+1],x+dis_x+2, y+dis_y+1, Graphics.BOTTOM|Graphics.LEFT);
	if(System.currentTimeMillis()>next_cadr_time[num]){
	cur_cadr[num]=(cur_cadr[num]+1)%4;
	next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
	}
break; 
} 
break;

case 3://погляд паразов
switch (LEVEL){
case 0://перший рівень
if(Game.W==176){
	dis_y=-9;
	}
	g.drawImage(tower_im[3][0][0],x, y+7, Graphics.BOTTOM|Graphics.HCENTER);
	g.drawImage(tower_im[3][0][cur_cadr[num]+1],x, y+dis_y+12, Graphics.BOTTOM|Graphics.HCENTER);
	if(System.currentTimeMillis()>next_cadr_time[num]){
	cur_cadr[num]=(cur_cadr[num]+1)%4;
	next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
	}
break;
case 1://другий рівень
	g.drawImage(tower_im[3][1][0],x, y+10, Graphics.BOTTOM|Graphics.HCENTER);
	g.drawImage(tower_im[3][1][cur_cadr[num]+1],x+3, y-14, Graphics.VCENTER|Graphics.HCENTER);
	if(System.currentTimeMillis()>next_cadr_time[num]){
	cur_cadr[num]=(cur_cadr[num]+1)%5;
	next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
	}
break;
case 2://третий рівень
if(Game.W==176){
	dis_x=3;
	dis_y=-3;
	}
	g.drawImage(tower_im[3][2][0],x, y+5, Graphics.BOTTOM|Graphics.HCENTER);
	// Likewise, 3 steps share 2 overlays, and the last step has none.
	if(cur_cadr[num]<2)
		g.drawImage(tower_im[3][2][cur_cadr[num]+1],x+dis_x, y+dis_y+1, Graphics.BOTTOM|Graphics.HCENTER);
	if(System.currentTimeMillis()>next_cadr_time[num]){
	cur_cadr[num]=(cur_cadr[num]+1)%3;
	next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
	}
break; 
} 
break;
}
}


public static void load(){
try {
	// Four races with three levels each; each level's array holds the body and then its overlays,
	// and its length bounds the frame cycle drawOne may use.
	tower_im=new Image[4][][];
	for(int i=0;i<4;i++){
	tower_im[i]=new Image[3][];
	}

		 tower_im[0][0]= new Image[7];
		 tower_im[0][0][0] = Image.createImage("/h_lvl1.png");
		 for(int i=1;i<7;i++)
			tower_im[0][0][i] = Image.createImage("/h_lvl1_anim"+i+".png");
		 tower_im[0][1]= new Image[1];
		 tower_im[0][1][0]=Image.createImage("/h_lvl2.png");
		 tower_im[0][2]= new Image[1];
		 tower_im[0][2][0]=Image.createImage("/h_lvl3.png");
		 
		 		 tower_im[1][0]= new Image[7];
		 tower_im[1][0][0] = Image.createImage("/o_lvl1.png");
		 for(int i=1;i<7;i++)
			tower_im[1][0][i] = Image.createImage("/o_lvl1_anim"+i+".png");
		 tower_im[1][1]= new Image[1];
		 tower_im[1][1][0]=Image.createImage("/o_lvl2.png");
		 tower_im[1][2]= new Image[4];
		 tower_im[1][2][0]=Image.createImage("/o_lvl3.png");
		 for(int i=1;i<4;i++)
			 tower_im[1][2][i]=Image.createImage("/o_lvl3_anim"+i+".png");
		 
		 		 tower_im[2][0]= new Image[3];
		 tower_im[2][0][0] = Image.createImage("/e_lvl1.png");
		 for(int i=1;i<3;i++)
			tower_im[2][0][i] = Image.createImage("/e_lvl1_anim"+i+".png"); 
		 
		 tower_im[2][1]= new Image[9];
		 tower_im[2][1][0] = Image.createImage("/e_lvl2.png");
		 for(int i=1;i<9;i++)
	        	tower_im[2][1][i]=  Image.createImage("/e_lvl2_anim"+i+".png");
	        	
	     tower_im[2][2]= new Image[4];
	     tower_im[2][2][0] = Image.createImage("/e_lvl3.png");
	     for(int i=1;i<4;i++)
	     tower_im[2][2][i] = Image.createImage("/e_lvl3_anim"+i+".png");
	     
	     		 tower_im[3][0]= new Image[5];
		 tower_im[3][0][0] = Image.createImage("/u_lvl1.png");
		 for(int i=1;i<5;i++)
			tower_im[3][0][i] = Image.createImage("/u_lvl1_anim"+i+".png"); 
		 
		 tower_im[3][1]= new Image[6];
		 tower_im[3][1][0] = Image.createImage("/u_lvl2.png");
		 for(int i=1;i<6;i++)
	        	tower_im[3][1][i]=  Image.createImage("/u_lvl2_anim"+i+".png");
	        	
	     tower_im[3][2]= new Image[3];
	     tower_im[3][2][0] = Image.createImage("/u_lvl3.png");
	     for(int i=1;i<3;i++)
	     tower_im[3][2][i] = Image.createImage("/u_lvl3_anim"+i+".png");
} catch(Exception e) {
// An exception stops loading and leaves the later entries null; it is only printed.
e.printStackTrace();
}
}
public static void doIt(String prefix)
{
	int count=10;
	for(int i=0; i<count; i++)
	{
		// Each of the ten lines is the prefix followed by 10, because count, not i, is appended.
		System.out.println(prefix + count);
	}
}
}
