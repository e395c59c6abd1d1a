/*
 * Runs the in-level part of the game for a J2ME canvas, and levels are counted by LEV. The STAGE
 * value picks which handler actionLevel calls each frame: 0 plays the map, 1 shows the local menu,
 * 2 shows the briefing before a level and 3 the one after it. newGame and loadGame both end in
 * loadLevel, which loads the map, saves and parses the brief text before leaving STAGE at 2. Key
 * and pointer input either act on the map or menu at once, or set soft key flags in keys that the
 * stage handler reads and clears on its next call.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Game extends Menu {
	/**
	 * Current level index, used to index the MapsInit and MapsInitObj tables and to pick brief
	 * text 75 + 2 * LEV before a level and 76 + 2 * LEV after it.
	 */
	public static byte LEV;
	/**
	 * Starts at 10, which matches no stage case, so until loadLevel sets 2, actionLevel only draws
	 * the two-button soft bar from drawSoft's else branch.
	 */
	public static short STAGE = 10;
	public Game() {
		super();
		setloadCnt(5);
		loadSounds();
	}

	public void newGame() {
		active = true;
		// LEV must be reset before loadLevel, which reads it for both the map and the brief text
		// id.
		LEV = 0;
		Cheat.loadCheats();
		loadLevel();
	}

	public void pauseGame() {

	}

	public void resumeGame() {

	}

	public void loadGame() {
		super.loadGame();

		// loadLevel runs after super.loadGame, so it uses whatever LEV that call leaves.
		loadLevel();
		active = true;
	}

	public static void saveGame() {
		Menu.saveGame();
	}

	public static void loadLevel() {
		Map.loadMap();
		saveGame();
		// Brief text wraps to the paper image width minus 40; for example LEV 1 parses text 77.
		parsed = FontText.parseText(75 + LEV * 2, Hud.paper.getWidth() - 40,
				FontText.font_small_id);
		STAGE = 2;
	}

	public static void loadBriefText() {
		switch (STAGE) {
		case 2:

			break;
		case 3:

			break;

		default:
			break;
		}
	}

	public void gameLoop(Graphics g) {

		actionLevel(g);

	}

	/**
	 * Phase 0 loads HUD and menu images, 1 units and towers, 2 capital, gold, tree and map images,
	 * 3 cheats; any other phase loads nothing.
	 */
	public void nextLoadPhase(int phase) {
		switch (phase) {
		case 0:
			Hud.loadIm();
			LocalMenu.loadIm();
			break;

		case 1:
			Unit.load();
			Tower.load();
			break;
		case 2:
			Capital.loadImages();
			Gold.load();
			Tree.load();
			Map.loadImages();

			break;
		case 3:
			Cheat.loadCheats();
		}
	}

	public void stagePlaying(Graphics g) {
		// Each soft key flag is cleared as soon as it is read, so one press acts only once.
		if (keys[SOFT_L]) {
			keys[SOFT_L] = false;
			pauseGame();
			setNextScene(SCENE_MAIN);
		} else if (keys[SOFT_R]) {
			keys[SOFT_R] = false;
			// Right soft key opens the local menu by switching to stage 1 after LocalMenu.build.
			STAGE = 1;
			LocalMenu.build();
		} else {
			if (Map.global)
				Map.drawGlobalMap(g);
			else
				Map.drawLocalMap(g);
		}

	}

	public void stageLocalMenu(Graphics g) {
		if (keys[SOFT_L]) {
			keys[SOFT_L] = false;
			STAGE = 0;
		} else if (keys[SOFT_R]) {
			keys[SOFT_R] = false;
			LocalMenu.action();
		} else {
			Map.drawLocalMap(g);
			LocalMenu.draw(g);
		}
	}

	public void stageBefore(Graphics g) {
		if (keys[SOFT_L]) {
			keys[SOFT_L] = false;
			pauseGame();
			setNextScene(SCENE_MAIN);
		} else if (keys[SOFT_R]) {
			keys[SOFT_R] = false;
			STAGE = 0;

		} else {
			Map.drawLocalMap(g);
			Hud.drawBrief(g);
		}
	}

	public void stageAfter(Graphics g) {
		if (keys[SOFT_L]) {
			keys[SOFT_L] = false;
			pauseGame();
			setNextScene(SCENE_MAIN);
		} else if (keys[SOFT_R]) {
			keys[SOFT_R] = false;
			// Advances while levels remain; e.g. with 3 entries in MapsInit.race, LEV 0 and 1 move
			// on, while LEV 2 returns to the main scene.
			if (LEV < MapsInit.race.length - 1) {
				LEV++;
				STAGE = 2;
				loadLevel();
				Map.drawLocalMap(g);
				parsed = FontText.parseText(75 + LEV * 2, Hud.paper.getWidth()
						- 40, FontText.font_small_id);
			} else if (LEV == MapsInit.race.length - 1) {
				setNextScene(SCENE_MAIN);
			}

		} else {
			Map.drawLocalMap(g);
			Hud.drawBrief(g);
		}
	}

	public static void loadBckg() {
	}

	public void viewBckg(Graphics g) {
	}

	public void viewSoft(Graphics g) {
		switch (STAGE) {
		case 0:

			break;

		default:
			break;
		}
	}

	public static Random r = new Random(System.currentTimeMillis());

	/**
	 * Masking with 0x7FFF keeps the value in 0..32767, so the result is in 0..mod-1; e.g. nextInt
	 * of -1 gives 32767, and with mod 10 returns 7. mod must be positive, as zero throws
	 * ArithmeticException.
	 */
	public static int rand(int mod) {
		return (r.nextInt() & 0x7FFF) % mod;
	}

	public void actionLevel(Graphics g) {
		switch (STAGE) {
		case 0:
			stagePlaying(g);
			break;
		case 1:
			stageLocalMenu(g);
			break;
		case 2:
			stageBefore(g);
			break;
		case 3:
			stageAfter(g);
			break;

		default:
			break;
		}

		// The soft bar is drawn after every stage handler, so it sits on top of that frame.
		drawSoft(g);
	}

	public static void drawSoft(Graphics g) {
		if (STAGE == 0 || STAGE == 3 || STAGE == 2 || STAGE == 1) {
			Hud.drawSoft(g);
		} else {

			// Builds two buttons from a left cap, tiled middle pieces and a right cap, spanning 0
			// to W/2-10 and W/2+10 to W.
			g.drawImage(LocalMenu.soft_left, 0, H,
					Graphics.LEFT | Graphics.BOTTOM);

			// Tile count is the gap between caps divided by the middle width, plus one; e.g. W
			// 240, caps 10, middle 20 gives 90/20+1 = 5 tiles, the last one running under the
			// right cap.
			for (int i = 0; i < ((W / 2 - 10 - LocalMenu.soft_left.getWidth() - LocalMenu.soft_right
					.getWidth()) / LocalMenu.soft_middle.getWidth()) + 1; i++)
				g.drawImage(
						LocalMenu.soft_middle,
						LocalMenu.soft_left.getWidth() + i
								* LocalMenu.soft_middle.getWidth(), H,
						Graphics.LEFT | Graphics.BOTTOM);

			g.drawImage(LocalMenu.soft_right, W / 2 - 10, H,
					Graphics.RIGHT | Graphics.BOTTOM);

			g.drawImage(LocalMenu.soft_left, W / 2 + 10, H,
					Graphics.LEFT | Graphics.BOTTOM);

			for (int i = 0; i < ((W / 2 - 10
					- LocalMenu.soft_left.getWidth() - LocalMenu.soft_right
					.getWidth()) / LocalMenu.soft_middle.getWidth()) + 1; i++)
				g.drawImage(
						LocalMenu.soft_middle,
						W / 2 + 10 + LocalMenu.soft_left.getWidth() + i
								* LocalMenu.soft_middle.getWidth(), H,
						Graphics.LEFT | Graphics.BOTTOM);

			g.drawImage(LocalMenu.soft_right, W, H,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public void numKeyPressed(int key) {
		// Number keys only act in the new game and continue scenes; any other scene ignores them.
		if (curScene != SCENE_GAME && curScene != SCENE_CONTINUE)
			return;
		switch (STAGE) {
		case 0:
			// In stage 0 every key goes to the cheat buffer first, before its normal action.
			Cheat.addInt(key);
			Cheat.actionCheat();
			switch (key) {
			case 0:
				// Key 0 acts only when the player whose turn it is has the race set as the human
				// race for this level.
				if (Players.players[Players.turns].race == MapsInitObj.player_race[LEV])
					Players.key0();
				break;
			case 1:
				// Keys 1 to 9 follow the keypad layout, moving the active hex in that direction,
				// with 5 as the centre action.
				Map.jumpLeftUp();
				break;
			case 2:
				Map.jumpUp();
				break;
			case 3:
				Map.jumpRightUp();
				break;
			case 4:
				Map.jumpLeft();
				break;
			case 5:
				Players.key5();
				break;
			case 6:
				Map.jumpRight();
				break;
			case 7:
				Map.jumpLeftDown();
				break;
			case 8:
				Map.jumpDown();
				break;
			case 9:
				Map.jumpRightDown();
				break;
			case 10:
				Map.global = !Map.global;
				break;

			default:
				break;
			}

			// Debug output: money of every player whose race owns the active hex, for that hex's
			// territory.
			for (int i = 0; i < Players.num_of_players; i++) {
				if (Players.players[i].race == Map.race[Map.activeHexY][Map.activeHexX]) {
					System.out.println(Data.RACENAME[Players.players[i].race]
							+ "  territory  "
							+ Map.territory[Map.activeHexY][Map.activeHexX]
							+ "  money  "
							+ Players.players[i].money[Map.territory[Map.activeHexY][Map.activeHexX]]);
				}
			}
			try {
				System.out.println(Data.RACENAME[0] + "  money="
						+ Players.players[0].money.length + "  monet last= "
						+ Players.players[0].money_last_step.length
						+ "  num of ter = "
						+ Players.players[0].num_of_territories);
			} catch (Exception e) {
				// debug output only
			}
			break;
		case 1:
			switch (key) {
			case 2:
				// Up and down wrap around; e.g. with 4 items, moving up from 0 selects 3.
				if (LocalMenu.active > 0)
					LocalMenu.active--;
				else
					LocalMenu.active = LocalMenu.number - 1;
				break;
			case 5:
				LocalMenu.action();
				break;
			case 8:
				if (LocalMenu.active < LocalMenu.number - 1)
					LocalMenu.active++;
				else
					LocalMenu.active = 0;
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	public void numKeyReleased(int key) {
	}

	protected void pointerPressed(int x, int y) {
		System.out.println(x + ":" + y);
		int softWidth;
		// A game scene gives narrow 30-pixel soft key zones; other scenes split the bottom bar
		// into halves.
		if (SC_DATA[curScene][0] == SC_TYPE_GAME)
			softWidth = 30;
		else
			softWidth = W / 2 - 20;

		// The bottom 30 pixels form the soft key strip.
		if (y >= H - 30 && x <= softWidth) {
			Menu.keys[Menu.SOFT_L] = true;
			return;
		}
		if (y >= H - 30 && x >= W - softWidth) {
			Menu.keys[Menu.SOFT_R] = true;
			return;
		}

		if (STAGE == 0 && SC_DATA[curScene][0] == SC_TYPE_GAME) {
			// A 30-pixel wide zone in the middle of the soft strip toggles the global map.
			if (y >= H - 30 && x >= W / 2 - 15 && x <= W / 2 + 15) {
				Map.global = !Map.global;
				return;
			}
			// top-left corner fills the current player's treasury, top-right
			// corner ends the level
			if (y < 30) {
				if (x < 30) {
					for (int i = 0; i < Players.players[Players.turns].num_of_territories; i++)
						Players.players[Players.turns].money[i] = 100000;
				} else if (x > W - 30) {
					STAGE = 3;
					Menu.parsed = FontText.parseText(76 + LEV * 2,
							Hud.paper.getWidth() - 40, FontText.font_small_id);
				}
			}
			// Taps on the top HUD band or on the global map do not pick hexes.
			if (y < Hud.hud_up.getHeight() || Map.global)
				return;

			System.out.println(Map.hex_half_height_local + ":"
					+ Map.hex_half_width_local);

			// find the hex row/column under the pointer, relative to the active hex
			int row = 0;
			// Rows sit 3 * half height apart, each hit band 2 * half height tall around its
			// centre; e.g. H 320, half height 10: row 0 is 150 < y < 170, row 1 is 180 < y < 200.
			// Taps in the gaps keep row 0.
			for (int i = -Map.local_map_height / 2; i < Map.local_map_height / 2; i++) {
				if (y > H / 2 - Map.hex_half_height_local + i * 3
						* Map.hex_half_height_local
						&& y < H / 2 + Map.hex_half_height_local + i * 3
								* Map.hex_half_height_local)
					row = i;
			}
			int column = 0;
			for (int i = -Map.local_map_width / 2; i < Map.local_map_width / 2; i++) {
				int delta = 0;
				// Rows an odd distance away are shifted half a hex, left or right by the active
				// row's parity, matching the shift Gold.drawOne uses.
				if (row % 2 != 0) {
					if (Map.activeHexY % 2 == 0)
						delta = Map.hex_half_width_local;
					else
						delta = -Map.hex_half_width_local;
				}
				System.out.println(delta);
				if (x > W / 2 - Map.hex_half_width_local + i * 2
						* Map.hex_half_width_local + delta
						&& x < W / 2 + Map.hex_half_width_local + i * 2
								* Map.hex_half_width_local + delta)
					column = i;
			}
			System.out.println(row + "  " + column);

			// Offsets that land outside the map grid are ignored.
			if (Map.activeHexY + row < 0 || Map.activeHexX + column < 0
					|| Map.activeHexY + row >= Map.race.length
					|| Map.activeHexX + column >= Map.race[0].length)
				return;

			// Tapping the active hex works like key 5; another hex becomes active unless its race
			// value is 100.
			if (row == 0 && column == 0) {
				Players.players[Players.turns].key5();
			} else if (Map.race[Map.activeHexY + row][Map.activeHexX + column] != 100) {
				Map.activeHexX += column;
				Map.activeHexY += row;
			}
		}

		if (STAGE == 1 && SC_DATA[curScene][0] == SC_TYPE_GAME) {
			for (int i = 0; i < LocalMenu.number; i++) {
				// Buttons stack from H/2 - bh*n/2 - bh*(n-1)/10, stepping by 6/5 of the active
				// button height; a hit both selects and runs that item.
				if (y > H / 2 - LocalMenu.button_height * LocalMenu.number / 2 - LocalMenu.button_height
						* (LocalMenu.number - 1) / 10 + i
						* LocalMenu.button_active.getHeight() * 6 / 5
						&& y < H / 2 - LocalMenu.button_height * LocalMenu.number / 2 - LocalMenu.button_height
								* (LocalMenu.number - 1) / 10 + i
								* LocalMenu.button_active.getHeight() * 6 / 5
								+ LocalMenu.button_active.getHeight()
						&& x > W / 2 - LocalMenu.button_active.getWidth() / 2
						&& x < W / 2 + LocalMenu.button_active.getWidth() / 2) {
					LocalMenu.active = i;
					LocalMenu.action();
				}
			}
		}

		if (STAGE == 3 && SC_DATA[curScene][0] == SC_TYPE_GAME) {
			// The arrow hit zones are padded by 10 pixels around the arrow at the paper's top and
			// bottom right corner; taps are turned into the key codes for '2' and '8'.
			if (x > (W + Hud.paper.getWidth()) / 2 - Hud.arrow_up.getWidth() - 10
					&& x < (W + Hud.paper.getWidth()) / 2 + 10
					&& y > (H - Hud.paper.getHeight()) / 2 - 10
					&& y < (H - Hud.paper.getHeight()) / 2
							+ Hud.arrow_up.getHeight() + 10) {
				System.out.println("----------------------UP");
				keyPressed(KEY_NUM2);
			}
			if (x > (W + Hud.paper.getWidth()) / 2 - Hud.arrow_up.getWidth() - 10
					&& x < (W + Hud.paper.getWidth()) / 2 + 10
					&& y > (H + Hud.paper.getHeight()) / 2
							- Hud.arrow_up.getHeight() - 10
					&& y < (H + Hud.paper.getHeight()) / 2
							+ Hud.arrow_up.getHeight() + 10) {
				System.out.println("----------------------DOWN");
				keyPressed(KEY_NUM8);
			}
		}

		// List rows are itemH + 3 tall from itemTop; e.g. itemTop 50, itemH 20, y 97 gives pos 2.
		// Rows at or past itemMaxVis are ignored; otherwise the row is selected and FIRE raised.
		if (SC_DATA[curScene][0] == SC_TYPE_LIST && x > W / 20 && x < W - W / 20
				&& y > itemTop && y < itemTop + (itemCnt + 1) * (itemH + 3)) {
			int rY = y - itemTop;
			int pos = rY / (itemH + 3);
			if (pos + itemShift >= itemMaxVis)
				return;
			curItem = pos + itemShift;
			keys[FIRE] = true;
		}
	}

	/**
	 * Uses the same arrow zones as pointerPressed, so a tap gives a press and release of keys 2
	 * and 8.
	 */
	protected void pointerReleased(int x, int y) {
		System.out.println("released");
		if (STAGE == 3 && SC_DATA[curScene][0] == SC_TYPE_GAME) {
			System.out.println("inside");
			System.out.println(x + ":" + y);
			if (x > (W + Hud.paper.getWidth()) / 2 - Hud.arrow_up.getWidth() - 10
					&& x < (W + Hud.paper.getWidth()) / 2 + 10
					&& y > (H - Hud.paper.getHeight()) / 2 - 10
					&& y < (H - Hud.paper.getHeight()) / 2
							+ Hud.arrow_up.getHeight() + 10) {
				System.out.println("----------------------UP real");
				keyReleased(KEY_NUM2);
			}
			if (x > (W + Hud.paper.getWidth()) / 2 - Hud.arrow_up.getWidth() - 10
					&& x < (W + Hud.paper.getWidth()) / 2 + 10
					&& y > (H + Hud.paper.getHeight()) / 2
							- Hud.arrow_up.getHeight() - 10
					&& y < (H + Hud.paper.getHeight()) / 2
							+ Hud.arrow_up.getHeight() + 10) {
				System.out.println("----------------------DOWN real");
				keyReleased(KEY_NUM8);
			}
		}
	}
}
