/*
 * Runs a full-screen menu canvas as a scene machine. A background thread repaints without pause.
 * Each paint either hands the frame to gameLoop for game scenes, or advances the current scene
 * with updateScene and then draws the background and the scene. Scenes are rows of SC_DATA.
 * setNextScene builds a row through constructScene into shared static state (header, soft labels,
 * image, list cursor, parsed text), which updateScene and renderScene then read. Key events only
 * set flags in keys, and the paint thread consumes and clears them. Options and the game state are
 * written with data streams into record stores that hold one record each.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static. The constructor stores the newest Menu in instance, and static scene
 * code calls the empty hooks (newGame, loadGame, nextLoadPhase and others) through it, so a
 * subclass can override them.
 */
public class Menu extends Canvas implements Runnable
{

    
    /**
     * Indexed by UP through SOFT_R. A press sets an entry and a release clears it. updateScene and
     * processSoft clear an entry once they act on it, and resetKeys clears all entries on every
     * scene change, so a press never carries into the next scene.
     */
    public static boolean keys[] = new boolean[7];
    public static int UP = 0;
    public static int DOWN = 1;
    public static int LEFT = 2;
    public static int RIGHT = 3;
    public static int FIRE = 4;
    public static int SOFT_L = 5;
    public static int SOFT_R = 6;
    /**
     * Milliseconds that each logo image stays on screen.
     */
    private static long LOGO_DELAY = 3000;
    /**
     * Time at which the current logo image was loaded. constructScene sets it to 0, so the first
     * logo image loads on the first frame.
     */
    private static long lastTime;
    /**
     * Set by newGame. When the continue scene is built, this chooses resumeGame over reading the
     * saved game.
     */
    protected static boolean active = false;
    public static Menu instance;
    /**
     * Stays false until run has measured the screen and built the logo scene, so paint never draws
     * an unbuilt scene.
     */
    private boolean running;
    /**
     * Screen size in pixels, set in run and refreshed on every logo frame. Some drawing uses
     * Game.W and Game.H instead.
     */
    public static int W;
    public static int H;

    /**
     * The clip set here stays in force for any drawing that follows, until another call resets it.
     */
    private static void drawBox(Graphics g, int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
        g.setColor(0x28241D);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        g.drawRect(x, y, w, h);
    }

    /**
     * The button is centred on the screen at row y. The text with id txt is drawn at the middle of
     * the button height, which is taken from button_active for both states.
     */
    private static void drawButton(Graphics g, int x, int y, boolean active, int w, int txt)
    {
        g.drawImage(active ? LocalMenu.button_active : LocalMenu.button_passive, Game.W / 2, y, Graphics.HCENTER | Graphics.TOP);
        FontText.renderText(g, txt, Game.W / 2, y + LocalMenu.button_active.getHeight() / 2, 5, FontText.font_big_id);
    }

