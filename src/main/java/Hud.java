/*
 * Loads the HUD sprites into static fields and paints the game screen's frame, soft-key bar, info
 * panel and briefing sheet with them. draw paints the top strip and the side strips. When
 * Game.STAGE is 0 it also paints an info panel about the hex at Map.activeHexY/Map.activeHexX,
 * read from Map, Players, Unit, Tower and Data. loadIm has to run before any draw method, because
 * every drawing method reads image sizes from these fields. Large money figures are shortened to
 * whole thousands with a "K" suffix.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {
	
	//top
	public static Image hud_up_left;
	public static Image hud_up;
	public static Image hud_up_right;
	
	//sides
	public static Image hud_right;
	public static Image hud_left;
	
	//soft butttons
	public static Image hud_down_right;
	public static Image hud_down_left;
	
	public static Image hud_down_active;
	public static Image hud_down_passive;
	
	
	//other
	public static Image kazna;
	public static Image dohod;
	public static Image rashod;
	public static Image balance;
	public static Image unit_lvl;
	public static Image tower_lvl;
	public static Image pay;
	public static Image dismiss;
	public static Image paper;
	public static Image arrow_up;
	public static Image arrow_down;
	public static Image soft_ok;	
	
	public static Image s_up;
	public static Image s_down;
	
	/**
	 * X columns of the left info panel; the right panel's columns below are measured back from the
	 * screen's right edge instead.
	 */
	public static final int tab_left_left = 10; 
	public static final int tab_left_right = 90; 
	
	/**
	 * All loads share one try block, so the first failing image stops the rest: that field and
	 * every field assigned after it keep their old value (null on first use), and the exception is
	 * only printed.
	 */
	public static void loadIm() {
		try {
			hud_up_left = Image.createImage("/hud_left_up.png");
			hud_up = Image.createImage("/hud_middle_up.png");
			hud_up_right = Image.createImage("/hud_right_up.png");
			
			hud_right = Image.createImage("/hud_right.png");
			hud_left = Image.createImage("/hud_left.png");
			
			hud_down_right = Image.createImage("/hud_right_down.png");
			hud_down_left = Image.createImage("/hud_left_down.png");
			hud_down_active = Image.createImage("/hud_map_on.png");
			hud_down_passive = Image.createImage("/hud_map_off.png");
			
			
			kazna = Image.createImage("/hud_kazna.png");
			dohod = Image.createImage("/hud_dohod.png");
			rashod = Image.createImage("/hud_rashod.png");
			
			balance = Image.createImage("/hud_balance.png");
			
			unit_lvl = Image.createImage("/hud_character_lvl.png");
			tower_lvl = Image.createImage("/hud_build_lvl.png");
			pay = Image.createImage("/hud_potreblenie.png");
			dismiss = Image.createImage("/hud_raspustit.png");
			
			paper = Image.createImage("/paper.png");
			
			arrow_up = Image.createImage("/hud_arrow_up.png");
			arrow_down = Image.createImage("/hud_arrow_down.png");
			
			soft_ok = Image.createImage("/hud_soft_okay.png");	
			
			s_up = Image.createImage("/s_up.png");
			s_down = Image.createImage("/s_down.png");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public static void drawTop(Graphics g){
		int left = hud_up_left.getWidth();
		
		g.drawImage(hud_up_left, 0, 0, Graphics.LEFT | Graphics.TOP);
		// The loop count is the number of whole middle tiles that fit between the corners, plus
		// one, so the strip overshoots rather than leaving a gap; the right corner, drawn last,
		// covers the excess. Example: W=176, corners 20 wide, tile 30 wide: (176-40)/30+1 = 5
		// tiles at x=20..140, ending at 170, and the corner covers 156..176.
		for (int i = 0; i<(Game.W - hud_up_left.getWidth() - hud_up_right.getWidth()) / hud_up.getWidth()  + 1; i++ ){
			g.drawImage(hud_up, hud_up_left.getWidth() + i * hud_up.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
		}
		g.drawImage(hud_up_right, Game.W, 0, Graphics.RIGHT | Graphics.TOP);
	}
	
	public static void drawSides(Graphics g){
		// Each side column starts below its top corner and uses the same plus-one count, so the
		// last tile may run past the bottom edge and be clipped. Example: H=208, corner 20 high,
		// tile 40 high: 188/40+1 = 5 tiles covering y=20..220.
		for (int i = 0; i<(Game.H - hud_up_left.getHeight()) / hud_left.getHeight()  + 1; i++ ){
			g.drawImage(hud_left, 0, hud_up_left.getHeight() + i * hud_left.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		
		for (int i = 0; i<(Game.H - hud_up_right.getHeight()) / hud_right.getHeight() + 1 ; i++ ){
			// The RIGHT anchor at Game.W keeps the right column flush with the screen edge
			// whatever its image width.
			g.drawImage(hud_right, Game.W, hud_up_right.getHeight() + i * hud_right.getHeight(), Graphics.RIGHT | Graphics.TOP);
		}
	}
	
	public static void drawSoft(Graphics g){
		g.drawImage(hud_down_left, 0, Game.H, Graphics.LEFT | Graphics.BOTTOM);
		
		
		// Stage 0 shows the right soft key and a map indicator whose image follows Map.global;
		// every other stage shows only the OK soft key on the right.
		if (Game.STAGE == 0) {
			g.drawImage(hud_down_right, Game.W, Game.H, Graphics.RIGHT | Graphics.BOTTOM);
			
			if (Map.global)		g.drawImage(hud_down_active, Game.W/2, Game.H, Graphics.HCENTER | Graphics.BOTTOM);
			else				g.drawImage(hud_down_passive, Game.W/2, Game.H, Graphics.HCENTER | Graphics.BOTTOM);
		}
			
		else {
			g.drawImage(soft_ok, Game.W, Game.H, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	
	/**
	 * Static finals are fixed when the class initialises, so they capture whatever Game.W and font
	 * height hold at that moment; with W=176 the right columns are x=86 and x=116.
	 */
	public static final int tab_right_left = Game.W - 90;
	public static final int tab_right_right = Game.W - 60;
	public static final int tab_row_1 = 10;
	/**
	 * Each row is three quarters of a big-font line, minus 2 px, below the previous one; with a
	 * text height of 16 the rows are 10, 20 and 30.
	 */
	public static final int tab_row_2 = 10 + FontText.textHeight(FontText.font_big_id) * 3 / 4 - 2;
	public static final int tab_row_3 = tab_row_2 + FontText.textHeight(FontText.font_big_id) * 3 / 4 - 2;
	public static void drawInfo(Graphics g){
		
		// offset of the race-specific entries in the text table
		short race_dis = 0;
		// Race 0 adds 8, race 2 adds 16, race 3 adds 24, and any other race adds 0; this offset is
		// added to the text ids drawn below, so race 2 turns id 41 into 57.
		switch(Map.race[Map.activeHexY][Map.activeHexX]){
			case 0:		race_dis+=8;	break;
			case 2:		race_dis+=16;	break;
			case 3:		race_dis+=24;	break;
			default:	break;
		}
		
		// Economy figures appear only on hexes of the current player's race and are indexed by
		// that hex's territory, so each territory keeps its own treasury, income and expense.
		if (Map.race[Map.activeHexY][Map.activeHexX] == Players.players[Players.turns].race	) {
			g.drawImage(kazna, tab_left_left, tab_row_1, Graphics.LEFT | Graphics.VCENTER);
			
			// Amounts under 10000 are printed in full; larger ones are shown in whole thousands,
			// so 12345 becomes "12K".
			if (Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] < 10000)
				FontText.renderText(g, FontText.stringToByte("" + Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]]), tab_left_left+kazna.getWidth(), tab_row_1, 4, FontText.font_big_id);
			else FontText.renderText(g, FontText.stringToByte("" + Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] / 1000 + "K"), tab_left_left+kazna.getWidth(), tab_row_1, 4, FontText.font_big_id);
			
			
			g.drawImage(balance, tab_left_left, tab_row_2, Graphics.LEFT | Graphics.VCENTER);
			// Balance is money + incoming - expense, the treasury after this turn's income and
			// costs. It is printed in full between -9999 and 9999; otherwise integer division
			// truncates toward zero, so -15400 shows "-15K".
			if(	Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] + Players.players[Players.turns].incoming[Map.territory[Map.activeHexY][Map.activeHexX]] - Players.players[Players.turns].expense[Map.territory[Map.activeHexY][Map.activeHexX]] < 10000 &&
				Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] + Players.players[Players.turns].incoming[Map.territory[Map.activeHexY][Map.activeHexX]] - Players.players[Players.turns].expense[Map.territory[Map.activeHexY][Map.activeHexX]] > -10000 )
				FontText.renderText(g, FontText.stringToByte("" + (Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] + Players.players[Players.turns].incoming[Map.territory[Map.activeHexY][Map.activeHexX]] - Players.players[Players.turns].expense[Map.territory[Map.activeHexY][Map.activeHexX]])), tab_left_left+kazna.getWidth(), tab_row_2, 4, FontText.font_big_id);
			else FontText.renderText(g, FontText.stringToByte("" + ((Players.players[Players.turns].money[Map.territory[Map.activeHexY][Map.activeHexX]] + Players.players[Players.turns].incoming[Map.territory[Map.activeHexY][Map.activeHexX]] - Players.players[Players.turns].expense[Map.territory[Map.activeHexY][Map.activeHexX]]) / 1000) + "K"), tab_left_left+kazna.getWidth(), tab_row_2, 4, FontText.font_big_id);
			
			
			g.drawImage(dohod, tab_left_right, tab_row_1, Graphics.LEFT | Graphics.VCENTER);
			FontText.renderText(g, FontText.stringToByte("" + Players.players[Players.turns].incoming[Map.territory[Map.activeHexY][Map.activeHexX]]), tab_left_right+kazna.getWidth(), tab_row_1, 4, FontText.font_big_id);
			
			g.drawImage(rashod, tab_left_right, tab_row_2, Graphics.LEFT | Graphics.VCENTER);
			FontText.renderText(g, FontText.stringToByte("" + Players.players[Players.turns].expense[Map.territory[Map.activeHexY][Map.activeHexX]]), tab_left_right + kazna.getWidth(), tab_row_2, 4, FontText.font_big_id);
		}
		// The race text line is skipped for race values 4 and 100.
		if (Map.race[Map.activeHexY][Map.activeHexX] != 4 && Map.race[Map.activeHexY][Map.activeHexX] != 100) {
			FontText.renderText(g, 41 + race_dis, 0, tab_row_3, 4, FontText.font_big_id);
		}
		if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_unit) {
			
			g.drawImage(unit_lvl, tab_right_left, tab_row_1, Graphics.LEFT | Graphics.VCENTER);
			// Levels are stored from zero, so one is added for display.
			FontText.renderText(g, FontText.stringToByte("" + (Unit.level[Map.obj_number[Map.activeHexY][Map.activeHexX]] + 1 )), tab_right_left+unit_lvl.getWidth(), tab_row_1, 4, FontText.font_big_id);
			
			g.drawImage(pay, tab_right_right, tab_row_1, Graphics.LEFT | Graphics.VCENTER);
			// Upkeep is looked up in Data.MONEY_UNIT_TURN using the zero-based level.
			FontText.renderText(g, FontText.stringToByte("" + Data.MONEY_UNIT_TURN[Unit.level[Map.obj_number[Map.activeHexY][Map.activeHexX]]]), tab_right_right+kazna.getWidth(), tab_row_1, 4, FontText.font_big_id);
			
			
			g.drawImage(dismiss, tab_right_right, tab_row_2, Graphics.LEFT | Graphics.VCENTER);
			// The amount beside the dismiss icon is half of upgrade cost × (level+1), with integer
			// division; an upgrade cost of 10 at level 0 gives 10*1/2 = 5.
			FontText.renderText(g, FontText.stringToByte("" + (Data.MONEY_UNIT_UPGRADE * (Unit.level[Map.obj_number[Map.activeHexY][Map.activeHexX]] + 1) / 2) ), tab_right_right+kazna.getWidth(), tab_row_2, 4, FontText.font_big_id);
			
			
			// The unit's level selects consecutive text ids from 42 + race_dis; this text is
			// anchored at the right edge.
			FontText.renderText(g, 42 + race_dis + (Unit.level[Map.obj_number[Map.activeHexY][Map.activeHexX]]), Game.W, tab_row_3, 6, FontText.font_big_id);
		}
		else if (Map.obj_type[Map.activeHexY][Map.activeHexX] == Map.obj_tower) {
			g.drawImage(tower_lvl, tab_right_left, tab_row_1, Graphics.LEFT | Graphics.VCENTER);
			FontText.renderText(g, FontText.stringToByte("" + (Tower.level[Map.obj_number[Map.activeHexY][Map.activeHexX]] + 1)), tab_right_left+tower_lvl.getWidth(), tab_row_1, 4, FontText.font_big_id);
			
			
			g.drawImage(dismiss, tab_right_right, tab_row_1, Graphics.LEFT | Graphics.VCENTER);
			FontText.renderText(g, FontText.stringToByte("" + (Data.MONEY_TOWER_UPGRADE * (Tower.level[Map.obj_number[Map.activeHexY][Map.activeHexX]] + 1) / 2) ), tab_right_right+kazna.getWidth(), tab_row_1, 4, FontText.font_big_id);
			
			// Towers use a block starting at id 46 in the same race-offset scheme.
			FontText.renderText(g, 46 + race_dis + Tower.level[Map.obj_number[Map.activeHexY][Map.activeHexX]], Game.W, tab_row_3, 6, FontText.font_big_id);
		}
	}
	
	public static void draw(Graphics g){
		drawTop(g);
		drawSides(g);
		if (Game.STAGE == 0)	drawInfo(g);
	}
	
	
	
	/**
	 * Menu.parsed is rendered at the stored Menu.scroll offset, and the returned value is written
	 * back so scrolling persists between frames. The four ints are the text box corners (x1, y1,
	 * x2, y2), inset 20 px from the paper's sides.
	 */
	public static void drawBrief(Graphics g){
		// A 176-pixel-wide screen pins the paper 5 px from the top and sizes the box from the
		// paper's height alone; other widths centre the paper vertically.
		if (Game.W == 176) {
			g.drawImage(paper, Game.W / 2, 5, Graphics.HCENTER | Graphics.TOP);
			Menu.scroll = FontText.renderParseText(g, Menu.parsed, Menu.scroll, new int[]{ Game.W / 2 - paper.getWidth()/2+20, 10 , Game.W / 2 + paper.getWidth()/2 - 20, paper.getHeight()-10}, 5, FontText.font_small_id);
		}
		
		else {
			g.drawImage(paper, Game.W / 2, Game.H / 2, Graphics.HCENTER | Graphics.VCENTER);
			Menu.scroll = FontText.renderParseText(g, Menu.parsed, Menu.scroll, new int[]{ Game.W / 2 - paper.getWidth()/2+20, Game.H / 2 - paper.getHeight()/2+5 , Game.W / 2 + paper.getWidth()/2 - 20, Game.H / 2  + paper.getHeight()/2 - 15}, 5, FontText.font_small_id);
		}

	}
}
