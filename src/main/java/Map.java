/*
 * Keeps the current level's hex grid as static parallel arrays indexed [row][column] (race,
 * territory, obj_type, obj_number) plus a cursor cell (activeHexX, activeHexY), and draws it in
 * two views. loadMap copies the level layout from MapsInit, sizes the hexes for the whole-map
 * view, counts the races present and then sets up objects, players and the first turn. The
 * whole-map view fills hexes with polygons, while the close-up view uses tile images, so
 * loadImages must run before drawLocalMap. In both views odd rows sit half a hex to the right, and
 * the jump methods move the cursor between cells while skipping water cells (race 100).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so the class holds one map at a time and every caller shares it.
 */
public class Map {
    /**
     * Codes stored in obj_type; obj_none is 0, the default of a fresh int array, so a newly
     * allocated map starts with empty cells.
     */
    public static final int obj_none = 0;
    public static final int obj_unit = 1;
    public static final int obj_tower = 2;
    public static final int obj_capital = 3;
    public static final int obj_gold = 4;
    public static final int obj_tree = 5;

    /**
     * Pixel half-width and half-edge length of a hex in the whole-map view, set by loadMap.
     */
    public static int hex_half_width_global = 0;
    public static int hex_half_height_global = 0;
    /**
     * Close-up sizes; loadMap gives provisional values, which drawLocalMap overwrites from the
     * tile image size.
     */
    public static int hex_half_width_local = 0;
    public static int hex_half_height_local = 0;
    
    /**
     * Columns visible in the close-up view; drawFrames also uses it to size the viewport rectangle
     * on the whole-map view.
     */
    public static int local_map_width = 4;
    public static int local_map_height = 0;
    /**
     * Offsets that centre the whole-map drawing on screen, set by loadMap.
     */
    public static int global_DX = 0;
    public static int global_DY = 0;

    // race value 100 marks a water cell
    public static int[][] race;
    /**
     * loadMap sets every cell to 10.
     */
    public static int[][] territory;
    /**
     * For each cell, one of the obj_ codes; obj_number holds the index passed to that object
     * class's drawOne.
     */
    public static int[][] obj_type;
    public static int[][] obj_number;

    /**
     * Cursor column and row; the close-up view is centred on this cell.
     */
    public static int activeHexX = 0;
    public static int activeHexY = 0;

    public static boolean global;

    /**
     * Indexed by race value in drawLocalHex, so only race values 0 to 4 have a tile.
     */
    public static Image[] hexIm;
    public static Image waterIm;
    public static Image waterLeft;
    public static Image waterRight;
    public static Image waterDownLeft;
    public static Image waterDownRight;
    public static Image hexFrameIm;

