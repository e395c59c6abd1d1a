/*
 * Tracks the gold piles on the map in parallel static arrays, of which only the first number
 * entries are live. Map.obj_type and Map.obj_number point each grid cell back to its index, so
 * create and destroy shift entries and renumber those cells to keep both in step. init scans the
 * level tables, and draw animates each pile in the visible window; load must have filled the
 * images first.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Gold {

	public static Image ImGold;
	public static Image[] gold_anim_Im;

	public static int number = 0;
	public static int[] X = new int[50];
	public static int[] Y = new int[50];
	public static long[] next_cadr_time = new long[50];
	public static int[] cur_cadr = new int[50];

	public static Random r = new Random(System.currentTimeMillis());
	public static int rand(int mod) {
		return (r.nextInt() & 0x7FFF) % mod;
	}

	public static void load() {
		gold_anim_Im = new Image[5];

		try {
			ImGold = Image.createImage("/gold.png");
			for (int i = 0; i < 5; i++) {
				gold_anim_Im[i] = Image.createImage("/gold_anim" + (i + 1)
						+ ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void init() {
		number = 0;
		// A pile is made where the gold table holds 1 and the race table holds 4; the column j is
		// x and the row i is y.
		for (int i = 0; i < MapsInitObj.gold_tree_goblin[Game.LEV].length; i++) {
			for (int j = 0; j < MapsInitObj.gold_tree_goblin[Game.LEV][i].length; j++) {
				if (MapsInitObj.gold_tree_goblin[Game.LEV][i][j] == 1
						&& MapsInit.race[Game.LEV][i][j] == 4) {
					create(j, i);
				}
			}
		}
	}

	public static void create(int x, int y) {
		TurnCounter.createGold();
		number++;
		X[number - 1] = x;
		Y[number - 1] = y;
		Map.obj_type[y][x] = Map.obj_gold;
		Map.obj_number[y][x] = number - 1;

		cur_cadr[number - 1] = 0;
		// The first frame change comes after TIME_GOLD_ANIM plus up to a tenth more at random, so
		// piles don't animate in lockstep.
		next_cadr_time[number - 1] = System.currentTimeMillis()
				+ Data.TIME_GOLD_ANIM + rand(Data.TIME_GOLD_ANIM / 10);
	}

	/**
	 * Inserts at index num, moving later entries up one and renumbering their grid cells; unlike
	 * the two-argument create, it does not call TurnCounter.
	 */
	public static void create(int num, int x, int y) {
		number++;
		for (int i = number - 1; i > num; i--) {
			X[i] = X[i - 1];
			Y[i] = Y[i - 1];
			Map.obj_number[Y[i]][X[i]] = i;
		}
		X[num] = x;
		Y[num] = y;
		Map.obj_type[y][x] = Map.obj_gold;
		Map.obj_number[y][x] = num;
	}

	public static void destroy(int num) {
		TurnCounter.destroyGold(num);
		Map.obj_type[Y[num]][X[num]] = Map.obj_none;
		// Later entries move down one and their grid numbers drop to match; e.g. with 3 piles,
		// destroying 0 moves piles 1 and 2 to indexes 0 and 1.
		for (int i = num; i < number - 1; i++) {
			X[i] = X[i + 1];
			Y[i] = Y[i + 1];
			cur_cadr[i] = cur_cadr[i + 1];
			next_cadr_time[i] = next_cadr_time[i + 1];
			Map.obj_number[Y[i]][X[i]]--;
		}
		number--;
	}

	public static void drawOne(Graphics g, int num) {
		// Only piles inside the local window around the active hex are drawn.
		if (X[num] <= Map.activeHexX + Map.local_map_width / 2
				&& X[num] >= Map.activeHexX - Map.local_map_width / 2
				&& Y[num] <= Map.activeHexY + Map.local_map_height / 2
				&& Y[num] >= Map.activeHexY - Map.local_map_height / 2) {
			int x = Game.W / 2 + 2 * Map.hex_half_width_local
					* (X[num] - Map.activeHexX);
			int y = Game.H / 2 + 3 * Map.hex_half_height_local
					* (Y[num] - Map.activeHexY);

			// Both signs are checked since Java's % keeps the dividend's sign, so an offset of -1
			// gives -1, not 1.
			if (((Y[num] - Map.activeHexY) % 2) == 1
					|| ((Map.activeHexY - Y[num]) % 2) == 1) {
				if (Y[num] % 2 == 0)
					x -= Map.hex_half_width_local;
				else
					x += Map.hex_half_width_local;
			}

			g.drawImage(ImGold, x, y, Graphics.VCENTER | Graphics.HCENTER);

			g.drawImage(gold_anim_Im[cur_cadr[num]], x - 12, y - 7,
					Graphics.VCENTER | Graphics.HCENTER);

			if (System.currentTimeMillis() > next_cadr_time[num]) {
				// Frames cycle 0 to 4, matching the five animation images.
				cur_cadr[num] = (cur_cadr[num] + 1) % 5;
				next_cadr_time[num] = System.currentTimeMillis()
						+ Data.TIME_GOLD_ANIM + rand(Data.TIME_GOLD_ANIM / 10);
			}

		}
	}

	public static void draw(Graphics g) {
		for (int i = 0; i < number; i++) {
			drawOne(g, i);
		}
	}
}
