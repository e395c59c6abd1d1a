/*
 * Keeps every tree, grave cross, goblin and dying-unit animation on the hex map in parallel static
 * arrays indexed 0..number-1. Each entry is mirrored into Map.obj_type and Map.obj_number so a map
 * cell can find it. load must run before drawing, and init should run after the capitals exist,
 * because capital cells are skipped. The appending create and destroy log themselves to
 * TurnCounter; the indexed create logs nothing and is what undo uses to put an entry back in its
 * old slot. grow spreads trees and goblins, and draw both paints entries and advances their
 * animations.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Tree{
	public final static int TREE=0;
	public final static int CROSS=1;
	public final static int GOBLIN=2;
	public final static int DEATH=3;
	
	public static Image[] treeIm;
	public static Image[] crossIm;
	public static Image[] goblinIm;
	public static Image[] unit_dying;
	
	public static int number=0;
	/**
	 * Capacity is 500 entries; create has no bounds check, so a 501st entry throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int[] X=new int[500];
	public static int[] Y=new int[500];
	public static int[] kind=new int[500];//0-дерево, 1-крест, 2-гоблин, 3-анимация смерти
	/**
	 * Time after which drawOne advances this entry's frame; for DEATH entries it also decides when
	 * the animation ends.
	 */
	public static long[] next_cadr_time=new long[500];
	public static int[] cur_cadr=new int[500];
	
	public static void load(){
		// An image that fails to load is only printed; that array slot and all later ones stay
		// null.
		try{
			treeIm=new Image[4];
			treeIm[0]=Image.createImage("/h_tree.png");
			treeIm[1]=Image.createImage("/o_tree.png");
			treeIm[2]=Image.createImage("/e_tree.png");
			treeIm[3]=Image.createImage("/u_tree.png");
			
			crossIm=new Image[4];
			crossIm[0]=Image.createImage("/h_mogila.png");
			crossIm[1]=Image.createImage("/o_mogila.png");
			crossIm[2]=Image.createImage("/e_mogila.png");
			crossIm[3]=Image.createImage("/u_mogila.png");
			
			goblinIm=new Image[4];
			for(int i=0;i<4;i++)
				goblinIm[i]=Image.createImage("/goblin_"+(i+1)+".png");
			
			unit_dying=new Image[8];
			for(int i=0;i<8;i++)
				unit_dying[i]=Image.createImage("/death_"+(i+1)+".png");
			
			}
			catch(Exception e){
				e.printStackTrace();
			}
	}
	
	public static void init(){
		number=0;
		// i walks rows (Y) and j columns (X). Cell value 2 becomes a tree and 3 a goblin, but
		// cells with race 100 and cells already holding a capital are skipped.
		for(int i=0; i<MapsInitObj.gold_tree_goblin[Game.LEV].length; i++)
			for(int j=0; j<MapsInitObj.gold_tree_goblin[Game.LEV][i].length; j++){
				if((MapsInitObj.gold_tree_goblin[Game.LEV][i][j]==2
					||MapsInitObj.gold_tree_goblin[Game.LEV][i][j]==3)
					&&MapsInit.race[Game.LEV][i][j]!=100){
					boolean can=true;
					for(int k=0;k<Capital.number;k++)
						if(Capital.X[k]==j&&Capital.Y[k]==i){
							can=false;
						}
					
					if(can){
						if(MapsInitObj.gold_tree_goblin[Game.LEV][i][j]==2)
							create(j, i, Tree.TREE);
						else
							create(j, i, Tree.GOBLIN);
					}
				}
				
			}

	}
	
	public static void create(int x, int y, int who){
		// Logged first, so undo's create_tree case can remove this entry as the last one with
		// destroy(number-1).
		TurnCounter.createTree();
		number++;
		X[number-1]=x;
		Y[number-1]=y;
		kind[number-1]=who;
		cur_cadr[number-1]=0;
		next_cadr_time[number-1]=System.currentTimeMillis();
		Map.obj_type[y][x]=Map.obj_tree;
		Map.obj_number[y][x]=number-1;
	}
	
	/**
	 * Inserts at index num and shifts later entries up one, re-pointing their cells' obj_number.
	 * Example: with number 3 and num 1, entry 2 moves to 3, entry 1 moves to 2, then slot 1 is
	 * filled.
	 */
	public static void create(int num, int x, int y, int who){
		number++;
		for(int i=number-1;i>num;i--){
			X[i]=X[i-1];
			Y[i]=Y[i-1];
			kind[i]=kind[i-1];
			cur_cadr[i]=cur_cadr[i-1];
			next_cadr_time[i]=next_cadr_time[i-1];
			Map.obj_number[Y[i]][X[i]]=i;
		}
		X[num]=x;
		Y[num]=y;
		kind[num]=who;
		cur_cadr[num]=0;
		next_cadr_time[num]=System.currentTimeMillis();
		Map.obj_type[y][x]=Map.obj_tree;
		Map.obj_number[y][x]=num;
	}
	
	public static void destroy(int num){
		// Logged before the arrays change, because destroyTree reads X, Y and kind at num to let
		// undo rebuild the entry.
		TurnCounter.destroyTree(num);
		Map.obj_type[Y[num]][X[num]]=Map.obj_none;
		for(int i=num;i<number-1;i++){
			X[i]=X[i+1];
			Y[i]=Y[i+1];
			kind[i]=kind[i+1];
			cur_cadr[i]=cur_cadr[i+1];
			next_cadr_time[i]=next_cadr_time[i+1];
			// Each shifted entry's cell held i+1 and must now point at its new index i.
			Map.obj_number[Y[i]][X[i]]--;
		}
		number--;
	}
	
	public static void grow(){
		int old_number=number;
		// Only entries present before this pass can spread, so growth created in this call doesn't
		// grow again within it.
		for(int i=0;i<old_number;i++){
			// Crosses and dying animations never spread; Gold.rand(10)>7 decides for each tree or
			// goblin whether it grows this time.
			if(kind[i]!=CROSS&&kind[i]!=DEATH){
				if(Gold.rand(10)>7){
					try{
						growOne(i);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Picks a random free neighbouring hex and creates an entry of the same kind there, logged for
	 * undo.
	 */
	public static void growOne(int num){
		int[] place_x=new int[6];
		int[] place_y=new int[6];
		int num_of_places=0;
		int[] places=new int[6];
		
		place_x[0]=X[num];
		place_y[0]=Y[num]-1;
		place_x[1]=X[num];
		place_y[1]=Y[num]+1;
		place_x[2]=X[num]-1;
		place_y[2]=Y[num];
		place_x[3]=X[num]+1;
		place_y[3]=Y[num];
		// Rows are offset, so the two diagonal neighbours lie at x-1 on even rows and x+1 on odd
		// rows. Example: at (3,4) the six cells are (3,3), (3,5), (2,4), (4,4), (2,3) and (2,5).
		place_y[4]=Y[num]-1;
		place_y[5]=Y[num]+1;
		if(Y[num]%2==0){
			place_x[4]=X[num]-1;
			place_x[5]=X[num]-1;
		}
		else{
			place_x[4]=X[num]+1;
			place_x[5]=X[num]+1;
		}
		
		// A candidate must lie inside the map, have a race other than 100 and hold no object.
		for(int i=0;i<6;i++){
			if(place_x[i]>=0&&place_x[i]<Map.race[0].length
				&&place_y[i]>=0&&place_y[i]<Map.race.length
				&&Map.race[place_y[i]][place_x[i]]!=100
				&&Map.obj_type[place_y[i]][place_x[i]]==Map.obj_none){
					
					places[num_of_places]=i;
					num_of_places++;
				}
		}
		
		int chose=Gold.rand(num_of_places);
		Tree.create(place_x[places[chose]], place_y[places[chose]], kind[num]);
	}
	
	public static void drawOne(Graphics g, int num){
		// Entries outside the local window around the active hex are neither drawn nor animated.
		if(X[num]>Map.activeHexX+Map.local_map_width/2
			||X[num]<Map.activeHexX-Map.local_map_width/2
			||Y[num]>Map.activeHexY+Map.local_map_height/2
			||Y[num]<Map.activeHexY-Map.local_map_height/2){
			return;
		}
		
		int x, y, dis_y;
		
		// Columns are two half-widths apart and rows three half-heights apart, so neighbouring
		// rows overlap.
		x=Game.W/2+2*Map.hex_half_width_local*(X[num]-Map.activeHexX);
		y=Game.H/2+3*Map.hex_half_height_local*(Y[num]-Map.activeHexY);
		
		// Both signs are tested because Java's % keeps the sign, so a difference of -1 gives -1.
		// Example: with activeHexY 4, the odd rows 3 and 5 shift right by a half-width.
		if((Y[num]-Map.activeHexY)%2==1||(Map.activeHexY-Y[num])%2==1){
			if(Y[num]%2==0)
				x-=Map.hex_half_width_local;
			else
				x+=Map.hex_half_width_local;
		}
		
		if (kind[num]==Tree.CROSS){
			g.drawImage(crossIm[Map.race[Y[num]][X[num]]], x, y+15, Graphics.BOTTOM|Graphics.HCENTER);	
		}
		else if (kind[num]==Tree.TREE){
			// Race 4 reuses the first tree image, and any higher race draws no tree.
			if(Map.race[Y[num]][X[num]]<4)//Если раса валидна
				g.drawImage(treeIm[Map.race[Y[num]][X[num]]], x, y+10, Graphics.BOTTOM|Graphics.HCENTER);
			else if (Map.race[Y[num]][X[num]]==4)
				g.drawImage(treeIm[0], x, y+10, Graphics.BOTTOM|Graphics.HCENTER);
		}
		else if (kind[num]==Tree.GOBLIN){
			// Goblins are shifted down by an amount that depends on screen width: 25 from width
			// 230, 5 from 176, otherwise 0.
			dis_y=0;
			if(Game.W>=230)
				dis_y=25;
			else if(Game.W>=176)
				dis_y=5;
			else
				dis_y=0;
			
			try{g.drawImage(Tree.goblinIm[cur_cadr[num]], x, y+dis_y, Graphics.BOTTOM|Graphics.HCENTER);
			}
			catch(Exception e){
				// An out-of-range frame is reset to 0 and drawn again.
				cur_cadr[num]=0;
					g.drawImage(Tree.goblinIm[cur_cadr[num]], x, y+dis_y, Graphics.BOTTOM|Graphics.HCENTER);
			}
			
			if(System.currentTimeMillis()>next_cadr_time[num]){
				cur_cadr[num]=(cur_cadr[num]+1)%Tree.goblinIm.length;
				// Each goblin frame lasts TIME_GOLD_ANIM plus a random extra from Gold.rand, and
				// the frames wrap over the goblin images.
				next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_GOLD_ANIM+Gold.rand(Data.TIME_GOLD_ANIM/10);
			}	
		}
		else if (kind[num]==Tree.DEATH){
			// The death animation becomes a cross once 4*TIME_GOLD_ANIM has passed beyond its
			// scheduled next frame.
			if(System.currentTimeMillis()>next_cadr_time[num]+4*Data.TIME_GOLD_ANIM){
				kind[num]=Tree.CROSS;
				return;
			}
		
			try{
				g.drawImage(Tree.unit_dying[cur_cadr[num]], x, y-20, Graphics.VCENTER|Graphics.HCENTER);}
			catch(Exception e){
				// A frame index past the death images also ends the animation as a cross.
				kind[num]=Tree.CROSS;
			}	
		
			if(System.currentTimeMillis()>next_cadr_time[num]){
				// Death frames are not wrapped and advance about three times as fast as goblin
				// frames.
				cur_cadr[num]++;
				next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_GOLD_ANIM/3+Gold.rand(Data.TIME_GOLD_ANIM/10);
			}	
		}
	}
	
	public static void draw(Graphics g){
		for(int i=0;i<number;i++){
			drawOne(g, i);
		}
	}
}