    /**
     * Any failure stops the sequence, so the image that failed and every later one stay null.
     */
    public static void loadImages() {
        hexIm = new Image[5];
        try {
            hexIm[0] = Image.createImage("/h_hex.png");
            hexIm[1] = Image.createImage("/o_hex.png");
            hexIm[2] = Image.createImage("/e_hex.png");
            hexIm[3] = Image.createImage("/u_hex.png");
            hexIm[4] = Image.createImage("/n_hex.png");
            waterIm = Image.createImage("/t_water.png");
            waterLeft = Image.createImage("/wat_left.png");
            waterRight = Image.createImage("/wat_right.png");
            waterDownLeft = Image.createImage("/wat_down_left.png");
            waterDownRight = Image.createImage("/wat_down_right.png");
            hexFrameIm = Image.createImage("/obvodka_hexa.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the arrays must exist before the object classes and players are initialised,
     * and num_of_players must be counted before the balance loop at the end.
     */
    public static void loadMap() {
        // Reset so the race count below starts from nothing when a new level is loaded.
        Players.num_of_players = 0;
        for (int i = 0; i < Players.race_active.length; i++) {
            Players.race_active[i] = false;
        }
        global = false;

        // Splits the screen width minus 10 px margins on each side into 2*(columns+1) half-widths;
        // e.g. W=240 and 10 columns gives 220/22 = 10.
        hex_half_width_global = (Game.W - 10 - 10)
                / ((MapsInit.race[Game.LEV][0].length + 1) * 2);
        // Multiplying by 1000/866 divides by cos 30°, giving the edge length of a regular hex, and
        // halving gives the half-edge; e.g. 10 -> 11 -> 5.
        hex_half_height_global = hex_half_width_global * 1000 / 866 / 2;
        // Each row takes three half-edges vertically; if the rows would not fit in H-120, the size
        // is taken from the height instead.
        if (Game.H - 120 < hex_half_height_global * 3 * MapsInit.race[Game.LEV].length) {
            hex_half_height_global = (Game.H - 120)
                    / MapsInit.race[Game.LEV].length / 3;
            // Converts back to the matching half-width; e.g. d=6 gives 6*866*2/1000 = 10.
            hex_half_width_global = hex_half_height_global * 866 * 2 / 1000;
        }
        hex_half_width_local = Game.W / 2 / local_map_width;
        hex_half_height_local = hex_half_width_local * 1000 / 866 / 2;

        // Dropping the old arrays before gc lets them be reclaimed before the new ones are
        // allocated.
        race = null;
        territory = null;
        obj_number = null;
        obj_type = null;
        System.gc();
        // Column count comes from row 0, so the level layout is treated as rectangular.
        race = new int[MapsInit.race[Game.LEV].length][MapsInit.race[Game.LEV][0].length];
        territory = new int[MapsInit.race[Game.LEV].length][MapsInit.race[Game.LEV][0].length];
        obj_type = new int[MapsInit.race[Game.LEV].length][MapsInit.race[Game.LEV][0].length];
        obj_number = new int[MapsInit.race[Game.LEV].length][MapsInit.race[Game.LEV][0].length];
        for (int i = 0; i < MapsInit.race[Game.LEV].length; i++) {
            for (int j = 0; j < MapsInit.race[Game.LEV][0].length; j++) {
                race[i][j] = MapsInit.race[Game.LEV][i][j];
                territory[i][j] = 10;
                // Counts each distinct race once, ignoring water (100) and race 4; e.g. cells
                // 0,1,1,4,100 give 2 players.
                if (race[i][j] != 100 && race[i][j] != 4
                        && !Players.race_active[race[i][j]]) {
                    Players.num_of_players++;
                    Players.race_active[race[i][j]] = true;
                }
            }
        }
        // The cursor starts at the middle cell, which may be water.
        activeHexX = race[0].length / 2;
        activeHexY = race.length / 2;
        // Centres the width: a row of (2*columns+1) half-widths includes the half-hex shift of odd
        // rows.
        global_DX = (Game.W - 10 - 10
                - hex_half_width_global * (race[0].length * 2 + 1)) / 2;
        // Centres the rows between a 40 px top and a 37 px bottom band; rows span 3d each plus one
        // more d.
        global_DY = (Game.H - 40 - 37
                - hex_half_height_global * (race.length * 3 + 1)) / 2;
        Gold.init();
        Tree.init();
        Unit.init();
        Tower.init();
        
        
        Players.initPlayers();
        Players.step = 0;

        
        TurnCounter.newTurn();

        // Uses indices 0 to num_of_players-1, so initPlayers is expected to fill that many
        // entries.
        for (int i = 0; i < Players.num_of_players; i++) {
            Players.players[i].recountBalance();
        }

        System.out.println("active" + Players.num_of_players);

    }

    /**
     * Draw order: black fill, water tiles, land hexes, cursor frame, then the HUD on top.
     */
    public static void drawGlobalMap(Graphics g) {
        g.setClip(0, 0, Game.W, Game.H);
        g.setColor(0x000000);
        g.fillRect(0, 0, Game.W, Game.H);
        drawWater(g);
        for (int i = 0; i < race.length; i++) {
            for (int j = 0; j < race[0].length; j++) {
                if (race[i][j] != 100) {
                    drawGlobalHex(g, i, j);
                }
            }
        }
        drawFrames(g);
        Hud.draw(g);
    }

    public static void drawWater(Graphics g) {
        // The +1 covers the partial tile at the edge; e.g. H=320 and 64 px tiles gives 6 rows.
        for (int i = 0; i < Game.H / waterIm.getHeight() + 1; i++) {
            for (int j = 0; j < Game.W / waterIm.getWidth() + 1; j++) {
                g.drawImage(waterIm, j * waterIm.getWidth(), i * waterIm.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Recomputes the geometry from the tile image every frame: the tile height is four half-edges,
     * and rows step by three.
     */
    public static void drawLocalMap(Graphics g) {
        drawWater(g);
        local_map_width = Game.W / hexIm[0].getWidth() + 2;
        
        hex_half_width_local = hexIm[0].getWidth() / 2;
        hex_half_height_local = hexIm[0].getHeight() / 4;
        
        // Number of rows that fit on screen, plus a margin of two.
        local_map_height = Game.H / hex_half_height_local / 3 + 2;
        // First pass: every second row starting from activeHexY - local_map_height/2; the bounds
        // check skips cells off the map and water.
        for (int i = activeHexY - local_map_height / 2; i <= activeHexY + local_map_height / 2; i += 2) {
            for (int j = activeHexX - local_map_width / 2; j <= activeHexX + local_map_width / 2; j++) {
                if (j >= 0 && j < race[0].length && i >= 0 && i < race.length
                        && race[i][j] != 100) {
                    drawLocalHex(g, i, j);
                }
            }
        }
        // Second pass: the rows in between, with the column range chosen by the parity of the
        // cursor row to cover the half-hex shift.
        for (int i = activeHexY - local_map_height / 2 + 1; i <= activeHexY + local_map_height / 2 - 1; i += 2) {
            for (int j = activeHexY % 2 == 0 ? activeHexX - local_map_width / 2 - 1
                    : activeHexX - local_map_width / 2; j <= (activeHexY % 2
                    == 0 ? activeHexX + local_map_width / 2
                    : activeHexX + local_map_width / 2 + 1 + 2); j++) {
                if (j >= 0 && j < race[0].length && i >= 0 && i < race.length
                        && race[i][j] != 100) {
                    drawLocalHex(g, i, j);
                }
            }
        }
        // The active hex always lands at the screen centre, because drawLocalHex measures offsets
        // from it.
        g.drawImage(hexFrameIm, Game.W / 2, Game.H / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Objects are drawn after the hexes so they appear on top of them.
        drawObjects(g);
        Hud.draw(g);
    }

    public static void drawObjects(Graphics g) {
        for (int i = 0; i < race.length; i++) {
            for (int j = 0; j < race[0].length; j++) {
                if (race[i][j] != 100) {
                    try {
                        // obj_none and any unknown code fall through and draw nothing.
                        switch (obj_type[i][j]) {
                            case obj_unit:
                                Unit.drawOne(g, obj_number[i][j]);
                                break;
                            case obj_tower:
                                Tower.drawOne(g, obj_number[i][j]);
                                break;
                            case obj_capital:
                                Capital.drawOne(g, obj_number[i][j]);
                                break;
                            case obj_gold:
                                Gold.drawOne(g, obj_number[i][j]);
                                break;
                            case obj_tree:
                                Tree.drawOne(g, obj_number[i][j]);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (j <= activeHexX + local_map_width / 2
                                && j >= activeHexX - local_map_width / 2
                                && i <= activeHexY + local_map_height / 2
                                && i >= activeHexY - local_map_height / 2) {
                            int x = Game.W / 2 + 2 * hex_half_width_local * (j - activeHexX);
                            int y = Game.H / 2 + 3 * hex_half_height_local * (i - activeHexY);
                            if ((i - activeHexY) % 2 == 1
                                    || (activeHexY - i) % 2 == 1) {
                                if (i % 2 == 0) {
                                    x -= hex_half_width_local;
                                } else {
                                    x += hex_half_width_local;
                                }
                            }

                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the row first, then the column; the position is an offset from the screen centre, 2x
     * per column and 3d per row.
     */
    public static void drawLocalHex(Graphics g, int Y, int X) {
        int x = hex_half_width_local;
        int d = hex_half_height_local;
        int xc = 0;
        int yc = 0;
        xc = Game.W / 2 + 2 * x * (X - activeHexX);
        // Uses the absolute row distance because Java's % keeps the sign, so -1 % 2 is -1. At an
        // odd distance the hex moves left when its row is even and right when it is odd; e.g.
        // cursor row 5 and Y=4 gives xc -= x.
        if ((Y - activeHexY >= 0 ? Y - activeHexY : activeHexY - Y) % 2 == 1) {
            if (Y % 2 == 0) {
                xc -= x;
            } else {
                xc += x;
            }
        }
        yc = Game.H / 2 + 3 * d * (Y - activeHexY);

        try {
            // An out-of-range race value prints the value instead of a tile.
            g.drawImage(hexIm[race[Y][X]], xc, yc, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
            System.out.println(race[Y][X]);
            e.printStackTrace();
        }

        if (X == activeHexX && Y == activeHexY) {
        }

        // water edges next to sea cells and the map border
        if (X == 0 || race[Y][X - 1] == 100) {
            g.drawImage(waterLeft, xc - x, yc - d, Graphics.TOP | Graphics.RIGHT);
        }
        if (X == race[0].length - 1 || race[Y][X + 1] == 100) {
            g.drawImage(waterRight, xc + x, yc - d, Graphics.TOP | Graphics.LEFT);
        }

        // Down-left neighbour: column X-1 below an even row, column X below an odd row, matching
        // the right shift of odd rows. The bottom row always gets the edge.
        if (Y == race.length - 1) {
            g.drawImage(waterDownLeft, xc, yc + d - 2, Graphics.TOP | Graphics.RIGHT);
        } else if (X == 0) {
            if (Y % 2 == 0) {
                g.drawImage(waterDownLeft, xc, yc + d - 2, Graphics.TOP | Graphics.RIGHT);
            }
        } else if (race[Y + 1][Y % 2 == 0 ? X - 1 : X] == 100) {
            g.drawImage(waterDownLeft, xc, yc + d - 2, Graphics.TOP | Graphics.RIGHT);
        }

        // Down-right neighbour: column X below an even row, X+1 below an odd row.
        if (Y == race.length - 1) {
            g.drawImage(waterDownRight, xc, yc + d - 1, Graphics.TOP | Graphics.LEFT);
        } else if (X == race[0].length - 1) {
            if (Y % 2 == 1) {
                g.drawImage(waterDownRight, xc, yc + d - 1, Graphics.TOP | Graphics.LEFT);
            }
        } else if (race[Y + 1][Y % 2 == 0 ? X : X + 1] == 100) {
            g.drawImage(waterDownRight, xc, yc + d - 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Centre is x*(1+2X), or x*(2+2X) on odd rows, and d*(2+3Y); e.g. X=0, Y=1, x=10, d=5 gives
     * (20, 25) before the margins and offsets are added.
     */
    public static void drawGlobalHex(Graphics g, int Y, int X) {
        int x = hex_half_width_global;
        int d = hex_half_height_global;
        int xc = 0;
        int yc = 0;
        if (Y % 2 == 0) {
            xc = x * (1 + X * 2);
        } else {
            xc = x * (2 + X * 2);
        }
        yc = d * (2 + Y * 3);

        xc += 10 + global_DX;
        yc += 40 + global_DY;

        // The caller skips water, so RACECOLOR is only indexed with land race values.
        g.setColor(Data.RACECOLOR[race[Y][X]]);
        // Six triangles fanned from the centre fill a pointy-top hexagon with its side vertices at
        // ±x, ±d and its top and bottom at ±2d.
        g.fillTriangle(xc, yc, xc - x, yc - d, xc, yc - 2 * d);
        g.fillTriangle(xc, yc, xc, yc - 2 * d, xc + x, yc - d);
        g.fillTriangle(xc, yc, xc + x, yc - d, xc + x, yc + d);
        g.fillTriangle(xc, yc, xc + x, yc + d, xc, yc + 2 * d);
        g.fillTriangle(xc, yc, xc, yc + 2 * d, xc - x, yc + d);
        g.fillTriangle(xc, yc, xc - x, yc + d, xc - x, yc - d);

        g.setColor(0x00ff00);
        // Green dot on a cell of the current player's race that holds an active unit.
        if (race[Y][X] == Players.players[Players.turns].race
                && obj_type[Y][X] == obj_unit
                && Unit.is_active[obj_number[Y][X]]) {
            g.fillArc(xc - x / 4, yc - x / 4, x / 2, x / 2, 0, 360);
        }
    }

    /**
     * Outlines the cursor hex with the same centre maths as drawGlobalHex, then draws a rectangle
     * showing what the close-up view covers.
     */
    public static void drawFrames(Graphics g) {
        int x = hex_half_width_global;
        int d = hex_half_height_global;
        int xc = 0;
        int yc = 0;
        if (activeHexY % 2 == 0) {
            xc = x * (1 + activeHexX * 2);
        } else {
            xc = x * (2 + activeHexX * 2);
        }
        yc = d * (2 + activeHexY * 3);

        xc += 10 + global_DX;
        yc += 40 + global_DY;

        g.setColor(0xffff00);
        g.drawLine(xc - x, yc - d, xc, yc - 2 * d);
        g.drawLine(xc, yc - 2 * d, xc + x, yc - d);
        g.drawLine(xc + x, yc - d, xc + x, yc + d);
        g.drawLine(xc + x, yc + d, xc, yc + 2 * d);
        g.drawLine(xc, yc + 2 * d, xc - x, yc + d);
        g.drawLine(xc - x, yc + d, xc - x, yc - d);

        // A second outline one pixel further out thickens the frame.
        g.drawLine(xc - x - 1, yc - d, xc, yc - 2 * d - 1);
        g.drawLine(xc, yc - 2 * d - 1, xc + x + 1, yc - d);
        g.drawLine(xc + x + 1, yc - d, xc + x + 1, yc + d);
        g.drawLine(xc + x + 1, yc + d, xc, yc + 2 * d + 1);
        g.drawLine(xc, yc + 2 * d + 1, xc - x - 1, yc + d);
        g.drawLine(xc - x - 1, yc + d, xc - x - 1, yc - d);

        // Width is local_map_width columns of 2x; height follows the screen aspect ratio, e.g.
        // x=10, width 4, 240x320 gives 80x106.
        int w = 2 * x * local_map_width;
        int h = w * Game.H / Game.W;

        g.drawLine(xc - w / 2, yc - h / 2, xc + w / 2, yc - h / 2);
        g.drawLine(xc - w / 2, yc + h / 2, xc + w / 2, yc + h / 2);
        g.drawLine(xc - w / 2, yc - h / 2, xc - w / 2, yc + h / 2);
        g.drawLine(xc + w / 2, yc - h / 2, xc + w / 2, yc + h / 2);

    }

    /**
     * Steps left until a non-water cell; if only water remains up to column 0, the cursor stays
     * put.
     */
    public static void jumpLeft() {
        if (activeHexX == 0) {
            return;
        }
        int findx = activeHexX;
        do {
            findx--;
            if (race[activeHexY][findx] != 100) {
                activeHexX = findx;
                return;
            }
        } while (race[activeHexY][findx] == 100 && findx > 0);
    }

    public static void jumpRight() {
        if (activeHexX == race[0].length - 1) {
            return;
        }
        int findx = activeHexX;
        do {
            findx++;
            if (race[activeHexY][findx] != 100) {
                activeHexX = findx;
                return;
            }
        } while (race[activeHexY][findx] == 100
                && findx < race[0].length - 1);
    }

    /**
     * Keeps the column index, so with offset rows each step alternates half a hex left and right
     * on screen.
     */
    public static void jumpUp() {
        if (activeHexY == 0) {
            return;
        }
        int findy = activeHexY;
        do {
            findy--;
            if (race[findy][activeHexX] != 100) {
                activeHexY = findy;
                return;
            }
        } while (race[findy][activeHexX] == 100 && findy > 0);
    }

    public static void jumpDown() {
        if (activeHexY == race.length - 1) {
            return;
        }
        int findy = activeHexY;
        do {
            findy++;
            if (race[findy][activeHexX] != 100) {
                activeHexY = findy;
                return;
            }
        } while (race[findy][activeHexX] == 100
                && findy < race.length - 1);
    }

    /**
     * The up-left neighbour is column X-1 from an even row and X from an odd row; the guard and
     * the loop condition stop before the column would go below 0. E.g. from (3,4): (2,3), (2,2),
     * (1,1).
     */
    public static void jumpLeftUp() {
        if (activeHexY == 0 || (activeHexY % 2 == 0 && activeHexX == 0)) {
            return;
        }
        int findx = activeHexX, findy = activeHexY;
        do {
            if (findy % 2 == 0) {
                findx--;
            }
            findy--;
            if (race[findy][findx] != 100) {
                activeHexX = findx;
                activeHexY = findy;
                return;
            }
        } while (race[findy][findx] == 100 
                && findy > 0 && (findx > 0 || findy % 2 == 1));
    }

    /**
     * Mirror of jumpLeftUp: the column grows when leaving an odd row, and the loop stops before
     * passing the last column.
     */
    public static void jumpRightUp() {
        if (activeHexY == 0 || (activeHexY % 2 == 1
                && activeHexX == race[0].length - 1)) {
            return;
        }
        int findx = activeHexX, findy = activeHexY;
        do {
            if (findy % 2 == 1) {
                findx++;
            }
            findy--;
            if (race[findy][findx] != 100) {
                activeHexX = findx;
                activeHexY = findy;
                return;
            }
        } while (race[findy][findx] == 100 
                && findy > 0 
                && (findx < race[0].length - 1 || findy % 2 == 0));
    }

    /**
     * Same column rule as jumpLeftUp, moving down the rows until the last row.
     */
    public static void jumpLeftDown() {
        if (activeHexY == race.length - 1
                || (activeHexY % 2 == 0 && activeHexX == 0)) {
            return;
        }
        int findx = activeHexX, findy = activeHexY;
        do {
            if (findy % 2 == 0) {
                findx--;
            }
            findy++;
            if (race[findy][findx] != 100) {
                activeHexX = findx;
                activeHexY = findy;
                return;
            }
        } while (race[findy][findx] == 100 
                && findy < race.length - 1 
                && (findx > 0 || findy % 2 == 1));
    }

    /**
     * Same column rule as jumpRightUp, moving down; the cursor changes only when a land cell is
     * found.
     */
    public static void jumpRightDown() {
        if (activeHexY == race.length - 1
                || (activeHexY % 2 == 1 && activeHexX == race[0].length - 1)) {
            return;
        }
        int findx = activeHexX, findy = activeHexY;
        do {
            if (findy % 2 == 1) {
                findx++;
            }
            findy++;
            if (race[findy][findx] != 100) {
                activeHexX = findx;
                activeHexY = findy;
                return;
            }
        } while (race[findy][findx] == 100 
                && findy < race.length - 1 
                && (findx < race[0].length - 1 || findy % 2 == 0));
    }
}
