/*
 * Builds, draws and executes the context menu of buttons for the active hex. build picks an item
 * list by owner and object type, adds "Undo" when TurnCounter has recorded actions, and always
 * adds "Task" last. number holds the item count and active holds the highlighted index, which draw
 * shows and action reads. The item strings are internal keys: drawButtonText maps them to text ids
 * and action compares against them, so the three places must use identical strings.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LocalMenu {
	
	public static final int button_height = 20;
	public static final int button_width = 120;
	
	public static final int type_hex = 0;
	public static final int type_unit = 1;
	public static final int type_tower = 2;
	public static final int type_other = 3;
	
	/**
	 * Count of entries in text that draw iterates over; every builder and each append keeps it
	 * equal to text.length.
	 */
	public static int number = 0;
	/**
	 * Index of the highlighted entry; build resets it to 0 so a new menu opens on its first item.
	 */
	public static int active = 0;
	/**
	 * Records which builder ran, which limits the type-specific entries action will test.
	 */
	public static int type = type_hex;
	public static String[] text;
	
	public static Image button_passive;
	public static Image button_active;
	
	public static Image header_left;
	public static Image header_middle;
	public static Image header_right;
	
	public static Image soft_left;
	public static Image soft_middle;
	public static Image soft_right;
	
	public static Image background;
	
	public static void loadIm() {
		try {
			button_passive = Image.createImage("/hud_button.png");
			button_active = Image.createImage("/hud_button_active.png");
			
			header_left = Image.createImage("/hud_header_left.png");
			header_middle = Image.createImage("/hud_header_middle.png");
			header_right = Image.createImage("/hud_header_right.png");
			
			soft_left = Image.createImage("/hud_soft_left.png");
			soft_middle = Image.createImage("/hud_soft_middle.png");
			soft_right = Image.createImage("/hud_soft_right.png");

			background = Image.createImage("/hud_bg.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void build(){
		active = 0;
		
		
		// The enemy check comes first, so a unit or tower on another race's hex gets only the End
		// turn menu; a capital is treated the same way.
		if (Map.race[Map.activeHexY][Map.activeHexX] != Players.players[Players.turns].race)							buildTypeOther(); 				//enemy hex
		else if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_capital)							buildTypeOther(); 				//capital
		else if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_unit)	buildTypeUnit();		//menu for character
		else if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_tower)			buildTypeTower();		//menu for tower
		else 																														buildTypeHex();		//menu for hex field
		
		// Growing the list copies it into an array one longer, appends the label, then copies it
		// back into a fresh array.
		if (TurnCounter.num_of_actions > 0) {
			String[] text_copy = new String[text.length + 1];
			System.arraycopy(text, 0, text_copy, 0, text.length);
			text_copy[text_copy.length - 1] = "Undo";
			text = null;
			System.gc();
			text = new String[text_copy.length];
			System.arraycopy(text_copy, 0, text, 0, text_copy.length);
			number ++;
		}
		
		// "Task" is appended unconditionally, so it is always the last entry and number grows to
		// match.
		String[] text_copy = new String[text.length + 1];
		System.arraycopy(text, 0, text_copy, 0, text.length);
		text_copy[text_copy.length - 1] = "Task";
		text = null;
		System.gc();
		text = new String[text_copy.length];
		System.arraycopy(text_copy, 0, text, 0, text_copy.length);
		number ++;
	}
	
	public static void buildTypeUnit(){
		type = type_unit;
		
		text = null;
		System.gc();
		
		// Upgrade is offered only below level 3 and when the territory's treasury covers
		// Data.MONEY_UNIT_UPGRADE; towers use a level limit of 2.
		if (Unit.level[Map.obj_number[Map.activeHexY][Map.activeHexX]] < 3 && Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] >= Data.MONEY_UNIT_UPGRADE) {
			number = 3;
			text = new String[] { "UpgradeU", "DismissU", "End turn (0)"  };
		} else {
			number = 2;
			text = new String[] { "DismissU", "End turn (0)" };
		}
	}
	
	public static void buildTypeTower(){
		type = type_tower;
		
		text = null;
		System.gc();
		
		if (Tower.level[Map.obj_number[Map.activeHexY][Map.activeHexX]] < 2 && Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] >= Data.MONEY_TOWER_UPGRADE) {
			number = 3;
			text = new String[] { "UpgradeT", "DismissT", "End turn (0)"  };
		} else {
			number = 2;
			text = new String[] { "DismissT", "End turn (0)" };
		}
	}
	
	public static void buildTypeHex(){
		// Three tiers: money below the unit price gives only End turn; money below the tower
		// price, or a tree on the hex, adds "Buy unit"; otherwise both purchases are offered.
		if (Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] < Data.MONEY_UNIT_UPGRADE) {
			number = 1;
			type = type_hex;
			text = null;
			System.gc();
			text = new String[] { "End turn (0)" };
		} else if (Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] < Data.MONEY_TOWER_UPGRADE || Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_tree) {
			number = 2;
			type = type_hex;
			text = null;
			System.gc();
			text = new String[] { "Buy unit", "End turn (0)" };
		} else {
			number = 3;
			type = type_hex;
			text = null;
			System.gc();
			
			text = new String[] { "Buy unit", "Buy tower", "End turn (0)" };
		}
	}
	
	public static void buildTypeOther(){
		number = 1;
		type = type_other;
		text = null;
		System.gc();
		text = new String[]{"End turn (0)"};
	}
		
	public static void draw(Graphics g){
		// y0 centres the stack: number button heights plus a gap of one fifth of a height between
		// buttons. Example: H=208, number=3: 104 - 30 - 4 = 70.
		int x0 = Game.W / 2 - button_width / 2;
		int y0 = Game.H / 2 - button_height * number / 2 - button_height * (number - 1) / 10;
		
		for (int i = 0; i < number; i++){
			// Buttons step by 6/5 of the image height, which matches the fifth-height gap used for
			// y0 when the image is button_height tall.
			g.drawImage(i == active ? button_active : button_passive, Game.W / 2, y0 + i * button_active.getHeight() * 6/5, Graphics.HCENTER | Graphics.TOP);
			drawButtonText(g, text[i], Game.W / 2, y0 +  (button_active.getHeight() / 2) + i * button_active.getHeight() * 6 / 5);
		}
	}
	
	public static void drawButtonText(Graphics g, String text, int x, int y) {
		// A label not listed here keeps id 0.
		int textID = 0;
		if (text.equals("Buy unit")) {
			textID = 33;
		} else if (text.equals("Buy tower")) {
			textID = 34;
		} else if (text.equals("UpgradeU") || text.equals("UpgradeT")) {
			textID = 36;
		} else if (text.equals("DismissU") || text.equals("DismissT")) {
			textID = 35;
		} else if (text.equals("End turn (0)")) {
			textID = 37;
		} else if (text.equals("Undo")) {
			textID = 38;
		} else if (text.equals("Task")) {
			textID = 40;
		}
		
		FontText.renderText(g, textID, x, y, 5, FontText.curLang, FontText.font_big_id);
	}
	
	public static void action(){
		// Type-specific entries are tested first. Each one that matches records a new combination
		// in TurnCounter and returns to stage 0; dismissals also recount the player's balance.
		if (type == type_unit) {
			if (text[active].equals("UpgradeU")) {
				Unit.upgrade(Map.obj_number[Map.activeHexY][Map.activeHexX]);
				TurnCounter.newCombination();
				Game.STAGE = 0;
				return;
			} else if (text[active].equals("DismissU")) {
				Unit.dismiss(Map.obj_number[Map.activeHexY][Map.activeHexX]);
				TurnCounter.newCombination();
				Players.players[Players.turns].recountBalance();
				Game.STAGE = 0;
				return;
			}
		} else if (type == type_tower){
			if (text[active].equals("UpgradeT")) {
				Tower.upgrade(Map.obj_number[Map.activeHexY][Map.activeHexX]);
				TurnCounter.newCombination();
				Game.STAGE = 0;
				return;
			} else if (text[active].equals("DismissT")) {
				Tower.dismiss(Map.obj_number[Map.activeHexY][Map.activeHexX]);
				TurnCounter.newCombination();
				Players.players[Players.turns].recountBalance();
				Game.STAGE = 0;
				return;
			}
		} else if (type == type_hex)	{
			if (text[active].equals("Buy unit")) {
				Unit.buy();
				TurnCounter.newCombination();
				Game.STAGE = 0;
				return;
			} else if (text[active].equals("Buy tower")) {
				Tower.buy();
				TurnCounter.newCombination();
				Game.STAGE = 0;
				return;
			}
				
		}
		
		// Shared entries are checked after the type block, so they work under every menu type.
		if (text[active].equals("End turn (0)")) {
			Game.STAGE = 0;
			Players.key0();
			return;
		}
		else if (text[active].equals("Undo")) {
			System.out.println("in menu");
			TurnCounter.undo();
			Game.STAGE = 0;
			return;
		}
		else if (text[active].equals("Task")) {
			// Stage 2 shows the task screen, drawn by Hud.drawBrief.
			Game.STAGE = 2;
			return;
		}
	}
}
