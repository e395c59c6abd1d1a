import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet in MicroEmulator's Headless mode and plays it as a player would: frames,
 * keys and taps. Once the Game is shown, a blank Form takes the display so that the host stops
 * painting and the test alone runs the frames; a frame records the texts and images it draws.
 */
class Phone extends Graphics
{
    /**
     * Negative key codes the canvas reads as fire, the arrows and the two soft keys.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, SOFT_L = -6, SOFT_R = -7;
    static Phone screen;
    static boolean gameShownByMid;

    /**
     * Every draw is also passed to an off-screen 176×220 image, so drawing runs as it would on
     * screen.
     */
    private final Graphics real = Image.createImage(176, 220).getGraphics();
    private final StringBuffer texts = new StringBuffer();
    private final Vector images = new Vector();

    static void start() throws Exception
    {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Mid"});
        // Waits until the MIDlet has set a display and the canvas has reached the logo scene.
        while (Mid.ins == null || Display.getDisplay(Mid.ins).getCurrent() == null || Menu.curScene != Menu.SCENE_LOGO)
        {
            Thread.sleep(5);
        }
        // Read before the blank Form takes the display.
        gameShownByMid = Display.getDisplay(Mid.ins).getCurrent() == Menu.instance;
        Display.getDisplay(Mid.ins).setCurrent(new Form(""));
        Thread.sleep(300);
        screen = new Phone();
    }

    /** Starts and loads, answering the first run's language and sound questions. */
    static void startToMenu() throws Exception
    {
        start();
        // Loading runs only while frames are painted, so the test drives it frame by frame.
        Menu.setNextScene(Menu.SCENE_LOAD);
        while (Menu.curScene == Menu.SCENE_LOAD)
        {
            frame();
        }
        // FIRE takes the highlighted language, and SOFT_R answers the sound question.
        key(FIRE);
        key(SOFT_R);
    }

    static void frame()
    {
        screen.texts.setLength(0);
        screen.images.removeAllElements();
        Menu.instance.paint(screen);
    }

    /**
     * A frame follows both press and release because some screens read the key flags while
     * painting.
     */
    static void key(int code)
    {
        Menu.instance.keyPressed(code);
        frame();
        Menu.instance.keyReleased(code);
        frame();
    }

    /** Keys as a phone sends them: digits, * and # by their characters. */
    static void keys(String typed)
    {
        for (int i = 0; i < typed.length(); i++)
        {
            // Other characters go as their char code, which for digits is the canvas key code ('0'
            // is 48, KEY_NUM0).
            key(typed.charAt(i) == '*' ? Canvas.KEY_STAR : typed.charAt(i) == '#' ? Canvas.KEY_POUND : typed.charAt(i));
        }
    }

    static void tap(int x, int y)
    {
        ((Game) Menu.instance).pointerPressed(x, y);
        frame();
        ((Game) Menu.instance).pointerReleased(x, y);
        frame();
    }

    static void scene(int scene)
    {
        Menu.setNextScene(scene);
        frame();
    }

    /** From the main menu to the level 0 briefing. */
    static void newGame()
    {
        scene(Menu.SCENE_MAIN);
        // New game is row 1 when the list begins with item 8, else row 0.
        Menu.curItem = Menu.curList[0] == 8 ? 1 : 0;
        key(FIRE);
    }

    /** New game, straight to play with the cursor on the hex (row, col). */
    static void play(int level, int row, int col)
    {
        newGame();
        Game.LEV = (byte) level;
        Game.loadLevel();
        // SOFT_R leaves the briefing for play.
        key(SOFT_R);
        Map.activeHexY = row;
        Map.activeHexX = col;
        frame();
    }

    static Player human()
    {
        // Players.turns indexes the player whose turn it is.
        return Players.players[Players.turns];
    }

    static int money(int row, int col)
    {
        // Returns -1 when no player has the hex's race, as on neutral land.
        for (int i = 0; i < Players.num_of_players; i++)
        {
            if (Players.players[i].race == Map.race[row][col])
            {
                return Players.players[i].money[Map.territory[row][col]];
            }
        }
        return -1;
    }

    static boolean shows(String text)
    {
        // Holds only the texts of the last frame, each followed by '\n'.
        return screen.texts.toString().indexOf(text) >= 0;
    }

    static boolean drew(Image image)
    {
        return screen.images.contains(image);
    }

    public void drawString(String s, int x, int y, int anchor)
    {
        texts.append(s).append('\n');
        real.drawString(s, x, y, anchor);
    }

    public void drawImage(Image image, int x, int y, int anchor)
    {
        images.addElement(image);
        real.drawImage(image, x, y, anchor);
    }

    public void setFont(Font font)
    {
        real.setFont(font);
    }

    public void setColor(int rgb)
    {
        real.setColor(rgb);
    }

    public void setColor(int r, int g, int b)
    {
        real.setColor(r, g, b);
    }

    public void setClip(int x, int y, int w, int h)
    {
        real.setClip(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        real.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h)
    {
        real.drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        real.drawLine(x1, y1, x2, y2);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        real.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public void fillArc(int x, int y, int w, int h, int start, int arc)
    {
        real.fillArc(x, y, w, h, start, arc);
    }
}
