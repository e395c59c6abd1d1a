/*
 * Keeps the capitals on the hex map as parallel static arrays. Slots 0 to number-1 hold each
 * capital's race, hex position, current animation frame and the time of its next frame change.
 * Every capital's hex is marked obj_capital in Map.obj_type, and its Map.obj_number holds the
 * capital's index, so create, move and destroy rewrite those map cells whenever slots shift. init
 * places one capital per territory of two or more hexes, and the two rebuild methods check
 * capitals against the current map and territories, removing stale ones and placing missing ones.
 * loadImages must run before draw, which renders the visible capitals and advances their frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Capital
{
    /**
     * capIm holds one base image per race index 0 to 3. cap_anim_im holds each race's overlay
     * frames, and the length of each race's array sets the frame cycle in drawOne.
     */
    public static Image capIm[], cap_anim_im[][];
    public static int number=0;

    /**
     * Slots 0 to number-1 are live, out of 50.
     */
    public static int race[]=new int[50], X[]=new int[50], Y[]=new int[50];
    /**
     * Time in milliseconds after which drawOne moves cur_cadr to the next frame.
     */
    public static long next_cadr_time[]=new long[50];
    public static int cur_cadr[]=new int[50];

    public static void loadImages()
    {
        capIm=new Image[4];
        cap_anim_im=new Image[4][];
        try
        {
            capIm[0]=Image.createImage("/h_stolica.png");
            cap_anim_im[0]=new Image[1];
            capIm[1]=Image.createImage("/o_stolica.png");
            cap_anim_im[1]=new Image[5];
            // Race 1 gets five overlay frames and race 2 gets two.
            for (int i=0; i<5; i++) cap_anim_im[1][i]=Image.createImage("/o_stolica_anim"+(i+1)+".png");
            capIm[2]=Image.createImage("/e_stolica.png");
            cap_anim_im[2]=new Image[2];
            for (int i=0; i<2; i++) cap_anim_im[2][i]=Image.createImage("/e_stolica_anim"+(i+1)+".png");
            capIm[3]=Image.createImage("/u_stolica.png");
            // Race 3's frame array has four slots and the loop loads the first three; drawOne
            // draws only indices below 3, while the cycle length stays 4.
            cap_anim_im[3]=new Image[4];
            for (int i=0; i<3; i++) cap_anim_im[3][i]=Image.createImage("/u_stolica_anim"+(i+1)+".png");
        }
        catch (Exception e)
        {
            // A failed load leaves the remaining images null, and the error is only printed.
            e.printStackTrace();
        }
    }

    public static void init()
    {
        number=0;
        // Walks every territory of every player; territories of a single hex get no capital.
        for (int i=0; i<Players.num_of_players; i++)
        for (int j=0; j<Players.players[i].num_of_territories; j++)
        if (Players.players[i].num_of_hexes[j]>=2)
        {
            int r;
            // Retries random hex picks until one holds no object, so an existing object is never
            // overwritten.
            do r=Game.rand(Players.players[i].num_of_hexes[j]);
            while (Map.obj_type[Players.players[i].territory_y[j][r]][Players.players[i].territory_x[j][r]]!=Map.obj_none);
            create(Players.players[i].territory_x[j][r], Players.players[i].territory_y[j][r]);
        }
    }

    public static void reset()
    {
        number=0;
    }

    public static void create(int x, int y)
    {
        // Reports the new capital before it is appended at index number-1; the inserting overload
        // below does not make this call.
        TurnCounter.createCapital();

        number++;
        X[number-1]=x;
        Y[number-1]=y;
        race[number-1]=Map.race[y][x];
        Map.obj_type[y][x]=Map.obj_capital;
        Map.obj_number[y][x]=number-1;
        cur_cadr[number-1]=0;
        // The next frame change is one animation period away, plus a random extra from Gold.rand
        // of a tenth of that period, so capitals created together do not animate in step.
        next_cadr_time[number-1]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
    }

    /**
     * Inserts a capital at index num instead of appending, so num must lie between 0 and the old
     * count.
     */
    public static void create(int num, int x, int y)
    {
        number++;

        // Shifts entries num..number-2 up by one to open slot num, with their animation frames.
        // The map index of each moved capital is rewritten so its hex still points at it.
        for (int i=number-1; i>num; i--)
        {
            race[i]=race[i-1];
            X[i]=X[i-1];
            Y[i]=Y[i-1];
            cur_cadr[i]=cur_cadr[i-1];
            next_cadr_time[i]=next_cadr_time[i-1];
            Map.obj_number[Y[i]][X[i]]=i;
        }

        race[num]=Map.race[y][x];
        X[num]=x;
        Y[num]=y;
        Map.obj_type[y][x]=Map.obj_capital;
        Map.obj_number[y][x]=num;
        cur_cadr[num]=0;
        next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
    }

    public static void move(int num, int x, int y)
    {
        // Moves capital num without changing its index; only the old hex's type is cleared, and
        // the new hex gets both the type and the index.
        Map.obj_type[Y[num]][X[num]]=Map.obj_none;
        X[num]=x;
        Y[num]=y;
        Map.obj_type[y][x]=Map.obj_capital;
        Map.obj_number[y][x]=num;
    }

    public static void destroy(int num)
    {
        // TurnCounter is told before the slots shift, so num still refers to the capital being
        // removed.
        TurnCounter.destroyCapital(num);

        Map.obj_type[Y[num]][X[num]]=Map.obj_none;
        // Shifts later capitals down one slot and lowers each moved capital's map index to match.
        // Example: with 3 capitals, destroy(0) moves slots 1 and 2 to 0 and 1, and their hexes'
        // obj_number go from 1 and 2 to 0 and 1.
        for (int i=num; i<number-1; i++)
        {
            race[i]=race[i+1];
            X[i]=X[i+1];
            Y[i]=Y[i+1];
            cur_cadr[i]=cur_cadr[i+1];
            next_cadr_time[i]=next_cadr_time[i+1];
            Map.obj_number[Y[i]][X[i]]--;
        }
        number--;
    }

    public static void drawOne(Graphics g, int num)
    {
        // Skips capitals outside the local view, which spans half the local map width and half its
        // height on each side of the active hex.
        if (X[num]>Map.activeHexX+Map.local_map_width/2 || X[num]<Map.activeHexX-Map.local_map_width/2 || Y[num]>Map.activeHexY+Map.local_map_height/2 || Y[num]<Map.activeHexY-Map.local_map_height/2) return;

        // Columns are two half-widths apart and rows three half-heights apart, measured from the
        // screen centre at the active hex.
        int x=Game.W/2+2*Map.hex_half_width_local*(X[num]-Map.activeHexX);
        int y=Game.H/2+3*Map.hex_half_height_local*(Y[num]-Map.activeHexY);
        // Java's % keeps the sign, so both differences are tested to catch an odd row offset in
        // either direction. For example, a difference of -3 gives -1, but 3%2 gives 1. Only rows
        // at an odd offset are staggered, and the direction of the shift depends on whether the
        // capital's row is even.
        if ((Y[num]-Map.activeHexY)%2==1 || (Map.activeHexY-Y[num])%2==1)
        {
            if (Y[num]%2==0) x-=Map.hex_half_width_local;
            else x+=Map.hex_half_width_local;
        }
            // The base image is drawn 5 pixels above the hex centre, and each race's overlay below
            // has its own offset.
            g.drawImage(capIm[race[num]], x, y-5, Graphics.VCENTER|Graphics.HCENTER);
            // animation overlay, offset per race
            switch (race[num])
            {
                case 1:
                    g.drawImage(cap_anim_im[1][cur_cadr[num]], x+16, y-4, Graphics.VCENTER|Graphics.HCENTER);
                    break;
                case 2:
                    g.drawImage(cap_anim_im[2][cur_cadr[num]], x-10, y, Graphics.VCENTER|Graphics.HCENTER);
                    break;
                case 3:
                    // Race 3 draws frames 0 to 2 only, so at frame 3 just the base image shows.
                    if (cur_cadr[num]<3)
                    g.drawImage(cap_anim_im[3][cur_cadr[num]], x+1, y-3, Graphics.VCENTER|Graphics.HCENTER);
                    break;
                default:
                    break;
            }
        // The frame advances after drawing, so the new frame appears on the next draw. The modulo
        // wraps back to 0, and race 0's single frame stays at 0.
        if (System.currentTimeMillis()>next_cadr_time[num])
        {
            cur_cadr[num]=(cur_cadr[num]+1)%cap_anim_im[race[num]].length;
            next_cadr_time[num]=System.currentTimeMillis()+Data.TIME_BUILDIN_ANIM+Gold.rand(Data.TIME_BUILDIN_ANIM/10);
        }
    }

    public static void draw(Graphics g)
    {
        for (int i=0; i<number; i++) drawOne(g, i);
	}

    public static void rebuild()
    {
        for (int i=0; i<number; i++)
        {
            // pl becomes the index of the first player of this race; if no player matches, the
            // race value itself is used as the index.
            int pl=race[i];
            for (int j=0; j<Players.num_of_players; j++)
            if (Players.players[j].race==race[i])
            {
                pl=j;
                break;
            }

            // Removes a capital whose hex changed race or whose territory shrank below two hexes.
            // The i-- re-examines the slot that the shift filled.
            if (race[i]!=Map.race[Y[i]][X[i]] || Players.players[pl].num_of_hexes[Map.territory[Y[i]][X[i]]]<2)
            {
                destroy(i);
                i--;
            }
        }

        // Second pass: every territory of two or more hexes that lacks a capital of its owner's
        // race gets one.
        for (int i=0; i<Players.num_of_players; i++)
        for (int j=0; j<Players.players[i].num_of_territories; j++)
        if (Players.players[i].num_of_hexes[j]>=2)
        {
            boolean has=false;
            // Looks for an existing capital of this player's race inside territory j.
            for (int k=0; k<number; k++)
            if (race[k]==Players.players[i].race && Map.territory[Y[k]][X[k]]==j)
            {
                has=true;
            }
            if (!has)
            {
                // free marks the hexes of the territory that hold no object, and free_num counts
                // them.
                boolean free[]=new boolean[Players.players[i].num_of_hexes[j]];
                int free_num=0;
                for (int k=0; k<Players.players[i].num_of_hexes[j]; k++)
                {
                if (Map.obj_type[Players.players[i].territory_y[j][k]][Players.players[i].territory_x[j][k]]==Map.obj_none)
                {
                    free[k]=true;
                    free_num++;
                }
                }

                // no empty hex: clear a tree, or else remove the strongest unit or a tower
                if (free_num==0)
                {
                int max_lev_unit=0, max_lev_tower=0;
                boolean unit_exists=false;
                int unit_number=0, tower_number=0;

                // The first tree found is removed and the scan ends there. Otherwise the scan
                // records the highest-level unit and tower, and >= picks the later hex on a tie.
                for (int k=0; k<Players.players[i].num_of_hexes[j]; k++)
				{
                    if (Map.obj_type[Players.players[i].territory_y[j][k]][Players.players[i].territory_x[j][k]]==Map.obj_tree)
                    {
						Tree.destroy(Map.obj_number[Players.players[i].territory_y[j][k]][Players.players[i].territory_x[j][k]]);
						free[k]=true;
						free_num++;
						break;
					}

                if (Map.obj_type[Players.players[i].territory_y[j][k]][Players.players[i].territory_x[j][k]]==Map.obj_unit)
                {
					unit_exists=true;
					if (Unit.level[Map.obj_number[Players.players[i].territory_y[j][k]][Players.players[i].territory_x[j][k]]]>=max_lev_unit)
					{
                        max_lev_unit=Unit.level[Map.obj_number[Players.players[i].territory_y[j][k]][Players.players[i].territory_x[j][k]]];
                        unit_number=k;
                       }
                }

				if (Map.obj_type[Players.players[i].territory_y[j][k]][Players.players[i].territory_x[j][k]]==Map.obj_tower)
				{
				if (Tower.level[Map.obj_number[Players.players[i].territory_y[j][k]][Players.players[i].territory_x[j][k]]]>=max_lev_tower)
					{max_lev_tower=Tower.level[Map.obj_number[Players.players[i].territory_y[j][k]][Players.players[i].territory_x[j][k]]];
					tower_number=k;}
				}
                }
                if (free_num==0)
                {
                // When no tree was cleared, a unit is removed in preference to a tower.
                if (unit_exists)
                    {
						Unit.dismiss(Map.obj_number[Players.players[i].territory_y[j][unit_number]][Players.players[i].territory_x[j][unit_number]]);
						free[unit_number]=true;
                        free_num++;
                    }
					else
					{Tower.dismiss(Map.obj_number[Players.players[i].territory_y[j][tower_number]][Players.players[i].territory_x[j][tower_number]]);
						free[tower_number]=true;
                        free_num++;
                    }
                }
                }

                // Picks the place-th free hex, counting from 0. The scan stops just past it, so
                // free_place-1 is its index. Example: free = {no, yes, no, yes} with place 1 ends
                // at free_place 4, giving index 3.
                int place=Game.rand(free_num);
                int free_place=0, count=0;
                while (count<=place)
                {
                    if (free[free_place]) count++;
                    free_place++;
                }

                create(Players.players[i].territory_x[j][free_place-1], Players.players[i].territory_y[j][free_place-1]);
            }
        }
    }

    /**
     * Runs the same check as rebuild() for the single race R, using the first player of that race.
     */
    public static void rebuild(int R)
    {
        int pl=R;
        for (int j=0; j<Players.num_of_players; j++)
        if (Players.players[j].race==R)
        {
            pl=j;
            break;
        }

        // Removes R capitals on hexes that are no longer R, and capitals of other races on hexes
        // that became R.
        for (int i=0; i<number; i++)
        if ((race[i]==R && Map.race[Y[i]][X[i]]!=R) || (race[i]!=R && Map.race[Y[i]][X[i]]==R))
        {
            destroy(i);
            i--;
        }
        else
		{if (race[i]==R && Players.players[pl].num_of_hexes[Map.territory[Y[i]][X[i]]]<2)
        {
			// A capital in a territory of fewer than two hexes is replaced by a tree. Its position
			// is saved first because destroy shifts the slot.
			int x=X[i];
			int y=Y[i];
            destroy(i);
			Tree.create(x, y, Tree.TREE);
            i--;
		}
        }

        for (int j=0; j<Players.players[pl].num_of_territories; j++)
        if (Players.players[pl].num_of_hexes[j]>=2)
        {
            boolean has=false;
            // Keeps the first R capital found in territory j and destroys any others. destroy(k--)
            // passes k, and the loop's k++ brings it back to the same slot.
            for (int k=0; k<number; k++)
            if (race[k]==R && Map.territory[Y[k]][X[k]]==j)
            {
                if (!has) has=true;
                else
				{
					destroy(k--);
				}
            }
            if (!has)
            {
				boolean free[]=new boolean[Players.players[pl].num_of_hexes[j]];
				for (int l=0; l<free.length-1; l++)
				{
					free[l]=false;
				}
                int free_num=0;
                for (int k=0; k<Players.players[pl].num_of_hexes[j]; k++)
				{
                if (Map.obj_type[Players.players[pl].territory_y[j][k]][Players.players[pl].territory_x[j][k]]==Map.obj_none)
                {
                    free[k]=true;
                    free_num++;
                }
				}
				// no empty hex: clear a tree, or else remove the strongest unit or tower
				if (free_num==0)
				{
				int max_lev_unit=0, max_lev_tower=0;
                boolean unit_exists=false;
                int unit_number=0, tower_number=0;
				 for (int k=0; k<Players.players[pl].num_of_hexes[j]; k++)
				{
            if (Map.obj_type[Players.players[pl].territory_y[j][k]][Players.players[pl].territory_x[j][k]]==Map.obj_tree)
            {
				Tree.destroy(Map.obj_number[Players.players[pl].territory_y[j][k]][Players.players[pl].territory_x[j][k]]);
				free[k]=true;
				free_num++;
				break;
            }
					if (Map.obj_type[Players.players[pl].territory_y[j][k]][Players.players[pl].territory_x[j][k]]==Map.obj_unit)
					{
						unit_exists=true;
						if (Unit.level[Map.obj_number[Players.players[pl].territory_y[j][k]][Players.players[pl].territory_x[j][k]]]>=max_lev_unit)
						{max_lev_unit=Unit.level[Map.obj_number[Players.players[pl].territory_y[j][k]][Players.players[pl].territory_x[j][k]]];
							unit_number=k;}
					}
					if (Map.obj_type[Players.players[pl].territory_y[j][k]][Players.players[pl].territory_x[j][k]]==Map.obj_tower)
					{if (Tower.level[Map.obj_number[Players.players[pl].territory_y[j][k]][Players.players[pl].territory_x[j][k]]]>=max_lev_tower) 
						{max_lev_tower=Tower.level[Map.obj_number[Players.players[pl].territory_y[j][k]][Players.players[pl].territory_x[j][k]]];
						tower_number=k;}
					}
				 }

				 if (free_num==0)
				 {
				 if (unit_exists)
                    {
						Unit.dismiss(Map.obj_number[Players.players[pl].territory_y[j][unit_number]][Players.players[pl].territory_x[j][unit_number]]);
						free[unit_number]=true;
                        free_num++;
                    }
					else
					{Tower.dismiss(Map.obj_number[Players.players[pl].territory_y[j][tower_number]][Players.players[pl].territory_x[j][tower_number]]);
						free[tower_number]=true;
                        free_num++;
                    }
				}
				}
					// Unlike rebuild(), the capital goes on the first free hex rather than a
					// random one.
					for (int i=0; i<Players.players[pl].num_of_hexes[j]; i++)
					{
						if (free[i])
						{create(Players.players[pl].territory_x[j][i], Players.players[pl].territory_y[j][i]);
							break;
						}
					}
            }
        }
    }
}