    /**
     * Tile count example: with Game.W 176, 20-pixel end caps and a 16-pixel middle, (176 - 40) /
     * 16 + 1 = 9 tiles cover x 20 to 164. The +1 fills the leftover width, and the right cap drawn
     * last overlaps any excess.
     */
    private static void drawHeader(Graphics g, int header)
    {
        g.drawImage(LocalMenu.header_left, 0, 0, Graphics.LEFT | Graphics.TOP);
        // tile the middle part between the left and right ends
        for (int i = 0; i < (Game.W - LocalMenu.header_left.getWidth() - LocalMenu.header_right.getWidth())
                / LocalMenu.header_middle.getWidth() + 1; ++i)
        {
            g.drawImage(LocalMenu.header_middle,
                    LocalMenu.header_left.getWidth() + i * LocalMenu.header_middle.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        }
        g.drawImage(LocalMenu.header_right, Game.W, 0, Graphics.RIGHT | Graphics.TOP);
        FontText.renderText(g, header, W / 2, LocalMenu.header_middle.getHeight() / 2, 5, FontText.font_big_id);
    }

    /**
     * img must already hold the splash image, which setNextScene loads for the load scene. The bar
     * counts loadCnt + 2 phases, because fonts and texts are two extra phases. Example: W 240,
     * loadCnt 3, curItem 2 gives 240 * 2 / 5 = 96 pixels. Multiplying before dividing keeps the
     * small fraction from rounding to 0.
     */
    public static void drawLoadBar(Graphics g)
    {
        g.setClip(0, 0, W, H);
        g.drawImage(img, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        g.fillRect(0, H - 4, W, 4);
        g.setColor(255, 191, 0);
        g.fillRect(0, H - 3, W * curItem / (loadCnt + 2), 3);
    }

    /**
     * Builds two bars, each W / 2 - 5 wide, with a 10-pixel gap in the centre. Each bar is tiled
     * the same way as the header. Nothing is drawn on logo or load scenes, and a label of -1 draws
     * no text.
     */
    public static void drawSoftBar(Graphics g, int softL, int softR)
    {
        if (SC_DATA[curScene][0] != SC_TYPE_LOGO && SC_DATA[curScene][0] != SC_TYPE_LOAD)
        {
            // left half of the soft bar
            g.drawImage(LocalMenu.soft_left, 0, Game.H, Graphics.LEFT | Graphics.BOTTOM);
            for (int i = 0; i < (Game.W / 2 - 5 - LocalMenu.soft_left.getWidth() - LocalMenu.soft_right.getWidth())
                    / LocalMenu.soft_middle.getWidth() + 1; ++i)
            {
                g.drawImage(LocalMenu.soft_middle,
                        LocalMenu.soft_left.getWidth() + i * LocalMenu.soft_middle.getWidth(), Game.H, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.drawImage(LocalMenu.soft_right, Game.W / 2 - 5, Game.H, Graphics.RIGHT | Graphics.BOTTOM);
            // right half of the soft bar
            g.drawImage(LocalMenu.soft_left, Game.W / 2 + 5, Game.H, Graphics.LEFT | Graphics.BOTTOM);
            for (int i = 0; i < (Game.W / 2 - 5 - LocalMenu.soft_left.getWidth() - LocalMenu.soft_right.getWidth())
                    / LocalMenu.soft_middle.getWidth() + 1; ++i)
            {
                g.drawImage(LocalMenu.soft_middle,
                        Game.W / 2 + 5 + LocalMenu.soft_left.getWidth() + i * LocalMenu.soft_middle.getWidth(), Game.H,
                        Graphics.LEFT | Graphics.BOTTOM);
            }
            g.drawImage(LocalMenu.soft_right, Game.W, Game.H, Graphics.RIGHT | Graphics.BOTTOM);
            if (softL != -1)
            {
                drawSoftL(g, softL);
            }
            if (softR != -1)
            {
                drawSoftR(g, softR);
            }
        }
    }

    /**
     * In the usual case the label is centred in the left bar. Example: W 240 gives x = (120 - 5) /
     * 2 = 57, with y at half the bar height above the bottom.
     */
    public static void drawSoftL(Graphics g, int softL)
    {
        // narrow screens with long soft labels in some languages get left-aligned text
        if (W == 128 && (FontText.curLang == 2 || FontText.curLang == 4 || FontText.curLang == 6))
        {
            FontText.renderText(g, softL, 3, H - LocalMenu.soft_middle.getHeight() / 2, 4, FontText.font_big_id);
        }
        else
        {
            FontText.renderText(g, softL, (W / 2 - 5) / 2, H - LocalMenu.soft_middle.getHeight() / 2, 5,
                    FontText.font_big_id);
        }
    }

    /**
     * Mirrors the left label into the right bar. Example: W 240 gives x = 240 - 57 = 183.
     */
    public static void drawSoftR(Graphics g, int softR)
    {
        FontText.renderText(g, softR, W - (W / 2 - 5) / 2, H - LocalMenu.soft_middle.getHeight() / 2, 5,
                FontText.font_big_id);
    }

    private static boolean isActive()
    {
        return active;
    }
    
    /**
     * Hook called once per frame during loading, with phases 0 to loadCnt - 1, after fonts and
     * texts have loaded.
     */
    public void nextLoadPhase(int phase)
    {
    }

    public void newGame()
    {
        active = true;
    }
    public void pauseGame()
    {
    }
    public void resumeGame()
    {
    }

    /**
     * instance is set before the thread starts because run and the static scene code reach the
     * hooks through it. Full-screen mode is set first so that run reads the full-screen size.
     */
    public Menu()
    {
        instance = this;
        setFullScreenMode(true);
        new Thread(this).start();
    }

    /**
     * Game scenes skip the menu update and draw only through gameLoop. For other scenes, updating
     * before drawing means key flags are acted on at most once per frame, and the frame shows the
     * updated state.
     */
    protected void paint(Graphics g)
    {
        if (!running)
        {
            return;
        }
        if(SC_DATA[curScene][0] == SC_TYPE_GAME)
        {
            gameLoop(g);
            return;
        }
        updateScene();
        drawBG(g);
        renderScene(g);
    }
    
    /**
     * W and H are read before the logo scene is built because layout and text wrapping use them.
     * running is set only after that scene exists.
     */
    public void run()
    {
        W = getWidth();
        H = getHeight();
        setNextScene(SCENE_LOGO);
        running = true;
        // Repaints in a loop with no sleep, so the frame rate depends on how fast paint calls are
        // served. serviceRepaints waits for each frame, since the host fails a request that meets
        // one it is serving, and the yield lets the loop see the display that startApp sets.
        while (true)
        {
            repaint();
            serviceRepaints();
            Thread.yield();
        }
    }

    /**
     * Clears every flag, including soft keys, which keyReleased never clears.
     */
    private static void resetKeys()
    {
        for (int i = 0; i < keys.length; ++i)
        {
            keys[i] = false;
        }
    }

    // device key codes for the joystick and soft keys
    private int key_right = -4;
    private int key_left = -3;
    private int key_up = -1;
    private int key_down = -2;
    private int key_fire = -5;

    private int key_softL = -6;
    private int key_softR = -7;

    /**
     * Scene ids are row indexes into SC_DATA, so their order must match the table rows.
     */
    public static final int SCENE_MAIN = 0;
    public static final int SCENE_HELP = 1;
    public static final int SCENE_ABOUT = 2;
    public static final int SCENE_SOUND_QUERY = 3;
    public static final int SCENE_LOAD = 4;
    public static final int SCENE_LOGO = 5;
    public static final int SCENE_OPTIONS = 6;
    public static final int SCENE_EXIT_QUERY = 7;
    public static final int SCENE_GAME = 8;
    public static final int SCENE_CONTINUE = 9;
    public static final int SCENE_LANG = 10;

    /**
     * Each key is matched against its number key, its device code and the negated device code. The
     * first match clears its flag and reports the digit, with star as 10 and pound as 11. Soft
     * keys are not handled here, so their flags stay set until processSoft or resetKeys clears
     * them.
     */
    protected void keyReleased(int keyCode)
    {
        if(keyCode == KEY_NUM6 || keyCode == key_right || keyCode == -key_right)
        {
            keys[RIGHT] = false;
            numKeyReleased(6);
        }
        else if(keyCode == KEY_NUM4|| keyCode == key_left || keyCode == -key_left)
        {
            keys[LEFT] = false;
            numKeyReleased(4);
        }
        else if(keyCode == KEY_NUM2 || keyCode == key_up || keyCode == -key_up)
        {
            keys[UP] = false;
            numKeyReleased(2);
        }
        
        else if(keyCode == KEY_NUM8 || keyCode == key_down || keyCode == -key_down)
        {
            keys[DOWN] = false;
            numKeyReleased(8);
        }
        else if (keyCode == KEY_NUM9)
        {
            numKeyReleased(9);
        }
        else if (keyCode == KEY_NUM3)
        {
            numKeyReleased(3);
        }
        else if (keyCode == KEY_NUM1)
        {
            numKeyReleased(1);
        }
        else if (keyCode == KEY_NUM0)
        {
            numKeyReleased(0);
        }
        else if (keyCode == KEY_POUND)
        {
            numKeyReleased(11);
        }
        else if (keyCode == KEY_STAR)
        {
            numKeyReleased(10);
        }
        else if (keyCode == KEY_NUM7)
        {
            numKeyReleased(7);
        }
        else if(keyCode == KEY_NUM5 || keyCode == key_fire || keyCode == -key_fire)
        {
            keys[FIRE] = false;
            numKeyReleased(5);
        }
    }

    /**
     * The first matching branch wins. Directions and fire set a flag, call gameKey and then
     * numKeyPressed. Keys 1, 3, 7, 9, 0, star and pound only reach numKeyPressed. Soft keys set a
     * flag and call gameKey, with no number.
     */
    protected void keyPressed(int keyCode)
    {
        if(keyCode == KEY_NUM6 || keyCode == key_right || keyCode == -key_right)
        {
            keys[RIGHT] = true;
            gameKey(RIGHT);
            numKeyPressed(6);
        }
        else if(keyCode == KEY_NUM4|| keyCode == key_left || keyCode == -key_left)
        {
            keys[LEFT] = true;
            gameKey(LEFT);
            numKeyPressed(4);
        }
        else if(keyCode == KEY_NUM2 || keyCode == key_up || keyCode == - key_up)
        {
            keys[UP] = true;
            gameKey(UP);
            numKeyPressed(2);
        }
        
        else if(keyCode == KEY_NUM8 || keyCode == key_down || -keyCode == key_down)
        {
            keys[DOWN] = true;
            gameKey(DOWN);
            numKeyPressed(8);
        }
        else if (keyCode == KEY_NUM9)
        {
            numKeyPressed(9);
        }
        else if (keyCode == KEY_NUM3)
        {
            numKeyPressed(3);
        }
        else if (keyCode == KEY_NUM1)
        {
            numKeyPressed(1);
        }
        else if (keyCode == KEY_NUM0)
        {
            numKeyPressed(0);
        }
        else if (keyCode == KEY_POUND)
        {
            numKeyPressed(11);
        }
        else if (keyCode == KEY_STAR)
        {
            numKeyPressed(10);
        }
        else if (keyCode == KEY_NUM7)
        {
            numKeyPressed(7);
        }
        else if(keyCode == KEY_NUM5 || keyCode == key_fire || -keyCode == key_fire)
        {
            keys[FIRE] = true;
            gameKey(FIRE);
            numKeyPressed(5);
        }
        else if(keyCode == key_softL || keyCode == -key_softL)
        {
            keys[SOFT_L] = true;
            gameKey(SOFT_L);
        }
        else if(keyCode == key_softR || keyCode == -key_softR)
        {
            keys[SOFT_R] = true;
            gameKey(SOFT_R);
        }
    }
    
    /**
     * Catching here lets the rest of the frame draw when the background cannot be drawn, for
     * example when the image is null.
     */
    public void drawBG(Graphics g)
    {
        try
        {
            g.drawImage(LocalMenu.background, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hook called on each direction, fire or soft key press, after its flag has been set.
     */
    public void gameKey(int key)
    {
    }

    public void numKeyReleased(int key)
    {
    }
    public void numKeyPressed(int key)
    {
    }
    
    /**
     * Starts at 0, but run switches to the logo scene before the first frame is drawn.
     */
    public static int curScene = 0;
    /**
     * Type codes stored in column 0 of SC_DATA. renderScene and updateScene choose their branch by
     * this code.
     */
    public static final int SC_TYPE_LIST = 0;
    public static final int SC_TYPE_LOGO = -2;
    public static final int SC_TYPE_LOAD = -1;
    public static final int SC_TYPE_TEXT = 2;
    public static final int SC_TYPE_GAME = -3;
    
    /**
     * Holds the logo frame, the splash image during loading, or the picture of the scene. List
     * layout reserves room for its height above the buttons.
     */
    public static Image img;
    
    // columns: scene type, header, left soft, right soft, image,
    // right soft target, fire target, text id, list
    public static final short SC_DATA[][] =
    {
        {SC_TYPE_LIST, 9, 23, 7, -1, SCENE_EXIT_QUERY, -1, -1, 0},             //main
        {SC_TYPE_TEXT, 4, -1, 9, -1, SCENE_MAIN, -1, 26},                      //help
        {SC_TYPE_TEXT, 5, -1, 9, -1, SCENE_MAIN, -1, 27},                      //about
        {SC_TYPE_TEXT, 11, 21, 22, 0, SCENE_MAIN, -1, 28},                     //sound query
        {SC_TYPE_LOAD, -1, -1, -1, -1, -1, -1, -1},                            //load
        {SC_TYPE_LOGO, -1, -1, -1, -1, -1, -1, -1},                            //logo
        {SC_TYPE_LIST, 3, 23, 10, -1, SCENE_MAIN, -1, -1, 2},                  //options
        {SC_TYPE_TEXT, 7, 21, 22, -1, SCENE_MAIN, -1, 7},                      //exit query
        {SC_TYPE_GAME, -1, -1, -1, -1, -1, -1},                                //new game
        {SC_TYPE_GAME, -1, -1, -1, -1, -1, -1},                                //continue
        {SC_TYPE_LIST, 14, 23, -1, -1, SCENE_SOUND_QUERY, -1, -1, -1},         //language
    };
    
    // pairs of text id and target scene
    public static final int[][] itemList =
    {
        { //menu
            2, SCENE_GAME,
            3, SCENE_OPTIONS,
            5, SCENE_ABOUT,
            4, SCENE_HELP,
            7, SCENE_EXIT_QUERY
        },
        { //menu with Continue
            8, SCENE_CONTINUE,
            2, SCENE_GAME,
            3, SCENE_OPTIONS,
            5, SCENE_ABOUT,
            4, SCENE_HELP,
            7, SCENE_EXIT_QUERY
        },
        {//options
         -2, -1,
         14, -1
        },

    };
    
    /**
     * Number of buttons shown at once. It never exceeds itemCnt.
     */
    public static int itemMaxVis=0;
    /**
     * Number of entries in curList, which is half its length because entries are pairs.
     */
    public static int itemCnt=0;
    /**
     * Index of the selected list entry. The logo scene reuses it as the image counter, and the
     * load scene as the phase counter.
     */
    public static int curItem=0;
    /**
     * Index of the first visible entry when the list is longer than itemMaxVis.
     */
    public static int itemShift=0;
    /**
     * Pairs of text id and target scene. The language list uses negative ids: -10, -10, -11, -11,
     * and so on.
     */
    public static int[] curList;
    /**
     * Y position used to place the first button.
     */
    public static int itemTop=0;
    public static int header=0;
    public static int softL=0;
    public static int softR=0;
    /**
     * Text wrapped by FontText.parseText, used by text scenes and the game intro.
     */
    public static short[] parsed;
    public static byte[] txt;
    /**
     * Scroll state returned by renderParseText and passed back to it on the next frame.
     */
    public static int scroll;
    
    /**
     * Button height. Rows are spaced itemH + 3 pixels apart.
     */
    public static int itemH = 28;

    /**
     * Number of caller loading phases, set through setloadCnt.
     */
    public static int loadCnt = 0;
    /**
     * lastSoundTime is when the menu music last started. renderScene times the music loop from it.
     */
    public static long lastSoundTime=0,SoundStoppedTime=0;
    
    /**
     * Order of steps: clear keys, then start or stop sound, then save options when leaving the
     * options or language scene, and only then build the new scene. Because of this order, a
     * target of -1 still clears keys, changes sound and saves options, but leaves the current
     * scene as it is. When the main menu is entered straight from the logo scene, the saved game
     * is loaded first. curScene changes only after constructScene, because constructScene works
     * from its own argument.
     */
    public static void setNextScene(int linkID)
    {
        resetKeys();
        if(linkID ==SCENE_MAIN)
        {
            if (SC_DATA[curScene][0] == Menu.SC_TYPE_LOGO)
            {
                instance.loadGame();
            }
            
            sndPlay(0);
            lastSoundTime=System.currentTimeMillis();
        }
        else {
            stopSounds();
        }
        if (curScene == SCENE_OPTIONS || curScene == SCENE_LANG){
            saveOpt();
        }
        
        if(linkID==-1)return;

        constructScene(linkID);

        curScene = linkID;

        try
        {
            // The load row has no image column, so constructScene has just cleared img. The splash
            // image loaded here is what drawLoadBar draws.
            if (linkID == SCENE_LOAD)
                img = Image.createImage("/splash.png");
            else if(SC_DATA[curScene][0] == SC_TYPE_GAME)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Header and soft labels are copied from the row. An image column of -1 clears img; otherwise
     * img is loaded from "/<n>.png". If that load fails, the error is printed and img keeps its
     * old value. Rows differ in length: only list rows are read at column 8, and game rows stop at
     * column 7.
     */
    public static void constructScene(int script){
        short scr[] = SC_DATA[script];
        int id_type = scr[0];
        header = scr[1];
        softL = scr[2];
        softR = scr[3];
        if (scr[4] != -1)
        {
            try
            {
                img = Image.createImage("/" + scr[4] + ".png");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else img = null;
        switch(id_type){
            case SC_TYPE_LOGO:
                curItem=0;
                lastTime=0;
            break;
            case SC_TYPE_LOAD:
                curItem=0;
            break;
            case SC_TYPE_TEXT:
                // Wraps the text id in column 7 to the screen width.
                parsed = FontText.parseText(scr[7],W,FontText.font_big_id);
            break;
            case SC_TYPE_GAME:
                // New game starts fresh. Continue resumes the game still in memory when one is
                // active, and otherwise reads the saved game.
                if(script == SCENE_GAME)
                {
                    instance.newGame();
                }
                else if(active)
                {
                    instance.resumeGame();
                }
                else
                {
                    instance.loadGame();
                }
                try
                {
                    // level intro text depends on the current game stage
                    if (Game.STAGE == 2 || Game.STAGE == 0){
                        // Example: LEV 3 gives text 81 at stages 0 and 2, and 82 at stage 3. Text
                        // is wrapped to the paper width minus 40. At any other stage, parsed keeps
                        // its previous text.
                        parsed = FontText.parseText(75 + Game.LEV * 2, Hud.paper.getWidth() - 40, FontText.font_small_id);
                    }
                    else if (Game.STAGE == 3){
                        parsed = FontText.parseText( 76 + Game.LEV*2,Hud.paper.getWidth()-40,FontText.font_small_id);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            break;
            case SC_TYPE_LIST:
                // itemTop first holds the space reserved above the list: itemH plus the image
                // height. Example: H 320 with no image gives itemTop 28. Five main entries give
                // itemMaxVis min(5, (320 - 28 - 28) / 31) = 5. itemTop then becomes 160 + 14 - 155
                // / 2 = 97, which centres the block.
                itemTop=itemH;
                if(img!=null){
                    itemTop+=img.getHeight();
                }
                curItem=0;
                itemShift=0;
                if(scr[8]==-1){
                    // language list built from the loaded fonts
                    curList = new int[FontText.getFontCnt()*2];
                    for(int i=0; i<curList.length; i++)
                    {
                        curList[i] = -10-(i / 2);
                    }
                }else{
                    curList = itemList[scr[8]];
                    // The variant with Continue is the next itemList row, so the two main rows
                    // must stay next to each other. It is used only when a saved game store
                    // exists.
                    if(  hasRS(RS_GAME) && script==SCENE_MAIN)
                    {
                        curList = itemList[scr[8]+1];
                    }
                }
                itemCnt = curList.length / 2;
                itemMaxVis = Math.min(itemCnt, (H - itemH - itemTop) / (itemH + 3));
                itemTop = H / 2 + itemTop / 2 - itemMaxVis * (itemH + 3) / 2;
            break;
        }
                
    }
    /**
     * The main menu music is stopped once 31000 ms have passed since it started, and restarted
     * after 31300 ms, which leaves a 300 ms gap between loops. Example: at 31100 ms the music
     * stops; at 31400 ms it plays again and the timer restarts.
     */
    public static void renderScene(Graphics g){
        // restart the looping menu music
        if (curScene == SCENE_MAIN && sndEnabled()){
           
            if (System.currentTimeMillis() - lastSoundTime > 31300)
            {
                lastSoundTime=System.currentTimeMillis();
                sndPlay(0);
            }
            else if (System.currentTimeMillis() - lastSoundTime > 31000)
            {
                stopSounds();
            }

        }
        int buttH=itemH;
        if(header!=-1){
            drawHeader(g,header);
        }
        drawSoftBar(g,softL,softR);
        // The header and soft bar are drawn first, and the scene body draws over them. The logo
        // body fills the whole screen, so it covers the header as well.
        switch(SC_DATA[curScene][0]){
            case SC_TYPE_LOAD:
                drawLoadBar(g);
                break;
            case SC_TYPE_LOGO:
                g.setClip(0,0,W,H);
                g.setColor(0xffffff);
                g.fillRect(0,0,W,H);
                g.drawImage(img, W/2, H/2, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case SC_TYPE_LIST:
                // Visible row i shows entry i + itemShift at y = itemTop + i * (itemH + 3) - 8.
                // The row is drawn as active when that entry is curItem. Its text is the even slot
                // of the pair.
                for(int i=0;i<itemMaxVis;i++){
                    drawButton(g,
                        W/20,
                        itemTop+i*(buttH+3)-8,
                        i+itemShift==curItem,
                        W*9/10, //max_len
                        curList[(i+itemShift)*2]);
                }
                break;
            case SC_TYPE_TEXT:
                // The area array starts one button height below the top. The returned scroll is
                // stored so that the next frame continues from it.
                scroll = FontText.renderParseText(g, parsed, scroll, new int[]{0, buttH, (W), (H - buttH)}, 5, FontText.font_big_id);
                break;
        }
        
    }
    /**
     * Loading runs one phase per frame: curItem 0 loads fonts, 1 loads texts, and 2 to loadCnt + 1
     * call nextLoadPhase(curItem - 2). Example: loadCnt 3 works through curItem 0 to 4; at curItem
     * 5 it loads options and goes to the main menu when options are stored, and goes to language
     * selection otherwise.
     */
    public static void updateScene(){
        if(SC_DATA[curScene][0]==SC_TYPE_LOAD){
            switch(curItem){
                case 0:  FontText.loadFonts("f");break;
                case 1:  FontText.loadTexts("t");break;
                default:
                    if(curItem>loadCnt+1){
                        if (hasRS(RS_OPT))
                        {
                            loadOpt();
                            setNextScene(SCENE_MAIN);
                        }else
                        setNextScene(SCENE_LANG);
                        return;
                    }
                    instance.nextLoadPhase(curItem-2);

                    break;
            }
            curItem++;
            return;
        }
        else if(SC_DATA[curScene][0]==SC_TYPE_LOGO){
            // Any failure, such as a missing logo image, falls back to the splash image and moves
            // to loading.
            try
            {
                W = instance.getWidth();
                H = instance.getHeight();
                long time = System.currentTimeMillis();
                // lastTime is reset to 0 when the scene is built, so l0 shows at once. l1 and l2
                // each follow after LOGO_DELAY, and the scene hands over to loading once l2 too
                // has shown for LOGO_DELAY.
                if(time - lastTime > LOGO_DELAY && curItem < 3)
                {
                    img = Image.createImage("/l" + curItem + ".png");
                    curItem++;
                    lastTime = time;
                }
                if(curItem == 3 && time - lastTime > LOGO_DELAY)
                {
                    setNextScene(SCENE_LOAD);
                }
                return;
            } catch (Exception e)
            {
                try
                {
                    img = Image.createImage("/splash.png");
                }
                catch (Exception e1)
                {
                }
                setNextScene(SCENE_LOAD);
            }
        }
        else if(SC_DATA[curScene][0]==SC_TYPE_LIST){
            // Moving up from the top visible row scrolls the list by one. From the first entry it
            // wraps to the last entry and shows the final page.
            if(keys[UP]){
                keys[UP]=false;
                if(curItem<=itemShift){
                    if(itemShift>0){
                        itemShift--;
                        curItem--;
                    }else{
                        curItem=itemCnt-1;
                        itemShift=Math.max(itemCnt-itemMaxVis,0);
                    }
                }else{
                    curItem--;
                }
                
            }
            else if(keys[DOWN]){
                // Example with itemCnt 6 and itemMaxVis 4: DOWN from entry 3 at shift 0 scrolls to
                // shift 1 and entry 4. The next DOWN gives shift 2 and entry 5. One more DOWN
                // wraps to entry 0 at shift 0.
                keys[DOWN]=false;
                if(curItem<itemMaxVis+itemShift-1){
                    if(curItem<itemCnt-1){
                        curItem++;
                    }else{
                        curItem=0;
                    }
                }else{
                    if(itemShift<itemCnt-itemMaxVis){
                        itemShift++;
                        curItem++;
                    }else{
                        curItem=0;
                        itemShift=0;
                    }
                }
            }
        }
        processSoft();
    }
    /**
     * The right soft key follows column 5 of the row, except on the language scene, where it does
     * nothing. The left soft key and fire do the same thing. On the sound query they turn sound
     * on. On the language scene they pick the selected index as the language. On options, entry 0
     * toggles sound and the other entry opens language selection. On the exit query they save
     * options and end the application. Anywhere else they follow column 6, or for lists the target
     * slot of the selected pair.
     */
    public static void processSoft(){
        if(keys[SOFT_R]){
            keys[SOFT_R]=false;
            if (curScene == SCENE_LANG)return;
            setNextScene(SC_DATA[curScene][5]);     //RIGHT_TO_ACTION
        }else if(keys[SOFT_L] || keys[FIRE]){
            keys[SOFT_L]=false;
            keys[FIRE]=false;
            if (curScene == SCENE_SOUND_QUERY){
                 Data.isSoundOn = true;
                 setNextScene(  Menu.SCENE_MAIN);
                 return;
            }
            if(curScene == SCENE_LANG){
                System.out.println("item " +curItem);
                FontText.curLang =curItem;
                if (hasRS(RS_OPT))
                {
                    setNextScene(SCENE_MAIN);
                }else
                setNextScene(SCENE_SOUND_QUERY);
                return;
            }
            if(curScene == SCENE_OPTIONS){
                if (curItem == 0) Data.isSoundOn = !Data.isSoundOn;
                else setNextScene(SCENE_LANG);
                saveOpt();
                return;
            }
            if(curScene == SCENE_EXIT_QUERY){
                saveOpt();
                try
                {
                    Mid.ins.destroyApp(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return;
            }
            int next = SC_DATA[curScene][6]; //FIRE_TO_ACTION
            if(SC_DATA[curScene][0]==SC_TYPE_LIST)next = curList[curItem*2+1];
            
            setNextScene(next);
        }
    }
   
    /**
     * Hook that draws each frame of a game scene in place of the menu.
     */
    public void gameLoop(Graphics g){
        
    }
    
    //-------------------------------------------------------loading stuff--------------------------------------------------------------
    public static void setloadCnt(int i){
        // updateScene loads the fonts and the texts in two phases of its own, so loadCnt is the
        // caller's own phase count.
        loadCnt=i;
    }
    
    /**
     * Reads the layout written by saveGame, in the same order: level, height, width, then race,
     * type and one extra int for each cell, then players. Cells recreate objects at column j and
     * row i. Units and towers take their position from activeHexX and activeHexY, and their level
     * goes into the slot just appended. If the store is missing, recordGet returns null and the
     * first read throws. That error is caught and printed, so reading stops without touching the
     * map.
     */
    public void loadGame(){

        DataInputStream dis = recordGet(RS_GAME);
        try
        {
            System.out.println("SoundLoaded");

            Game.LEV = (byte) dis.readInt();
            
            
            int map_height = dis.readInt();
            int map_width = dis.readInt();
            // The old race grid is released and collected before the new grids are allocated, so
            // the old and new race grids are not both held at once.
            Map.race = null;
            System.gc();
            Map.race = new int[map_height][map_width];
            Map.territory = new int[map_height][map_width];
            Map.obj_type = new int[map_height][map_width];
            Map.obj_number = new int[map_height][map_width];
            for(int i = 0; i < map_height; i++)
            {
                for(int j = 0; j < map_width; j++)
                {
                    Map.race[i][j] = dis.readInt();
                    Map.obj_type[i][j] = dis.readInt();
                         // saveGame writes -1 and -1 for an empty cell
                         if(Map.obj_type[i][j] == -1)
                            {
                                Map.obj_type[i][j] = Map.obj_none;
                                dis.readInt();
                            }
                    else if(Map.obj_type[i][j]==Map.obj_capital)
                        {
                            Capital.create(j,i);
                            dis.readInt();
                            
                        }
                    else if(Map.obj_type[i][j]==Map.obj_gold)
                        {
                        
                            Gold.create(j,i);
                            dis.readInt();
                      
                        }
                    else if(Map.obj_type[i][j]==Map.obj_tree)
                    {
                        int kind = dis.readInt();

                        Tree.create(j, i, kind);
                    }
                    else if(Map.obj_type[i][j]==Map.obj_unit)
                    {
                        int lev = dis.readInt();
                        Map.activeHexX=j;
                        Map.activeHexY=i;
                        Unit.create();
                        Unit.level[Unit.number-1]=lev;
                    }
                    else if(Map.obj_type[i][j]==Map.obj_tower)
                    {
                        int lev = dis.readInt();
                        Map.activeHexX=j;
                        Map.activeHexY=i;
                        Tower.create();
                        Tower.level[Tower.number-1]=lev;
                    }
                }
            }
            int num_of_players = dis.readInt();
            Players.players = new Player[num_of_players];
           
            for(int i = 0; i < num_of_players; i++)
            {
                int race_of_player = dis.readInt();
                Players.players[i] = new Player(race_of_player);
                // Territories are built before money is read, and the count read from the record
                // decides how many money entries are filled.
                Players.players[i].buildTerritories();
                int num_of_ter = dis.readInt();
                for(int j = 0; j < num_of_ter; j++)
                {
                    Players.players[i].money[j] = dis.readInt();
                   
                }   
            }
            System.out.println("load level " + Game.LEV + "" + 1);
            
      
            dis.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Layout: level, height, width; then for each cell, race plus a pair. An empty cell writes -1,
     * -1. Capital and gold write type, -1. Tree, unit and tower write the type and the kind or
     * level found through obj_number. After the cells come the player count and, for each player,
     * race, territory count and money values.
     */
    public static void saveGame()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            System.out.println("Sound_Saved");
            dos.writeInt(Game.LEV);
            dos.writeInt(Map.race.length);
            dos.writeInt(Map.race[0].length);
           
            for(int i = 0; i < Map.race.length; i++)
            {
                for(int j = 0; j < Map.race[0].length; j++)
                {
                    dos.writeInt(Map.race[i][j]);
                    if(Map.obj_type[i][j] == Map.obj_none)
                    {
                        dos.writeInt(-1);
                        dos.writeInt(-1);
                    }
                    
                    else if(Map.obj_type[i][j]==Map.obj_capital||Map.obj_type[i][j]==Map.obj_gold)
                        {
                        dos.writeInt(Map.obj_type[i][j]);
                        dos.writeInt(-1);
                         }
                    else if(Map.obj_type[i][j]==Map.obj_tree)
                    {
                        dos.writeInt(Map.obj_type[i][j]);
                        dos.writeInt(Tree.kind[Map.obj_number[i][j]]);
                    }
                    else if(Map.obj_type[i][j] == Map.obj_unit)
                    {
                        dos.writeInt(Map.obj_type[i][j]);
                        dos.writeInt(Unit.level[Map.obj_number[i][j]]);
                    }
                    else if(Map.obj_type[i][j] == Map.obj_tower)                    {
                        dos.writeInt(Map.obj_type[i][j]);
                        dos.writeInt(Tower.level[Map.obj_number[i][j]]);
                    }
                }
            }
            dos.writeInt(Players.num_of_players);
            for(int i = 0; i < Players.num_of_players; i++)
            {
                dos.writeInt(Players.players[i].race);
                dos.writeInt(Players.players[i].num_of_territories);
                for(int j = 0; j < Players.players[i].num_of_territories; j++)
                {
                    dos.writeInt(Players.players[i].money[j]);
                }
            }
            System.out.println("save " + Game.LEV + "" + 1);
            recordSet(baos, RS_GAME);
            dos.close();
            baos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            }
    }
    /**
     * Reads sound as a boolean and language as a byte, the same order saveOpt writes.
     */
    public static void loadOpt(){
        DataInputStream dis = recordGet(RS_OPT);
        try
        {
            Data.isSoundOn = dis.readBoolean();
            FontText.curLang = dis.readByte();
            dis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    

    public static void saveOpt()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            dos.writeBoolean(Data.isSoundOn);
            dos.writeByte(FontText.curLang);
            recordSet(baos, RS_OPT);
            dos.close();
            baos.close();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Each store holds a single record, with id 1.
     */
    public static final String RS_GAME = "bobr.save";
    public static final String RS_OPT = "bobr.save.opt";

    /**
     * Opens the store without creating it, copies record 1 and closes it. Any failure is printed
     * and returns null.
     */
    private static final DataInputStream recordGet(String recordName)
    {
        try
        {
            RecordStore record = RecordStore.openRecordStore(recordName, false);
            byte[] data = record.getRecord(1);
            record.closeRecordStore();
           
            return new DataInputStream(new ByteArrayInputStream(data));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A store exists when opening it without the create flag succeeds.
     */
    public static final boolean hasRS(String name)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            rs.closeRecordStore();
            return true;
        }
        catch(Exception e)
        {
        }
        return false;
    }
    
    /**
     * On a new store, setRecord on id 1 throws, so the catch adds the record. RMS gives the first
     * record in a store id 1. Returns true only when the store closes without error.
     */
    public static boolean recordSet(ByteArrayOutputStream baos, String name)
    {
        boolean result = false;
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try
            {
                rs.setRecord(1, baos.toByteArray(), 0, baos.size());
            }
            catch(Exception e)
            {
                // first save: the record does not exist yet
                rs.addRecord(baos.toByteArray(), 0, baos.size());
                e.printStackTrace();
            }
            rs.closeRecordStore();
            result = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Looks the resource up relative to the class of Mid.ins. A lookup that throws counts as not
     * found.
     */
    public static boolean fileExist(String fileName)
    {
        boolean result = false;
        
        try
        {
            InputStream is = Mid.ins.getClass().getResourceAsStream(fileName);
            if(is != null)
            {
                result = true;
                is.close();
            }
        }
        catch(Exception e)
        {
            result = false;
        }
        return result;
    }
    
    protected void hideNotify()
    {
        pauseGame();
        stopSounds();
    }

    /**
     * Music restarts on return. A game scene is sent back to the main menu instead of continuing
     * straight away.
     */
    protected void showNotify()
    {
        sndPlay(0);
        if(SC_DATA[curScene][0] == SC_TYPE_GAME)
        {
           setNextScene(Menu.SCENE_MAIN);
        }
    }


    /**
     * A Snd object is created before its sounds load.
     */
    public static void loadSounds()
    {
        new Snd();
        Snd.load_sounds();
    }
    
    public static void sndPlay(int sfx)
    {
        Snd.sndPlay(sfx);
    }
    
    public static void stopSounds()
    {
        Snd.stopAllSounds();
    }
    
    public static boolean sndEnabled()
    {
        return Snd.isEnabled();
    }
}
