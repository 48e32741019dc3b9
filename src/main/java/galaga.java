/*
 * Runs a small arcade shooter as a MIDlet on a playfield 120 pixels wide and 130 high, drawn into
 * an off-screen buffer. startApp creates one GameCanvas. Its constructor picks a language, builds
 * the command objects and starts a repaint thread, while a second thread started by startApp calls
 * loadResources to read the record store, the images and a bit-packed data file. All game logic
 * runs inside paint: each frame reads the key bits that keyPressed and keyReleased keep in
 * vars[340], advances the state in vars[331] and the enemy records in sprites, draws into the
 * buffer and copies it to the screen. The vars array is shared by both threads and the event
 * callbacks; only paint and commandAction are synchronized.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet lifecycle entry points. The canvas sits in a static field, so a later startApp call
 * (after a pause) reuses the running canvas and its threads instead of building a second one.
 * pauseApp and the canvas loop both push the game into its pause path when the application loses
 * the screen.
 */
public class galaga extends MIDlet implements Runnable
{

    protected LocalizedText texts;
    /**
     * Filled in only near the end of loadResources. Until then the states shown during loading (3,
     * and 4 after a failure) never reach a sound call in paint, the key handlers or the background
     * loop, because those calls are guarded by state tests that exclude them.
     */
    protected SoundController sound;
    /**
     * Static, so the null test in startApp tells a first start apart from a resume.
     */
    private static GameCanvas canvas;
    private Font font;

    /**
     * On the first call this creates the canvas, shows it and starts the loader thread. On later
     * calls it only calls setPending(-1), which sets bit 0x100 in vars[373]; at the end of the
     * next paint that bit turns into a full redraw of the score strip, side panel and lives area,
     * which are otherwise redrawn only when their flag bits are set.
     */
    public void startApp()
    {
        System.gc();

        if (canvas == null)
        {
            Display display = Display.getDisplay(this);

            canvas = new GameCanvas();
            display.setCurrent(canvas);
            // Runs galaga.run, which calls loadResources on its own thread. The canvas thread
            // meanwhile keeps repainting the loading screen, whose bar width is read from vars[13]
            // as loading goes on.
            new Thread(this).start();
        }
        else
        {
            canvas.setPending(- 1);
        }
    }

    /**
     * Does the same as the hidden-canvas branch of the canvas loop. In-game states (zero or below)
     * and the result screen (2) get phase 0, and paint turns that into the pause menu over its
     * next two frames. If the game was already paused (state 0), the saved state is restored
     * first, so the next phase 0 and phase 1 frames save it again and re-enter the pause instead
     * of saving 0.
     */
    public void pauseApp()
    {
        if (canvas.vars[331] <= 0 || canvas.vars[331] == 2)
        {
            canvas.phase = 0;
        }

        if (canvas.vars[331] == 0)
        {
            canvas.vars[331] = canvas.vars[338];
        }

        // Held keys and the help-scroll flags are cleared because a keyReleased for a key held
        // while the application was away may never arrive, and a key left set would keep the ship
        // moving or the help text scrolling.
        canvas.vars[340] = 0;
        canvas.vars[385] = 0;
        canvas.vars[386] = 0;
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * Body of the loader thread started in startApp; it returns when loading ends or fails.
     */
    public void run()
    {
        canvas.loadResources();
    }

    /**
     * Holds all game data and logic. State codes in vars[331]: 3 loading, 5 logo, 1 title, 6 help,
     * 0 pause menu, 2 result screen, 4 error. Negative codes are in-game: -11 badge count-up, -10
     * bonus tally, -8 game over, -7 stage set-up, -6 timed wait then vars[337], -5 wave placement,
     * -4 jump to vars[67], -3 and -2 wave entry, -1 attack. paint advances this state machine once
     * per frame, and keyPressed and commandAction change it from outside the frame.
     */
    private final class GameCanvas extends Canvas implements Runnable
    {

        // shared state table; its head doubles as the player's sprite record, vars[331] is the game state
        private int[] vars;
        /**
         * 74 records of 75 ints. Rows 0 to 63 are enemies and rows 64 to 73 only hold type data.
         * Each row's columns 0 to 11 come from the type table: 0 to 7 are image frames picked by a
         * direction code, 8 the size, 9 and 10 the points for a kill in formation and while
         * diving, and 11 the horizontal reach of a dive. Further columns: 12 to 31 formation x
         * positions, 32 to 51 formation y positions, 52 side, 53 the type row that supplies
         * frames, 54 state, 55 and 56 x and y, 57 frame code, 58 drawn-this-frame flag, 59 speed,
         * 60 to 62 path, path step and repeat count.
         */
        private int[][] sprites;
        /**
         * Slots 0 to 7 hold the title, logo, border bars, the two beam images and the sound icon;
         * slot 8 holds the shared Random, cast back at each use.
         */
        private Object[] resources;
        /**
         * Entries 0 to 10 are wave tables (one row per group of enemies), entry 11 is the
         * per-stage parameter table indexed by vars[342], and entry 12 holds the 24 stars (x, y,
         * colour).
         */
        private int[][][] levelData;
        /**
         * 64 movement paths of packed shorts that stepPath walks; even entries are read from the
         * file and each odd entry is the horizontal mirror of the one before.
         */
        private short[][] paths;
        /**
         * Allocated from the first packed table: one row per table row, sized from its columns 1
         * and 2. Its contents are not filled in by the code here.
         */
        private short[][][] tileData;

        /**
         * Where Back from the help screen returns: 1 means the title, 0 means the pause menu,
         * which is re-entered through phase.
         */
        private int menuMode;
        /**
         * -1 means idle. When set to 0, the next paint blanks the screen and moves it to 1; the
         * paint after that saves the current state in vars[338], enters the pause state 0 and puts
         * phase back to -1.
         */
        private int phase;
        /**
         * Drives the one-frame lifetime of the key snapshot in vars[339], as the comment in paint
         * explains.
         */
        private int idleFrames;
        private Image[] frames;
        private Image buffer;
        private Graphics bufferGraphics;
        private Command[] commands;

        /**
         * Time at which the blinking start text next toggles; blinkOn is whether it is shown.
         */
        private long nextBlink;
        private boolean blinkOn;

        /**
         * Sound file names handed to the sound object together with a priority array of the same
         * length, 19 entries each; the null entry keeps later entries at their positions.
         */
        private String[] songs;
        /**
         * Selected pause-menu row, 0 to 2, matching menuItems and the FIRE cases in keyPressed.
         */
        private int menuCursor;
        private String[] menuItems;

        /**
         * Runs on the thread that calls startApp, before loading starts. It leaves vars[331] at 3
         * so paint shows the loading bar while loadResources runs, and it starts the repaint
         * thread last, once the buffer, font, texts and commands exist.
         */
        public GameCanvas()
        {
            // Layout of vars: 0 to 74 are the player's record, laid out like a sprites row. 74 to
            // 79 are two player shots of x, y and direction, with x -1 when the slot is free. 80
            // to 239 are 32 enemy bullets of 5 ints. 240 to 293 are 54 stage-badge cells. 294 to
            // 317 are six score pop-ups of timer, frame, x and y. From 331 up it holds single
            // values such as the state, high score (332), sound-off flag (333), timers (336, 337),
            // keys (339, 340), stage (341), score (347), lives (349) and redraw flags (373).
            vars = new int[400];
            resources = new Object[9];
            menuMode = 0;
            phase = - 1;
            idleFrames = 0;
            frames = new Image[127];
            commands = new Command[6];
            nextBlink = 0L;
            blinkOn = false;
            songs = new String[ ]
            {
                "s0.mid", "s3.mid", "s4.mid", "s5.mid", "s6.mid", "s7.mid", "s8.mid", null, "s9.mid", "s10.mid", "s11.mid", "s12.mid", "s13.mid", "s14.mid", "s15.mid", "s16.mid", "s17.mid", "s18.mid", "s1.mid"
            };
            menuItems = new String[3];

            String localize;
            String language;
            // The device locale is used only when the localize property starts with 'Y'. A locale
            // is then kept only if its first two letters occur in the available-languages
            // property; for example a locale of "fr-FR" is tested as "fr". Otherwise the
            // default-language property is used, and "en" is used when that is missing too.
            if ((localize = galaga.this.getAppProperty("NAMCO-RUNTIME-LOCALIZE")) != null && localize.charAt(0) == 'Y')
            {
                language = System.getProperty("microedition.locale");
            }
            else
            {
                language = null;
            }

            if (language == null || galaga.this.getAppProperty("NAMCO-AVAILABLE-LANGUAGES").indexOf(language.substring(0, 2)) == - 1)
            {
                language = galaga.this.getAppProperty("NAMCO-DEFAULT-LANGUAGE");
            }

            if (language == null)
            {
                language = "en";
            }

            // Must come before the menu items and commands below, since all their labels are read
            // from this object.
            galaga.this.texts = new LocalizedText(language);

            // Switched on before getWidth and getHeight are read below, so the buffer and the help
            // wrap width use the full-screen size.
            setFullScreenMode(true);

            // The buffer is as wide as the screen but the game draws into a 120-wide area centred
            // by translating: columns 0 to 91 are the playfield and 92 onward the side panel. Rows
            // 0 to 9 are the score strip and rows 10 to 129 the field.
            buffer = Image.createImage(getWidth(), 130);
            bufferGraphics = buffer.getGraphics();

            // 3 is the loading state; vars[13] is the loading percentage that paint draws as the
            // bar.
            vars[331] = 3;
            vars[13] = 0;

            galaga.this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            resources[8] = new Random();

            menuCursor = 0;

            // The order of these items must match the menuCursor cases in keyPressed: 0 resume, 1
            // help, 2 title.
            menuItems[0] = galaga.this.texts.resumeButtonText;
            menuItems[1] = galaga.this.texts.menuHelpText;
            menuItems[2] = galaga.this.texts.titleButtonText;

            // Index meaning: 0 quit, 1 pause, 2 resume, 3 back, 4 help, 5 title. commandAction
            // compares by identity, so these objects act as tokens. addCommand and removeCommand
            // are overridden with empty bodies, so the commands never reach the screen and
            // keyPressed calls commandAction directly.
            commands[0] = new Command(galaga.this.texts.quitButtonText, Command.SCREEN, 1);
            commands[1] = new Command(galaga.this.texts.pauseButtonText, Command.SCREEN, 10);
            commands[2] = new Command(galaga.this.texts.resumeButtonText, Command.SCREEN, 10);
            commands[3] = new Command(galaga.this.texts.backButtonText, Command.SCREEN, 50);
            commands[4] = new Command(galaga.this.texts.helpButtonText, Command.SCREEN, 50);
            commands[5] = new Command(galaga.this.texts.titleButtonText, Command.SCREEN, 50);

            // Five pixels narrower than the screen so the wrapped help text clears the 4-pixel
            // scrollbar that state 6 draws at the right edge.
            galaga.this.texts.wrapHelpLines(galaga.this.font, getWidth() - 5);
            new Thread(this).start();
        }


        public void run()
        {
            // Lowest thread priority. One frame every 58 ms gives about 17 frames per second,
            // fewer when painting is slow.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            for (; ; )
            {
                if (isShown())
                {
                    repaint();
                }
                else
                {
                    // While the canvas is hidden, paint does not run, so this branch does the
                    // pause work every 58 ms. It sets phase to 0 so the pause menu appears once
                    // the canvas is shown again, and it pauses the sound. It also clears keys
                    // whose release may be lost.
                    if (vars[331] <= 0 || vars[331] == 2)
                    {
                        phase = 0;
                        galaga.this.sound.pause();
                    }

                    if (vars[331] == 0)
                    {
                        vars[331] = vars[338];
                    }

                    vars[340] = 0;
                    vars[385] = 0;
                    vars[386] = 0;
                }

                try
                {
                    Thread.sleep(58L);
                }

                catch (Exception ex)
                {
                }
            }
        }

        /**
         * Order: record store into vars[332] to vars[335]; the 127 frame images (progress up to
         * about 72 percent); the packed tables; sound set-up; stars; then vars[13] = 100, which
         * state 3 in paint needs before it moves on. A failure loading images or the data file
         * calls setPending(4) and returns, so progress never reaches 100 and the error state
         * stays.
         */
        public void loadResources()
        {
            byte[] header = new byte[32];
            sprites = new int[74][75];
            levelData = new int[13][ ][ ];
            paths = new short[64][ ];

            try
            {
                // Record 1 of store "GA" is 32 bytes. Byte 0 is the sound-off flag, bytes 2 to 5
                // the high score divided by 10 (big-endian), bytes 6 and 7 the stage of that
                // score, and byte 13 goes to vars[335]. saveRecord rewrites parts of it in place.
                RecordStore store = RecordStore.openRecordStore("GA", true);

                // On first run a zeroed record is added so that getRecord(1) here and in
                // saveRecord finds record 1. If any store call throws, header keeps its zero
                // bytes, which read as sound on and a high score of 0.
                if (store.getNumRecords() == 0)
                {
                    store.addRecord(header, 0, header.length);
                }

                header = store.getRecord(1);
                store.closeRecordStore();
            }

            catch (Exception ex)
            {
            }

            System.gc();

            // The score is stored divided by 10, so it is multiplied back here. For example, bytes
            // 00 00 07 D0 give 2000, read as a high score of 20000.
            vars[332] = 10 * (((header[2] & 255) << 24) | ((header[3] & 255) << 16) | ((header[4] & 255) << 8) | (header[5] & 255));
            // Sound-off flag: 0 means sound on. It is toggled by the star key and drawn as the
            // sound icon in the side panel.
            vars[333] = (header[0] & 255);
            vars[334] = (header[1] & 255);
            vars[335] = (header[13] & 255);

            try
            {
                resources[0] = Image.createImage("/title.png");
                resources[1] = Image.createImage("/logo.png");
                resources[2] = Image.createImage("/hbar1.png");
                resources[3] = Image.createImage("/hbar2.png");
                resources[4] = Image.createImage("/vbar1.png");
                resources[5] = Image.createImage("/beam01.png");
                resources[6] = Image.createImage("/beam02.png");
                resources[7] = Image.createImage("/soundon.png");

                for (int frame = 0; frame < frames.length; ++frame)
                {
                    // Only numbers below 10 get a leading zero: frame 7 loads "/a07.png", frame 12
                    // "/a12.png" and frame 126 "/a126.png". drawSprite indexes this array by those
                    // same numbers.
                    frames[frame] = Image.createImage(new StringBuffer().append("/a").append(frame < 10 ? "0" : "").append(frame).append(".png").toString());

                    vars[13] = 100 * frame / (47 + frames.length);
                }
            }

            catch (Exception ex)
            {
                setPending(4);
                return;
            }

            // Fixed size; the data file must fit. Once count reaches 12000 the next read asks for
            // 0 bytes, returns 0 and ends the loop, so a larger file is cut off rather than
            // overflowing.
            byte[] levelBytes = new byte[12000];

            try
            {
                InputStream resourceAsStream = getClass().getResourceAsStream("/SH07.bin");
                // read may return fewer bytes than asked for, so it is called until the stream ends.
                int count = 0, read;
                while ((read = resourceAsStream.read(levelBytes, count, levelBytes.length - count)) > 0)
                {
                    count += read;
                }
                resourceAsStream.close();
            }

            catch (Exception ex)
            {
                setPending(4);
                return;
            }

            int pos = 0;
            // File format: a 16-bit count of tables. Each table has 16-bit row and column counts,
            // one bit-width byte per column, then its values bit-packed row by row, most
            // significant bit first, and padded to a whole byte before the next table starts.
            int tables = ((levelBytes[pos++] & 255) << 8) | (levelBytes[pos++] & 255);

            for (int t = 0; t < tables; ++t)
            {
                // Masking the shifted signed byte with 65280 gives the same result as (b & 255) <<
                // 8, so bytes of 128 or more do not turn the count negative.
                int rows = ((levelBytes[pos++] << 8) & 65280) | (levelBytes[pos++] & 255);
                int columns = ((levelBytes[pos++] << 8) & 65280) | (levelBytes[pos++] & 255);

                int[][] table = new int[rows][columns];
                int[] bitWidths = new int[columns];

                int bitPos = 0;

                int r;

                int c;
                for (r = 0; r < columns; ++r)
                {
                    bitWidths[r] = levelBytes[pos++];
                }

                // each column is packed with its own bit width
                for (r = 0; r < table.length; ++r)
                {
                    for (c = 0; c < table[r].length; ++c)
                    {
                        // The precedence is levelBytes[pos] & (255 >> bitPos), which keeps only
                        // the bits of the current byte not yet used. Example: bitPos 6 and width 5
                        // keep the low 2 bits. 6 + 5 exceeds 8, so the next step shifts them left
                        // by 3 to make room for the 3 bits taken from the next byte.
                        table[r][c] = levelBytes[pos] & 255 >> bitPos;

                        if (bitPos + bitWidths[c] <= 8)
                        {
                            table[r][c] >>= 8 - bitPos - bitWidths[c];
                        }
                        else
                        {
                            table[r][c] <<= bitPos + bitWidths[c] - 8;
                        }

                        if (8 - bitPos - bitWidths[c] < 0)
                        {
                            // For a value that spills past the current byte, the next four bytes
                            // are read as one 32-bit number and shifted right by 40 - bitPos -
                            // width. Continuing the example with bitPos 6 and width 5, the shift
                            // is 29, which leaves exactly the top 3 bits of the next byte. Because
                            // of the 40, a value can reach into up to four following bytes.
                            table[r][c] |= ((((levelBytes[pos + 1] & 255) << 24) | ((levelBytes[pos + 2] & 255) << 16) | ((levelBytes[pos + 3] & 255) << 8) | (levelBytes[pos + 4] & 255)) >>> (32 + 8) - bitPos - bitWidths[c]);
                        }

                        // Advances by whole bytes and keeps the bit remainder; in the example 6 +
                        // 5 = 11 moves pos by 1 and leaves bitPos at 3.
                        pos += (bitPos + bitWidths[c]) / 8;
                        bitPos = (bitPos + bitWidths[c]) % 8;
                    }
                }

                // Each table starts on a byte boundary, so a partly used last byte is skipped.
                if (bitPos > 0)
                {
                    ++pos;
                }

                // Table 0 only sizes tileData. Tables 1 to 3 fill the type data, formation
                // positions and stage parameters. Tables 4 to 14 are wave tables, and every later
                // table is one path.
                if (t < 1)
                {
                    tileData = new short[table.length][ ][ ];

                    for (r = 0; r < table.length; ++r)
                    {
                        // Columns 1 and 2 of each row give that row's dimensions; the entries stay
                        // zero.
                        tileData[r] = new short[table[r][1]][table[r][2]];
                    }
                }
                else
                {
                    int src;
                    int dst;

                    // src advances when dst reaches 4, 20, 40 and each of 64 to 73. So enemies 0
                    // to 3 share type row 0, enemies 4 to 19 share row 1, enemies 20 to 39 row 2,
                    // enemies 40 to 63 row 3, and rows 64 to 73 get table rows 4 to 13, one each.
                    // Those type numbers (0, 4, 20, 40, 64 to 73) are what column 53 later holds.
                    if (t < 2)
                    {
                        src = 0;

                        for (dst = 0; dst < sprites.length; ++dst)
                        {
                            switch (dst)
                            {
                                case 4:
                                case 20:
                                case 40:

                                case 64:
                                case 65:
                                case 66:
                                case 67:
                                case 68:
                                case 69:
                                case 70:
                                case 71:
                                case 72:
                                case 73:
                                    ++src;
                            }

                            // Copies only as many columns as the table has; the rest of each
                            // sprites row keeps its earlier values.
                            System.arraycopy(table[src], 0, sprites[dst], 0, table[src].length);
                        }
                    }
                    else if (t < 3)
                    {
                        // Column 0 is the side flag, and columns 1 and 2 are the base formation x
                        // and y. Each later pair of columns is an x and y offset that gives
                        // alternative formation spots 12+k and 32+k. x offsets are subtracted for
                        // side 0 and added otherwise, so the two halves move apart in mirror
                        // image: base x 30 with offset 2 gives 28 on side 0 and 32 on side 1.
                        for (r = 0; r < table.length; ++r)
                        {
                            sprites[r][52] = table[r][0];
                            sprites[r][12] = table[r][1];
                            sprites[r][32] = table[r][2];

                            int k = 1;

                            for (c = 3; c < table[r].length; c += 2)
                            {
                                if (sprites[r][52] == 0)
                                {
                                    sprites[r][12 + k] = sprites[r][12] - table[r][c];
                                }
                                else
                                {
                                    sprites[r][12 + k] = sprites[r][12] + table[r][c];
                                }

                                sprites[r][32 + k] = sprites[r][32] + table[r][c + 1];
                                ++k;
                            }
                        }
                    }
                    else if (t < 4)
                    {
                        // Stage parameter table. Columns used elsewhere: 0 to 3 fire limits by
                        // number of enemies left, 4 shots allowed during entry, 5 and 6 limits on
                        // the extra enemies per row pair, 10 and 11 boss wait and beam hold times,
                        // 12 the threshold of enemies left, 13 and 14 speed boosts, 15 the most
                        // enemies diving at once, and 16 the group bonus.
                        levelData[11] = table;
                    }
                    else if (t < 15)
                    {
                        for (r = 0; r < table.length; ++r)
                        {
                            // Packed values are never negative, so 127 in columns 2 and 3 is
                            // turned into -7. Column 3 becomes an enemy's starting x, so -7 starts
                            // it just left of the playfield's left edge.
                            if (table[r][2] == 127)
                            {
                                table[r][2] = - 7;
                            }

                            if (table[r][3] == 127)
                            {
                                table[r][3] = - 7;
                            }
                        }

                        levelData[t - 4] = table;
                    }
                    else
                    {
                        // every path is stored twice, the second one mirrored horizontally
                        paths[(t - 15) * 2] = new short[table.length];
                        paths[(t - 15) * 2 + 1] = new short[table.length];

                        for (r = 0; r < table.length; ++r)
                        {
                            // Packing read back by stepPath: bits 12 to 15 hold the direction (0
                            // up, then clockwise in steps of 45 degrees to 7 up-left), bits 8 to
                            // 11 the frame code, and bits 0 to 7 the extra repeat count of that
                            // step.
                            paths[(t - 15) * 2][r] = (short) ((table[r][0] << 12) | (table[r][1] << 8) | table[r][2]);

                            for (c = 0; c < 2; ++c)
                            {
                                // Mirrors a direction or frame code: 1 to 7 except 4 become 8
                                // minus the code, so 1 and 7, 2 and 6, 3 and 5 swap, while 0 (up)
                                // and 4 (down) stay. Example: 2 (right) becomes 2 + 8 - 4 = 6
                                // (left). The mirrored entry is stored at the odd index.
                                if (table[r][c] > 0 && table[r][c] < 8 && table[r][c] != 4)
                                {
                                    table[r][c] += 8 - table[r][c] * 2;
                                }
                            }

                            paths[(t - 15) * 2 + 1][r] = (short) ((table[r][0] << 12) | (table[r][1] << 8) | table[r][2]);
                        }
                    }
                }

                // Images count as 127 units of work and tables as one each: after table t,
                // progress is 100 * (t + 127) / (tables + 127).
                vars[13] = 100 * (t + frames.length) / (tables + frames.length);
                System.gc();
            }

            // The first argument is true when the stored sound-off flag is 0, that is, when sound
            // is on.
            sound = new SoundManager(vars[333] == 0, false);

            int[] priorities = new int[ ]
            {
                8, 8, 8, 8, 5, 5, 5, 1, 6, 2, 3, 4, 5, 2, 5, 7, 6, 5, 8
            };

            try
            {
                sound.initSoundSettings(songs, null, priorities, null);
            }

            catch (Exception ex)
            {
            }

            // Loading continues until loadNextSound returns 0. A thrown exception only restarts
            // the inner loop and does not end loading.
            while (true)
            {
                try
                {
                    while (sound.loadNextSound() != 0)
                    {
                        ;
                    }
                    break;

                }

                catch (Exception ex)
                {
                }
            }

            // 24 stars with x from 0 to 91, y from 0 to 119 and a 24-bit colour, kept in
            // levelData[12] and drawn and scrolled by paint.
            levelData[12] = new int[24][3];

            for (int star = 23; star >= 0; --star)
            {
                levelData[12][star][0] = Math.abs(((Random) resources[8]).nextInt()) % 92;
                levelData[12][star][1] = Math.abs(((Random) resources[8]).nextInt()) % 120;
                levelData[12][star][2] = ((Random) resources[8]).nextInt() & 16777215;
            }

            // State 3 in paint sees 100 and moves on to the logo.
            vars[13] = 100;
        }


        /**
         * One call is one game frame. It clears the buffer area, turns keys into one-frame
         * presses, handles the pause request in phase and the sound toggle, and runs the vars[331]
         * switch (which can fall into stage set-up and wave placement). In-game states then update
         * and draw the field, redraw the panels chosen by vars[373], draw the pause menu, copy the
         * buffer to the screen, draw the soft-key bar and reset the redraw flags.
         */
        public synchronized void paint(Graphics graphics)
        {
            bufferGraphics.setFont(galaga.this.font);
            int fontHeight = galaga.this.font.getHeight();

            bufferGraphics.setColor(0);

            if (vars[331] > 0 && vars[331] != 2)
            {
                // translate adds to the current offset, so the old x offset is undone first. For a
                // 176-pixel screen the area is then placed at (176 - 120) / 2 = 28.
                bufferGraphics.translate(- bufferGraphics.getTranslateX(), 0);
                bufferGraphics.fillRect(0, 0, getWidth(), 130);
                bufferGraphics.translate((getWidth() - 120) / 2 - bufferGraphics.getTranslateX(), 0);
            }
            else if (vars[331] != 0 && phase != 1)
            {
                // In-game and result states clear only the field below the 10-pixel score strip.
                // The strip and side panel stay as drawn until a flag in vars[373] asks for a
                // redraw. The pause state 0 and the phase 1 frame skip clearing altogether, so the
                // frozen field stays under the menu.
                bufferGraphics.translate((getWidth() - 120) / 2 - bufferGraphics.getTranslateX(), 0);
                bufferGraphics.fillRect(0, 10, 92, 120);
            }

            // vars[339] holds the keys from the last key event for exactly one frame. keyPressed
            // resets idleFrames, this frame raises it to 1, and the next frame clears vars[339].
            // Tests of vars[340] & vars[339] therefore see only keys pressed since the
            // previous frame and still held.
            if (idleFrames > 0)
            {
                vars[339] = 0;
            }
            else
            {
                ++idleFrames;
            }

            if (phase == 0)
            {
                // The phase 0 frame blanks the area and sets all three redraw bits (7); the frame
                // after it, phase 1 saves the state and enters the pause menu, offering Resume and
                // Title.
                ++phase;
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, 120, 130);
                vars[373] = 7;
            }
            else if (phase == 1)
            {
                vars[338] = vars[331];
                vars[331] = 0;

                clearCommands();
                addCommand(commands[2]);
                addCommand(commands[5]);
                phase = - 1;
            }

            // The star key (bit 0x400) flips the sound flag, but only as a fresh press and only in
            // states below 3: in game, pause, title and result. The new flag is written to byte 0
            // of the record, and bit 1 redraws the side panel so the sound icon appears or goes
            // away.
            if ((0x400 & vars[340] & vars[339]) != 0 && vars[331] < 3)
            {
                vars[333] ^= 1;

                if (vars[333] == 0)
                {
                    sound.enableSound();
                }
                else
                {
                    sound.disableSound();
                }

                saveRecord(new byte[]
                {
                    (byte) vars[333]
                }, 0, 1, 0);

                vars[373] |= 1;
            }

            // Three exits from the switch. break stateDone skips the blocks below. A plain break
            // (state -7, or a new game started from the title) runs stage set-up and then wave
            // placement. break stageStart (state -5) skips set-up and only tries to place the
            // wave.
            stateDone:
            {
                stageStart:
                {
                    switch (vars[331])
                    {
                        // Stage badge count-up: vars[380] runs through the 54 badge cells and
                        // stops at each non-empty one. With the timer reset to 1, one badge
                        // appears every second frame, with a sound except on stage 1. After the
                        // last cell it waits 20 frames in -6, then goes to -4, which starts the
                        // wave entry.
                        case - 11:
                            vars[373] |= 1;

                            if (vars[336]-- <= 0)
                            {
                                do
                                {
                                    ++vars[380];
                                }
                                while (vars[240 + vars[380]] <= 0 && vars[380] < 54);

                                vars[336] = 1;

                                if (vars[380] == 54)
                                {
                                    vars[336] = 20;
                                    vars[337] = - 4;
                                    vars[331] = - 6;

                                    vars[367] = vars[336];
                                }
                                else if (vars[341] != 1)
                                {
                                    sound.play(15, true);
                                }
                            }

                            break stateDone;
                        case - 10:
                            // On entry vars[378] is -1. The bonus becomes 100 per hit counted in
                            // vars[359], so 40 hits give 4000, which is replaced by 10000 and gets
                            // its own sound. The tally message runs 120 frames, during which
                            // vars[378] steps the lines in; then the state goes to -7 for the next
                            // stage.
                            if (vars[378] < 0)
                            {
                                vars[378] = 0;
                                vars[336] = 120;
                                vars[367] = 120;
                                vars[366] = - 10;
                                vars[337] = - 7;
                                vars[360] = 100 * vars[359];

                                if (vars[360] == 4000)
                                {
                                    vars[360] = 10000;
                                    sound.play(2, true);
                                }
                                else
                                {
                                    sound.play(3, true);
                                }
                            }

                            if (vars[336]-- <= 0)
                            {
                                vars[331] = vars[337];
                                vars[367] = 0;
                            }

                            break stateDone;
                        case - 8:
                            // Game over waits its timer out, then shows the result screen (state
                            // 2), whose own 100-frame timer leads back to the title.
                            if (vars[336]-- <= 0)
                            {
                                vars[331] = 2;
                                vars[366] = 2;
                                vars[367] = 100;
                                vars[336] = 100;
                            }

                            break stateDone;
                        case - 7:
                            break;
                        case - 6:
                            // Generic wait: counts vars[336] down and then switches to the state
                            // in vars[337]. When the message is "player one" (-6), it changes to
                            // the stage message (-2) with 50 frames left. The sway code can hold
                            // this timer still, as described there.
                            if (vars[336]-- <= 0)
                            {
                                vars[331] = vars[337];
                            }

                            if (vars[366] == - 6 && vars[336] == 50)
                            {
                                vars[366] = - 2;
                            }

                            break stateDone;
                        case - 5:
                            break stageStart;
                        case - 4:
                            // vars[67] holds -2 for a normal wave or -3 for a challenging one, set
                            // by wave placement.
                            vars[331] = vars[67];
                            break stateDone;
                        case - 3:
                        case - 2:
                        {
                            // Wave entry: every vars[381] frames (3), and only while the player is
                            // in normal play, the next enemy of the current group is launched. The
                            // wave table is chosen by (stage + 4) % 4, which for a positive stage
                            // is stage % 4. A challenging wave (-3) adds (stage - 1) % 31 / 4, so
                            // later challenging stages read later tables.
                            ++vars[345];

                            if (vars[345] >= vars[381] && vars[54] == 0)
                            {
                                vars[345] = 0;

                                int slot = (vars[341] + 4) % 4;

                                int step = 1;

                                if (vars[331] == - 3)
                                {
                                    step = 12;
                                    slot += (vars[341] - 1) % 31 / 4;
                                }

                                // vars[343] is the group's first row and vars[344] counts enemies
                                // launched from it. If column 5 is 0, each launch takes the same
                                // column from both rows, so vars[344] rises by 2 and the columns
                                // run 7 to 12. Otherwise the launches alternate between the two
                                // rows and vars[344] rises by 1. Either way a group has 12
                                // enemies.
                                int col = vars[344] / 2 + 7;

                                int spriteB = - 1;

                                int spriteIdx;

                                if (levelData[slot][vars[343]][5] == 0)
                                {
                                    spriteIdx = levelData[slot][vars[343]][col];
                                    spriteB = levelData[slot][vars[343] + 1][col];
                                }
                                else
                                {
                                    spriteIdx = levelData[slot][vars[343] + vars[344] % 2][col];
                                }

                                // At the start of each group the group hit count is reset. In a
                                // normal wave the entry-fire budget vars[364] becomes twice the
                                // stage's column 4.
                                if (vars[344] == 0)
                                {
                                    vars[360] = 0;

                                    if (vars[331] == - 2)
                                    {
                                        vars[364] = 2 * levelData[11][vars[342]][4];
                                    }
                                }

                                ++vars[344];

                                // An enemy turned off by the stage limit (type -1) ends the group
                                // at once by pushing the count to 12. A live one is given state 1
                                // (normal entry path) or 12 (challenging fly-through).
                                if (sprites[spriteIdx][53] >= 0)
                                {
                                    sprites[spriteIdx][54] = step;
                                }
                                else
                                {
                                    vars[344] = 12;
                                }

                                if (spriteB >= 0 && sprites[spriteB][53] >= 0)
                                {
                                    sprites[spriteB][54] = step;
                                    ++vars[344];
                                }

                                // A finished group waits the row's column 1 frames in -6 before
                                // the next group. After the last group, the next state is -1
                                // (attack), and in a normal wave with the capture flag (vars[357]
                                // < 0) the captured fighter, record 41, is launched as well.
                                if (vars[344] >= 12)
                                {
                                    vars[344] = 0;

                                    vars[331] = - 6;
                                    vars[336] = levelData[slot][vars[343]][1];
                                    vars[337] = vars[346];
                                    vars[343] += 2;

                                    if (vars[343] >= levelData[slot].length)
                                    {
                                        vars[337] = - 1;

                                        if (vars[357] < 0 && step == 1)
                                        {
                                            sprites[41][54] = 1;
                                        }
                                    }
                                }
                            }

                            break stateDone;
                        }
                        case - 1:
                        {
                            // A dive starts only when the player is in normal play, at least 6
                            // frames have passed since the last attempt, fewer enemies are diving
                            // than the stage's column 15, and no rescue is running (vars[382]).
                            if (vars[54] == 0 && vars[353] > 5 && vars[352] < levelData[11][vars[342]][15] && vars[382] == 0)
                            {
                                int side = Math.abs(((Random) resources[8]).nextInt() % 2);
                                int idx = 4 + side * 7;

                                // Where the search starts depends on the cycle in vars[354]. -2
                                // starts at record 4 and -1 at record 20, both on the left. 0 and
                                // 1 start at record 0 or 3, which use type 0, so a dive starts
                                // with them when they are free. 2 and 3 start at 4 or 11 on a
                                // random side.
                                if (vars[354] == - 2)
                                {
                                    side = 0;
                                    idx = 4;
                                }
                                else if (vars[354] == - 1)
                                {
                                    side = 0;
                                    idx = 20;
                                }
                                else if (vars[354] <= 1)
                                {
                                    idx = side * 3;
                                }

                                // A record is skipped if it is busy, already of type 65, or by a
                                // 1-in-5 random draw. Left-side searches count upward. Right-side
                                // searches step down through each row and jump from a row's left
                                // end to the right end of the next row. From 11 the order is 10
                                // down to 4, then 19 to 12, 29 to 20, 39 to 30, 43 to 40, and 44
                                // ends the search.
                                while (idx < 44)
                                {
                                    if (sprites[idx][54] != 0 || sprites[idx][53] == 65 || Math.abs(((Random) resources[8]).nextInt() % 5) == 0)
                                    {
                                        ++idx;

                                        if (side != 0)
                                        {
                                            idx -= 2;

                                            switch (idx)
                                            {
                                                case - 1:
                                                    idx = 11;
                                                    break;
                                                case 3:
                                                    idx = 19;
                                                    break;
                                                case 11:
                                                    idx = 29;
                                                    break;
                                                case 19:
                                                    idx = 39;
                                                    break;
                                                case 29:
                                                    idx = 43;
                                                    break;
                                                case 39:
                                                    idx = 44;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // State 8 starts the dive and vars[352] counts divers.
                                        // Column 70 holds the dive kind: type 4 gets kind 2 and
                                        // type 20 kind 5. Type 40 (a captured fighter) may dive
                                        // only if its boss, 40 records earlier, is destroyed
                                        // (state -5); otherwise the launch is undone.
                                        sprites[idx][54] = 8;
                                        ++vars[352];

                                        switch (sprites[idx][53])
                                        {
                                            case 4:
                                                sprites[idx][70] = 2;
                                                break;
                                            case 20:
                                                sprites[idx][70] = 5;
                                                break;
                                            case 40:
                                                if (sprites[idx - 40][54] == - 5)
                                                {
                                                    sprites[idx][70] = 3;
                                                    sprites[idx][59] = 2;
                                                }
                                                else
                                                {
                                                    sprites[idx][54] = 0;
                                                    --vars[352];
                                                }
                                                break;

                                            default:
                                                // Bosses dive with the beam (kind 1) only on cycle
                                                // step 1, and only while the end-of-stage mode
                                                // (vars[362]) is off, no fighter is held or docked
                                                // (vars[357]) and no beam is open (vars[355]).
                                                // Otherwise they dive as kind 3 and take along their
                                                // captured fighter, 40 records later, if it is
                                                // sitting in formation.
                                                if (vars[354] == 1 && vars[362] == 0 && vars[357] == 0 && vars[355] < 0)
                                                {
                                                    sprites[idx][70] = 1;
                                                }
                                                else
                                                {
                                                    sprites[idx][70] = 3;

                                                    if (sprites[idx + 40][53] == 40 && sprites[idx + 40][54] == 0)
                                                    {
                                                        sprites[idx + 40][54] = 8;
                                                        sprites[idx + 40][59] = sprites[idx][59];
                                                        sprites[idx + 40][70] = 4;
                                                        sprites[idx + 40][74] = sprites[idx][52];
                                                        ++vars[352];
                                                    }

                                                    // pick up to two escorts next to the diving enemy
                                                    for (int part = 2; part >= 0; --part)
                                                    {
                                                        // Escort candidates are tried in the order part 2,
                                                        // 1, 0. For a boss at idx with side 0 the candidates
                                                        // are idx+6, idx+5, idx+7; with side 1 they are
                                                        // idx+6, idx+7, idx+5. Each free one (state 0) joins
                                                        // as kind 4 and copies the boss's side into column
                                                        // 74. The boss's own column 74 counts escorts, and
                                                        // the search stops at two.
                                                        switch (part)
                                                        {
                                                            case 0:
                                                                side += - 4 * sprites[idx][52] + 2;
                                                                break;
                                                            case 1:
                                                                side += 2 * sprites[idx][52] - 1;
                                                                break;
                                                            case 2:
                                                                side = idx + 6;
                                                        }

                                                        if (sprites[side][54] == 0)
                                                        {
                                                            sprites[side][54] = 8;
                                                            sprites[side][70] = 4;
                                                            sprites[side][74] = sprites[idx][52];
                                                            ++vars[352];

                                                            ++sprites[idx][74];

                                                            if (sprites[idx][74] >= 2)
                                                            {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                        }

                                        sound.play(13, true);

                                        break;
                                    }
                                }

                                // Steps -2 to -1 to 0, then cycles 0, 1, 2, 3, so after each new
                                // fighter the first dives come from the records at 4 and 20.
                                vars[354] = (vars[354] + 1) % 4;
                                vars[353] = 0;
                            }

                            ++vars[353];
                            break stateDone;
                        }
                        case 1:
                        {
                            // The three bits tested here are new presses only. Of them, keyPressed
                            // sets only 0x10000 (FIRE), so FIRE is what starts a game from this
                            // screen.
                            if ((0x40000 & vars[340] & vars[339]) != 0)
                            {
                                vars[331] = 6;
                                vars[383] = 0;
                                vars[384] = 0;
                                break stateDone;
                            }

                            if ((0x30000 & vars[340] & vars[339]) != 0)
                            {
                                // Copies type row 65 over the head of vars so the player record
                                // gets the fighter's frames, size and points. It then puts the
                                // fighter at x 42, y 112 in state -6 (entering), with 2 spare
                                // lives, zero scores, both shot slots free, no beam, no second
                                // fighter, width vars[358] equal to one fighter, and state -7 so
                                // the stage set-up below runs.
                                System.arraycopy(sprites[65], 0, vars, 0, sprites[65].length);

                                vars[55] = 42;
                                vars[56] = 112;
                                vars[54] = - 6;
                                vars[57] = - 1;
                                vars[347] = 0;
                                vars[348] = 0;
                                vars[349] = 2;
                                vars[350] = 0;
                                vars[351] = 0;
                                vars[74] = - 1;
                                vars[77] = - 1;
                                vars[352] = 0;
                                vars[353] = 0;
                                vars[355] = - 1;
                                vars[357] = 0;
                                vars[358] = vars[8];
                                vars[377] = 0;
                                vars[375] = 0;
                                vars[367] = 0;
                                vars[331] = - 7;

                                clearCommands();
                                addCommand(commands[1]);
                                addCommand(commands[4]);
                                sound.play(0, true);

                                // a new game goes on to the stage set-up below
                                break;
                            }

                            bufferGraphics.drawImage((Image) resources[0], 0, 2, Graphics.TOP | Graphics.LEFT);

                            int y = 119 < getHeight() - fontHeight - 1 - 11 ? 119 : getHeight() - fontHeight - 1 - 11;
                            bufferGraphics.drawImage((Image) resources[1], 28, y, Graphics.TOP | Graphics.LEFT);

                            bufferGraphics.setColor(16777215);

                            String text = vars[333] == 0 ? texts.soundOnText : texts.soundOffText;
                            bufferGraphics.drawString(text, 60, 50 + fontHeight, Graphics.TOP | Graphics.HCENTER);

                            bufferGraphics.drawString("\u00a91981-2005 EXAMPLE SOFT LTD.", 60, y - fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
                            bufferGraphics.drawString("ALL RIGHTS RESERVED.", 60, y, Graphics.BOTTOM | Graphics.HCENTER);

                            text = new StringBuffer().append(texts.hiscoreText).append(" ").append(vars[332]).toString();
                            bufferGraphics.drawString(text, 60, 50, Graphics.TOP | Graphics.HCENTER);

                            // Toggles every 750 ms by the clock, not by frame count, so the blink
                            // rate does not depend on how fast frames are drawn.
                            if (System.currentTimeMillis() >= nextBlink)
                            {
                                nextBlink = System.currentTimeMillis() + 750L;
                                blinkOn = !blinkOn;

                            }

                            if (blinkOn)
                            {
                                // Centres the start text between the high-score line at y 50 and
                                // the line above the logo.
                                int textY = (y + 50 - fontHeight) / 2;

                                bufferGraphics.setColor(16711680);
                                bufferGraphics.drawString(texts.startButtonText, 60, textY, Graphics.TOP | Graphics.HCENTER);

                            }

                            break stateDone;
                        }
                        case 2:
                        {
                            // Counts down the 100 frames set when the game ended, then returns to
                            // the title with Quit and Help.
                            if (vars[336]-- <= 0)
                            {
                                vars[331] = 1;
                                clearCommands();
                                addCommand(commands[0]);
                                addCommand(commands[4]);
                                sound.play(18, true);
                            }

                            bufferGraphics.setColor(16711680);
                            String text = texts.result1Text;
                            bufferGraphics.drawString(text, 46, 40, Graphics.BASELINE | Graphics.HCENTER);

                            int left = 0;
                            int right = 92 - bufferGraphics.getFont().stringWidth("00.0%");

                            bufferGraphics.setColor(16773120);
                            text = texts.result2Text;
                            bufferGraphics.drawString(text, left, 60, Graphics.BASELINE | Graphics.LEFT);

                            text = texts.result3Text;
                            bufferGraphics.drawString(text, left, 73, Graphics.BASELINE | Graphics.LEFT);

                            text = Integer.toString(vars[350]);
                            bufferGraphics.drawString(text, right, 60, Graphics.BASELINE | Graphics.LEFT);

                            text = Integer.toString(vars[351]);
                            bufferGraphics.drawString(text, right, 73, Graphics.BASELINE | Graphics.LEFT);

                            bufferGraphics.setColor(16777215);
                            text = texts.result5Text;
                            bufferGraphics.drawString(text, left, 86, Graphics.BASELINE | Graphics.LEFT);

                            // Zero shots or zero hits show result4Text. This also avoids dividing
                            // by vars[350] when no shot was fired.
                            if (vars[351] == 0 || vars[350] == 0)
                            {
                                text = texts.result4Text;
                            }
                            else
                            {
                                if (vars[351] == vars[350])
                                {
                                    text = new StringBuffer().append("100").append(texts.result7Text).toString();
                                }
                                else
                                {
                                    // Hit ratio to one decimal using integers: 37 hits from 120
                                    // shots give 100 * 37 / 120 = 30 and 1000 * 37 / 120 % 10 = 8,
                                    // shown as 30, result6Text, 8, result7Text.
                                    text = new StringBuffer().append(100 * vars[351] / vars[350]).append(texts.result6Text).append(1000 * vars[351] / vars[350] % 10).append(texts.result7Text).toString();

                                }

                            }

                            bufferGraphics.drawString(text, right, 86, Graphics.BASELINE | Graphics.LEFT);

                            // Both panel bits are set each frame while this screen shows, so the
                            // score strip and side panel stay drawn even though the field is
                            // cleared.
                            vars[373] |= 3;

                            break stateDone;
                        }
                        case 3:
                            bufferGraphics.setColor(16777215);
                            bufferGraphics.drawString(texts.loadingText, 60, 36, Graphics.BASELINE | Graphics.HCENTER);

                            bufferGraphics.drawString("\u00a91981-2005 EXAMPLE SOFT LTD.", 60, 65, Graphics.TOP | Graphics.HCENTER);
                            bufferGraphics.drawString("ALL RIGHTS RESERVED.", 60, 65 + fontHeight, Graphics.TOP | Graphics.HCENTER);
                            bufferGraphics.drawString(texts.creditText, 60, 65 + 2 * fontHeight, Graphics.TOP | Graphics.HCENTER);

                            if (vars[13] >= 0)
                            {
                                // A 101-pixel frame with the bar filled vars[13] pixels wide, so
                                // 100 percent fills it exactly. Reaching 100 starts the logo state
                                // with a 34-frame countdown.
                                bufferGraphics.drawRect(9, 50, 101, 10);
                                bufferGraphics.setColor(16711680);

                                bufferGraphics.fillRect(10, 51, vars[13], 9);

                                if (vars[13] == 100)
                                {
                                    vars[331] = 5;
                                    vars[372] = 34;
                                }

                            }

                            break stateDone;
                        case 4:
                            bufferGraphics.setColor(16777215);
                            break stateDone;
                        case 5:
                            // After the countdown the title is set up and paint returns before the
                            // buffer is copied, so the title first shows on the next frame.
                            if (vars[372]-- <= 0)
                            {
                                vars[331] = 1;
                                clearCommands();
                                addCommand(commands[0]);
                                addCommand(commands[4]);
                                sound.play(18, true);
                                return;
                            }

                            bufferGraphics.translate(- bufferGraphics.getTranslateX(), 0);
                            bufferGraphics.setColor(16777215);
                            bufferGraphics.fillRect(0, 64, getWidth(), 12);
                            bufferGraphics.drawImage((Image) resources[1], (getWidth() - 71) / 2, 65, Graphics.TOP | Graphics.LEFT);
                            break stateDone;

                        case 6:
                        {
                            // The visible height for text is the buffer height, or the screen
                            // height minus the soft-key bar when that is smaller.
                            int areaH = 130;

                            if (areaH > getHeight() - fontHeight - 1)
                            {
                                areaH = getHeight() - fontHeight - 1;
                            }

                            // Scrolling moves 8 pixels a frame: vars[383] is the first line shown
                            // and vars[384] the pixel offset into it. keyPressed sets vars[387] to
                            // 0 and each frame lowers it, so the gate is open from the first frame
                            // on. Scrolling up from the first line can bring vars[383] to -1; that
                            // row's lookup throws inside the drawing loop, is caught, and leaves a
                            // blank top line.
                            if (vars[385] != 0 && vars[387] <= 0)
                            {
                                if (vars[383] >= 0)
                                {
                                    vars[384] -= 8;

                                    if (vars[384] <= 0)
                                    {
                                        vars[384] = fontHeight;
                                        --vars[383];
                                    }

                                }

                            }

                            if (vars[386] != 0 && vars[387] <= 0)
                            {
                                // Scrolling down stops once the last line is in view: the first
                                // line may not pass helpLines.length - areaH / fontHeight.
                                if (vars[383] < texts.helpLines.length - areaH / fontHeight)
                                {
                                    vars[384] += 8;

                                    if (vars[384] >= fontHeight)
                                    {
                                        vars[384] = 0;
                                        ++vars[383];
                                    }
                                }

                            }

                            --vars[387];

                            bufferGraphics.setColor(16777215);
                            int row = vars[383];
                            int offset = vars[384];
                            bufferGraphics.translate(- bufferGraphics.getTranslateX(), 0);

                            String line = null;

                            // Draws lines until they pass the bottom of the screen or run out,
                            // each shifted up by the pixel offset.
                            for (int lineY = 0; lineY < getHeight() + fontHeight && row < texts.helpLines.length; lineY += fontHeight)
                            {
                                try
                                {
                                    line = texts.helpLines[row++];

                                    // lines starting with %C% are centred
                                    if (line.indexOf("%C%") != 0)
                                    {
                                        bufferGraphics.drawString(line, 2, lineY - offset + 2, Graphics.TOP | Graphics.LEFT);
                                    }
                                    else
                                    {
                                        // Centred lines use the middle of the area left of the
                                        // scrollbar, (width - 4) / 2.
                                        bufferGraphics.drawString(line.substring("%C%".length()), getWidth() - 4 >> 1, lineY - offset + 2, Graphics.TOP | Graphics.HCENTER);
                                    }

                                }

                                catch (Exception ex)
                                {
                                }
                            }

                            int firstRow = vars[383];

                            if (firstRow < 0)
                            {
                                firstRow = 0;
                            }

                            // Thumb size uses a scale of 100 to keep fractions. Example: area 117,
                            // font 13, 40 lines gives 9 visible lines and 32 scroll positions, so
                            // thumb = 11400 / 32 = 356: a thumb 4 pixels tall whose top is at 2 +
                            // 3.56 times the first row, 112 at row 31.
                            int thumb = 100 * (areaH - 3) / (1 + texts.helpLines.length - areaH / fontHeight);
                            bufferGraphics.setColor(0);
                            bufferGraphics.fillRect(getWidth() - 4, 1, 3, areaH - 1);
                            bufferGraphics.setColor(16777215);
                            bufferGraphics.fillRect(getWidth() - 3, 2 + thumb * firstRow / 100, 2, 1 + thumb / 100);
                            bufferGraphics.setColor(8947848);
                            bufferGraphics.drawRect(getWidth() - 4, 0, 3, areaH - 1);
                            break stateDone;
                        }
                        default:
                            break stateDone;
                    }

                    // Stage set-up. It resets the group counters and the sway state (mode -2,
                    // centred). vars[342] picks the parameter row from the stage number before the
                    // increment below: below 31 that number itself, from 31 on rows 27 to 30 in
                    // turn. Leaving stage 33 gives 27 + 2 = 29.
                    vars[343] = 0;
                    vars[344] = 0;
                    vars[345] = 0;
                    vars[368] = 0;
                    vars[370] = - 2;
                    vars[369] = 0;
                    vars[371] = 0;
                    vars[372] = 0;
                    vars[382] = 0;
                    vars[342] = 27 + (vars[341] - 31) % 4;

                    if (vars[341] < 31)
                    {
                        vars[342] = vars[341];
                    }

                    // Each row is value, frame number, cell width and a counter. The loop below
                    // breaks the new stage number into badges greedily: stage 37 becomes one 30 (2
                    // cells), one 5 and two 1s, which is 5 cells.
                    int[][] badges = new int[][ ]
                    {
                        {
                            50, 106, 2, 0
                        },
                        {
                            30, 105, 2, 0
                        },
                        {
                            20, 104, 2, 0
                        },
                        {
                            10, 103, 2, 0
                        },
                        {
                            5, 102, 1, 0
                        },
                        {
                            1, 101, 1, 0
                        }
                    };

                    // The stage number is raised here, so the greedy split and the messages use
                    // the new stage.
                    int remaining = ++vars[341];
                    int tier = 0;

                    int slots;

                    for (slots = 0; remaining > 0 && slots < 54; )
                    {
                        if (remaining / badges[tier][0] > 0)
                        {
                            remaining -= badges[tier][0];
                            slots += badges[tier][2];
                            ++badges[tier][3];
                        }
                        else
                        {
                            ++tier;
                        }
                    }

                    // First badge cell drawn in the side panel: 54 minus the cells used, rounded
                    // down to a multiple of 6. For 5 cells, 54 - 5 = 49 rounds down to 48, so only
                    // the bottom row of 6 cells shows.
                    vars[379] = 54 - slots - (54 - slots) % 6;
                    vars[380] = 0;

                    int group = 0;
                    int pos = 0;
                    // Badges are laid from startPos to the last cell, with zeros before. A 2-cell
                    // badge is never put in the last column of a row of 6; that cell is left empty
                    // and the badge moves on. For stage 37: the 30 at cells 48 and 49, the 5 at
                    // 50, the 1s at 51 and 52.
                    int startPos = 48 - 6 * ((slots - 1) / 6);

                    while (pos < 54)
                    {
                        if (group <= 5 && pos >= startPos && ((pos + 1) % 6 != 0 || badges[group][2] != 2))
                        {
                            if (badges[group][3]-- > 0)
                            {
                                vars[240 + pos] = badges[group][1];
                                vars[240 + pos + 1] = 0;
                                pos += badges[group][2];
                            }
                            else
                            {
                                ++group;
                            }
                        }
                        else
                        {
                            vars[240 + pos] = 0;
                            ++pos;
                        }
                    }

                    // Frees all 32 enemy bullets, since a bullet with y -1 is skipped.
                    for (int j = 80; j < 240; ++j)
                    {
                        vars[j] = - 1;
                    }

                    // Every enemy becomes hidden (-4) with no frame, except the record in
                    // vars[357] when it is positive, which is a fighter still docked next to the
                    // player.
                    for (int j = 0; j < 64; ++j)
                    {
                        if (vars[357] <= 0 || vars[357] != j)
                        {
                            sprites[j][54] = - 4;
                            sprites[j][57] = - 1;
                        }
                    }

                    vars[331] = - 5;

                    // For a new game (player entering) the "player one" message runs 100 frames
                    // before wave placement, or 20 frames when vars[333] is above 0, the sound-off
                    // setting.
                    if (vars[54] == - 6)
                    {
                        vars[373] = 7;
                        vars[366] = - 6;
                        vars[331] = - 6;
                        vars[337] = - 5;
                        vars[336] = 100;

                        if (vars[333] > 0)
                        {
                            vars[336] = 20;
                        }

                        vars[367] = vars[336];
                        break stateDone;
                    }
                }

                if (vars[54] == - 6)
                {
                    // An entering fighter becomes state 13, which the player switch below turns
                    // into normal play.
                    vars[54] = 13;
                    vars[57] = 0;
                }

                // Placement waits until the player is in normal play; until then state -5 retries
                // every frame through break stageStart. Normal waves go to the badge count-up
                // (-11) and from there to entry. Challenging waves play their sound and wait 30
                // frames first.
                if (vars[54] == 0)
                {
                    vars[373] = 7;
                    vars[375] = 1;

                    int slot = (vars[341] + 4) % 4;

                    if (slot < 3)
                    {
                        vars[366] = - 2;
                        vars[67] = - 2;
                        vars[346] = - 2;
                        vars[381] = 3;
                        vars[354] = - 2;
                        vars[336] = 1;
                        vars[331] = - 11;
                    }
                    else
                    {
                        sound.play(1, true);
                        vars[366] = - 3;
                        vars[67] = - 3;
                        vars[346] = - 3;
                        vars[381] = 3;
                        vars[359] = 0;
                        slot += (vars[341] - 1) % 31 / 4;
                        vars[336] = 30;
                        vars[337] = - 11;
                        vars[331] = - 6;
                    }

                    int[][] wave = levelData[slot];

                    // Columns from 7 on hold the enemy record numbers of a row. Each enemy gets
                    // its path (column 0), first-shot countdown (2), start x and y (3, 4) and type
                    // (6), a fresh path step, speed 6, no firing and no partner.
                    for (int r = 0; r < wave.length; ++r)
                    {
                        for (int c = 7; c < wave[r].length; ++c)
                        {
                            int[] sprite = sprites[wave[r][c]];
                            sprite[60] = wave[r][0];
                            sprite[64] = wave[r][2];
                            sprite[55] = wave[r][3];
                            sprite[56] = wave[r][4];
                            sprite[53] = wave[r][6];
                            sprite[61] = - 1;
                            sprite[59] = 6;
                            sprite[72] = 0;
                            sprite[74] = 0;

                            // On stage 2 the first four columns of rows 0 and 1 swap paths and
                            // start points, so the first group's two halves enter from each
                            // other's sides.
                            if (vars[341] == 2 && r <= 1 && c < 11)
                            {
                                sprite[60] = wave[r ^ 1][0];
                                sprite[55] = wave[r ^ 1][3];
                                sprite[56] = wave[r ^ 1][4];
                            }

                            // From column 11 on, a row pair keeps only as many enemies as the
                            // stage's column 5 + r / 2 allows. With a limit of 2, columns 11 and
                            // 12 stay and later ones get type -1, which ends their group early
                            // during entry.
                            if (c - 11 >= 0 && c - 11 >= levelData[11][vars[342]][5 + r / 2])
                            {
                                sprite[53] = - 1;
                            }

                            if (vars[67] == - 3)
                            {
                                sprite[59] = 4;
                            }
                            else if (vars[357] < 0 && r == wave.length - 1 && c == 11)
                            {
                                // When a fighter is held (vars[357] < 0), record 41 copies the
                                // entry of the enemy in the last row's column 11 and enters with
                                // it as a captured fighter (type 40).
                                sprites[41][53] = 40;
                                sprites[41][60] = sprite[60];
                                sprites[41][64] = sprite[64];
                                sprites[41][55] = sprite[55];
                                sprites[41][56] = sprite[56];
                                sprites[41][61] = - 1;
                                sprites[41][59] = 6;
                                sprites[41][72] = 0;
                            }
                        }
                    }
                }
            }

            // In-game update. Order: player, formation sway, enemies, enemy bullets, stage-end
            // checks, stars, beam, bullets and shots drawn, messages, pop-ups, sprites, then
            // player shots moved and tested. The order matters because flags set early in the
            // frame, such as the hit state -3, are read later in the same frame.
            if (vars[331] < 0)
            {
                int[] sprite = null;

                vars[72] = 0;

                // Fire request: FIRE, key 0 or key 9, pressed since the last frame. It is used up
                // when a shot slot takes it at the end of the update, so holding the key does not
                // fire again.
                if ((0x10201 & vars[340] & vars[339]) != 0)
                {
                    vars[72] = 1;
                }

                // Cool-down after a boss kill: enemies do not fire while it is above 0.
                if (vars[377] > 0)
                {
                    --vars[377];
                }

                // Player states: -5 waiting after death, -3 just hit, -2 exploding, 0 normal, 5
                // sliding into place, 7 respawn wait, 13 ready, 11 being pulled up by a beam.
                switch (vars[54])
                {
                    case - 5:
                        // Once no enemies are diving, a docked second fighter (vars[357] > 0)
                        // takes over by sliding into place. Otherwise a 30-frame respawn wait
                        // starts, with the ready message if a life is left.
                        if (vars[352] <= 0)
                        {
                            if (vars[357] > 0)
                            {
                                sprite = sprites[vars[357]];

                                vars[55] = sprite[55];
                                vars[56] = sprite[56];
                                vars[53] = 65;
                                vars[57] = 0;
                                sprite[54] = - 4;
                                vars[357] = 0;
                                vars[54] = 5;
                                break;
                            }

                            vars[54] = 7;
                            vars[62] = 30;

                            if (vars[349] > 0)
                            {
                                vars[366] = 13;
                                vars[367] = 30;
                            }
                        }

                        break;
                    case - 3:
                        sound.play(8, true);

                        // With two fighters, the player record moves to the survivor's position
                        // and the other record takes the explosion (state -3 there), so the player
                        // record stays in control. Above y 112 the survivor slides down first.
                        if (vars[357] > 0)
                        {
                            sprite = sprites[vars[357]];
                            int swapX = vars[55];
                            vars[55] = sprite[55];
                            sprite[55] = swapX;
                            int swapY = vars[56];
                            vars[56] = sprite[56];
                            sprite[56] = swapY;
                            sprite[54] = - 3;
                            vars[54] = 0;

                            if (vars[56] < 112)
                            {
                                vars[54] = 5;
                            }

                            break;
                        }

                        // Starts the explosion: moved 3 pixels up and left to centre the larger
                        // image, with explosion type 67 following path 10 at one step a frame, and
                        // star scrolling stopped.
                        vars[54] = - 2;
                        vars[55] -= 3;
                        vars[56] -= 3;
                        vars[53] = 67;
                        vars[59] = 1;
                        vars[60] = 10;
                        vars[61] = - 1;
                        vars[375] = 0;
                        break;
                    case - 2:
                        if (!stepPath(vars))
                        {
                            vars[54] = - 5;
                            vars[57] = - 1;
                            vars[373] |= 1;
                        }

                        break;
                    case 0:
                        // Left moves by the speed in vars[59] while x is at least that speed, so x
                        // never goes below 0; with both directions held the left move is always
                        // made and the right move can cancel it. Right stops once x plus the width
                        // in vars[358] (doubled with two fighters) would reach 92 - speed.
                        if ((vars[340] & 0x2012) != 0 && (vars[55] >= vars[59] || (vars[340] & 0x4044) != 0))
                        {
                            vars[55] -= vars[59];
                        }

                        if ((vars[340] & 0x4044) != 0 && vars[55] + vars[358] < 92 - vars[59])
                        {
                            vars[55] += vars[59];
                        }

                        break;
                    case 5:
                        // Moves down 2 pixels a frame and stops at the home row y 112, then
                        // becomes ready.
                        vars[56] += 2;

                        if (vars[56] >= 112)
                        {
                            vars[56] = 112;
                            vars[54] = 13;
                        }

                        break;
                    case 7:
                        if (--vars[62] >= 0)
                        {
                            break;
                        }

                        // When the wait ends a life is used. Below zero the game is over:
                        // game-over message for 40 frames, the high score saved if it was reached
                        // or beaten, and the stage reset.
                        --vars[349];
                        vars[373] |= 4;

                        if (vars[349] < 0)
                        {
                            vars[331] = - 8;
                            vars[336] = 40;
                            vars[367] = vars[336];
                            vars[366] = - 8;
                            vars[54] = - 4;

                            if (vars[332] <= vars[347])
                            {
                                vars[332] = vars[347];
                                // Written at offset 1 of the record: a zero byte, the score
                                // divided by 10 in four bytes, then the stage in two bytes,
                                // matching the bytes loadResources reads.
                                byte[] record = new byte[]
                                {
                                    0,
                                    (byte) ((vars[332] / 10 >>> 24) & 255),
                                    (byte) ((vars[332] / 10 >>> 16) & 255),
                                    (byte) ((vars[332] / 10 >>> 8) & 255),
                                    (byte) ((vars[332] / 10) & 255),
                                    (byte) ((vars[341] >>> 8) & 255),
                                    (byte) (vars[341] & 255)
                                };

                                saveRecord(record, 0, record.length, 1);
                            }

                            vars[341] = 0;
                            break;
                        }

                        vars[55] = 42;
                        vars[56] = 112;

                        // fall...

                    case 13:
                        // Back to normal play: fighter type 65, speed 3, frame 0, stars scrolling,
                        // and the dive cycle restarted at -2.
                        vars[54] = 0;
                        vars[53] = 65;
                        vars[59] = 3;
                        vars[57] = 0;
                        vars[354] = - 2;
                        vars[382] = 0;
                        vars[375] = 1;
                        break;
                    case 11:
                        // If the beam's boss is destroyed while the fighter is being pulled, the
                        // fighter is let go and slides back down.
                        if (sprites[vars[355]][54] == - 3)
                        {
                            vars[54] = 5;
                            vars[57] = 0;
                            vars[357] = 0;
                            vars[382] = 1;
                            break;
                        }

                        // The fighter is first pulled along path 26, then turned into a captured
                        // fighter (type 40) on path 28. When that ends, the boss's partner record
                        // (beam boss + 40) takes over its position as state 11 and the player
                        // waits 110 frames to respawn.
                        if (vars[53] != 40)
                        {
                            if (!stepPath(vars))
                            {
                                vars[53] = 40;
                                vars[60] = 28;
                                vars[61] = - 1;
                            }

                            break;
                        }

                        // No firing while being carried.
                        vars[72] = 0;

                        if (!stepPath(vars))
                        {
                            sprite = sprites[vars[355] + 40];
                            sprite[54] = 11;
                            sprite[55] = vars[55];
                            sprite[56] = vars[56];
                            sprite[53] = 40;
                            sprite[57] = 0;
                            vars[54] = 7;
                            vars[62] = 110;
                            vars[57] = - 1;
                        }

                        break;
                    default:
                        break;
                }

                // Formation motion, one step every vars[372] frames. Mode -2 sways vars[369]
                // between -8 and 8, one pixel every 2 frames.
                if (--vars[372] <= 0)
                {
                    switch (vars[370])
                    {
                        case - 2:
                            vars[372] = 2;

                            // While the last group waits to attack (vars[337] == -1), adding 2
                            // every 2 frames cancels state -6's countdown of 1 per frame. The
                            // attack therefore starts only after the sway returns to centre, when
                            // mode -1 takes over.
                            if (vars[337] == - 1)
                            {
                                if (vars[369] == 0)
                                {
                                    vars[370] = - 1;
                                    vars[368] = 0;
                                    break;
                                }

                                vars[336] += 2;
                            }

                            if (vars[368] == 0)
                            {
                                ++vars[369];

                                if (vars[369] == 8)
                                {
                                    ++vars[368];
                                }
                            }
                            else
                            {
                                --vars[369];

                                if (vars[369] == - 8)
                                {
                                    --vars[368];
                                }
                            }

                            break;
                        case - 1:
                            // Mode -1: vars[371] moves between 0 and 7 every 3 frames and picks
                            // which formation spot each enemy uses.
                            vars[372] = 3;

                            if (vars[368] == 0)
                            {
                                ++vars[371];

                                if (vars[371] == 7)
                                {
                                    ++vars[368];
                                }
                            }
                            else
                            {
                                --vars[371];

                                if (vars[371] == 0)
                                {
                                    --vars[368];
                                }
                            }

                    }

                }

                // Starts at 40 and drops by one for each record in state -5 (destroyed); the
                // stage-end and fire-limit checks compare against it.
                int alive = 40;

                for (int sp = 0; sp < 64; ++sp)
                {
                    sprite = sprites[sp];

                    // Set for every record and reset to -1 for hidden ones. The drawing loop draws
                    // records still at 1 and then clears the flag.
                    sprite[58] = 1;

                    if (sprite[54] <= 0)
                    {
                        // The second-fighter record vars[357] has its own rules: -3 explodes it,
                        // -1 runs the rescue, and 0 keeps it docked one fighter width right of the
                        // player.
                        if (vars[357] == sp && vars[357] > 0)
                        {
                            switch (sprite[54])
                            {
                                case - 3:
                                    sprite[54] = - 2;
                                    sprite[55] -= 3;
                                    sprite[56] -= 3;
                                    sprite[53] = 67;
                                    sprite[59] = 1;
                                    sprite[72] = 0;
                                    sprite[60] = 10;
                                    sprite[61] = - 1;
                                    vars[357] = 0;
                                    vars[358] = vars[8];
                                    sound.play(8, true);
                                    break;
                                case - 1:
                                    // Rescue waits until no enemies dive and the player is not
                                    // mid-action, then freezes the player (-4). It slides the
                                    // player to x 37 and the fighter to x 46 by 2 pixels a frame,
                                    // snapping within 2. It then lowers the fighter until it is
                                    // within 2 pixels of the player's row.
                                    if (vars[352] <= 0 && vars[54] <= 0)
                                    {
                                        sprite[57] = 0;

                                        if (vars[54] == 0)
                                        {
                                            vars[54] = - 4;
                                        }

                                        if (vars[55] == 37 && sprite[55] == 46)
                                        {
                                            sprite[56] += 2;

                                            if (vars[56] - sprite[56] <= 2)
                                            {
                                                // On arrival with the player frozen, the two dock.
                                                // Width doubles, the player resumes and the game
                                                // pauses 30 frames before going back to the current
                                                // state. If the player was no longer frozen, the
                                                // arriving fighter simply becomes the player alone.
                                                if (vars[54] == - 4)
                                                {
                                                    sprite[56] = vars[56];
                                                    sprite[54] = 0;
                                                    vars[54] = 0;
                                                    vars[358] *= 2;
                                                    vars[337] = vars[331];
                                                    vars[331] = - 6;
                                                    vars[336] = 30;
                                                }
                                                else
                                                {
                                                    vars[54] = 13;
                                                    vars[357] = 0;
                                                    vars[55] = sprite[55];
                                                    vars[56] = 112;
                                                    sprite[54] = - 4;
                                                    sprite[57] = - 1;
                                                }

                                                vars[382] = 0;
                                            }

                                            break;
                                        }

                                        if (vars[55] < 37)
                                        {
                                            vars[55] += 2;
                                        }
                                        else
                                        {
                                            vars[55] -= 2;
                                        }

                                        if (Math.abs(37 - vars[55]) <= 2)
                                        {
                                            vars[55] = 37;
                                        }

                                        if (sprite[55] < 46)
                                        {
                                            sprite[55] += 2;
                                        }
                                        else
                                        {
                                            sprite[55] -= 2;
                                        }

                                        if (Math.abs(46 - sprite[55]) <= 2)
                                        {
                                            sprite[55] = 46;
                                        }

                                        break;
                                    }

                                    // While enemies still dive, the freed fighter spins through
                                    // its 8 frame codes.
                                    sprite[57] = (sprite[57] + 1) % 8;
                                    break;
                                case 0:
                                    sprite[55] = vars[55] + vars[8];
                                    break;
                                default:
                                    break;
                            }
                        }
                        else
                        {
                            switch (sprite[54])
                            {
                                case - 5:
                                    --alive;
                                    sprite[58] = - 1;
                                    break;
                                case - 4:
                                    sprite[58] = - 1;
                                    break;
                                case - 3:
                                {
                                    // Points: a kill in formation or waiting (state 0 or 7 stored
                                    // in column 67) scores the type's column 9, any other kill
                                    // column 10. A diving boss or captured-fighter kill looks for
                                    // a free pop-up slot among the six at 294.
                                    vars[373] |= 2;

                                    int slot = 294;

                                    vars[348] = vars[347];

                                    if (sprite[67] != 0 && sprite[67] != 7)
                                    {
                                        vars[347] += sprites[sprite[53]][10];

                                        if (sprite[53] == 64 || sprite[53] == 40)
                                        {
                                            while (slot < 318 && vars[slot] > 0)
                                            {
                                                slot += 4;
                                            }

                                        }

                                    }
                                    else
                                    {
                                        vars[347] += sprites[sprite[53]][9];
                                    }

                                    switch (sprite[53])
                                    {
                                        case 40:
                                            vars[357] = 0;

                                            if (sprite[67] != 0 && sprite[67] != 7)
                                            {
                                                vars[slot] = 20;
                                                vars[slot + 1] = 123;
                                                vars[slot + 2] = sprite[55];
                                                vars[slot + 3] = sprite[56];
                                            }

                                            break;
                                        case 64:
                                            if (sprite[67] != 0 && sprite[67] != 7)
                                            {
                                                // A diving boss also scores 800 per escort still
                                                // counted in column 74, and the pop-up frame is 120
                                                // plus that count.
                                                vars[347] += 800 * sprite[74];
                                                vars[slot] = 20;
                                                vars[slot + 1] = 120 + sprite[74];
                                                vars[slot + 2] = sprite[55];
                                                vars[slot + 3] = sprite[56];
                                            }

                                            vars[377] = 42;

                                            // fall...

                                        default:
                                            // Shifts the explosion up-left by one pixel to centre
                                            // it.
                                            --sprite[55];
                                            --sprite[56];

                                            // A challenging-stage flyer (returning state 12) adds
                                            // to the stage hit count (vars[359]) and the group
                                            // count (vars[360]) and is remembered for the bonus
                                            // pop-up. A boss that owned the beam closes it.
                                            if (sprite[67] == 12)
                                            {
                                                ++vars[359];
                                                ++vars[360];
                                                vars[361] = sp;
                                            }
                                            else if (vars[355] == sp)
                                            {
                                                vars[355] = - 1;
                                                sound.releaseCurrent();
                                            }

                                            break;
                                    }

                                    // An enemy killed during a dive no longer counts as a diver.
                                    if (sprite[70] > 0)
                                    {
                                        --vars[352];
                                        sprite[70] = 0;
                                    }

                                    sprite[53] = 66;
                                    sprite[54] = - 2;
                                    sprite[59] = 1;

                                    sprite[60] = 8;
                                    sprite[57] = 0;
                                    sprite[61] = - 1;
                                    break;
                                }
                                // At the path's end records below 40 become destroyed (-5,
                                // counted) and the others become hidden (-4, not counted).
                                case - 2:
                                    if (!stepPath(sprite))
                                    {
                                        sprite[54] = - 5;

                                        if (sp >= 40)
                                        {
                                            sprite[54] = - 4;
                                        }

                                        sprite[57] = - 1;
                                    }

                                    break;
                                case 0:
                                    // Formation position is the spot chosen by vars[371] plus the
                                    // current sway.
                                    sprite[55] = sprite[12 + vars[371]] + vars[369];
                                    sprite[56] = sprite[32 + vars[371]];
                                    break;
                                default:
                                    break;
                            }

                        }

                    }
                    else
                    {
                        // Body collision between a diving enemy (state above 4) and the fighter,
                        // using 1 to 4 pixel margins. A contact left of the first fighter's right
                        // edge hits the player; otherwise it hits the docked second fighter. The
                        // sounds and kill handling then match a shot hit.
                        if (sprite[54] > 4 && (sprite[56] + sprite[8] - 1) >= (vars[56] + 4) && (sprite[56] + 1) < (vars[56] + vars[8] - 2) && (sprite[55] + sprite[8] - 1) >= (vars[55] + 1) && (sprite[55] + 1) < (vars[55] + vars[358] - 1) && vars[54] == 0)
                        {
                            if (vars[55] + vars[8] > sprite[55])
                            {
                                vars[54] = - 3;
                            }
                            else
                            {
                                sprites[vars[357]][54] = - 3;
                            }

                            switch (sprite[53])
                            {
                                case 0:
                                case 72:
                                    sound.play(11, true);
                                    break;
                                case 4:
                                case 68:
                                case 69:
                                case 71:
                                case 73:
                                    sound.play(10, true);
                                    break;
                                case 20:
                                    sound.play(9, true);
                                    break;
                                case 40:
                                    sound.play(4, true);
                                    break;
                                case 64:
                                    // A damaged boss (type 64) among records 0 to 3 whose captured
                                    // fighter (record + 40) is active frees that fighter. It
                                    // becomes type 65, state -1 (rescue), vars[357] tracks it, and
                                    // vars[382] blocks dives until the rescue ends.
                                    if (sp < 4 && sprites[sp + 40][54] > 0)
                                    {
                                        sound.play(6, true);
                                        sprites[sp + 40][53] = 65;
                                        sprites[sp + 40][54] = - 1;
                                        vars[357] = sp + 40;
                                        --vars[352];
                                        vars[382] = 1;
                                    }
                                    else
                                    {
                                        sound.play(12, true);
                                    }

                                    break;
                                case 70:
                                    sound.play(12, true);

                            }

                            // A type 0 boss changes to type 64 on its first hit and is destroyed
                            // only on the second.
                            if (sprite[53] == 0)
                            {
                                sprite[53] = 64;
                            }
                            else
                            {
                                sprite[67] = sprite[54];
                                sprite[54] = - 3;
                            }

                        }

                        // Enemies fire during entry (states 1 and 2) while the entry budget
                        // vars[364] lasts, or when allowed by column 72 above y 58 with fewer
                        // shots than vars[365]. Firing also needs no boss-kill cool-down, a 4-in-5
                        // random pass and column 64 counting down to zero.
                        if (((sprite[54] == 1 || sprite[54] == 2) && vars[364] > 0 || sprite[72] > 0 && sprite[56] < 58 && sprite[63] < vars[365]) && vars[377] == 0 && ((Random) resources[8]).nextInt() % 5 != 0 && --sprite[64] <= 0)
                        {

                            for (int shot = 80; shot < 240; shot += 5)
                            {
                                if (vars[shot + 1] >= 0)
                                {
                                    continue;
                                }

                                // Bullet fields: x, y, frames left, x step interval and target x.
                                // Example: enemy at y 40 and 20 pixels from the player gives (130
                                // - 40) / 3 = 30 frames and an interval of 30 / 21 + 1 = 2, so x
                                // moves on every second frame.
                                vars[shot] = sprite[55] + sprite[8] / 2;
                                vars[shot + 1] = sprite[56] + sprite[8];
                                vars[shot + 2] = (130 - sprite[56]) / 3;
                                vars[shot + 3] = vars[shot + 2] / (Math.abs(vars[55] - sprite[55]) + 1) + 1;
                                vars[shot + 4] = vars[55] + vars[8] / 2;
                                --vars[364];

                                break;
                            }

                            ++sprite[63];
                            sprite[64] = 6;
                        }

                        // Enemy states 1 to 12: entry paths (1 to 3), formation arrival (4),
                        // fly-to-point (5 and 6), wait (7), dive start and phases (8 and 9),
                        // return (10), following a boss (11) and challenging flight (12).
                        spriteState:
                        switch (sprite[54])
                        {
                            case 1:
                                if (!stepPath(sprite))
                                {
                                    // The second entry path is the next path number and starts
                                    // from its first step; if the stage's column 13 is set, speed
                                    // rises to 7.
                                    sprite[54] = 2;
                                    sprite[60] += 2;
                                    sprite[61] = - 1;

                                    if (levelData[11][vars[342]][13] > 0)
                                    {
                                        sprite[59] = 7;
                                    }
                                }

                                break;
                            case 2:
                                if (!stepPath(sprite))
                                {
                                    // After entry the enemy flies to its formation spot (state 6,
                                    // then 4). Records 44 and up instead take path 30 or 31 by
                                    // parity, one step slower, and then fly down off the screen.
                                    sprite[54] = 6;
                                    sprite[67] = 4;
                                    sprite[68] = 0;
                                    sprite[65] = sprite[12];
                                    sprite[66] = sprite[32];
                                    sprite[69] = - 1;

                                    if (sp >= 44)
                                    {
                                        sprite[60] = 30 + sp % 2;
                                        sprite[61] = - 1;
                                        sprite[54] = 3;
                                        --sprite[59];
                                    }
                                }

                                break;
                            case 3:
                                if (!stepPath(sprite))
                                {
                                    // Heads from the current spot to the player's x at the bottom
                                    // edge, and ends hidden (-4).
                                    sprite[54] = 5;
                                    sprite[65] = vars[55];
                                    sprite[66] = 130;
                                    sprite[67] = - 4;
                                }

                                break;
                            case 4:
                                // Settles in formation with speed 2, or 3 when the stage's column
                                // 14 is set.
                                sprite[54] = 0;
                                sprite[59] = 2;

                                if (levelData[11][vars[342]][14] > 0)
                                {
                                    sprite[59] = 3;
                                }

                                break;
                            case 5:
                            case 6:
                            {
                                int dx;
                                int dy;
                                // In state 6 the target follows the moving formation spot until
                                // the last step.
                                if (sprite[54] == 6 && sprite[69] > 0)
                                {
                                    sprite[65] = sprite[12 + vars[371]] + vars[369];
                                    sprite[66] = sprite[32 + vars[371]];
                                }

                                dx = sprite[65] - sprite[55];
                                dy = sprite[66] - sprite[56];

                                switch (sprite[69])
                                {
                                    case - 1:
                                        // First frame of a flight: the number of steps is the
                                        // Manhattan distance divided by the speed, at least 1, and
                                        // column 73 spaces the x moves. Example: dx 10, dy -20,
                                        // speed 2 gives 15 steps and 15 / 11 + 1 = 2, with frame
                                        // code 1 (up-right) from the signs.
                                        sprite[69] = (Math.abs(dx) + Math.abs(dy)) / sprite[59];

                                        if (sprite[69] <= 0)
                                        {
                                            ++sprite[69];
                                        }

                                        sprite[73] = sprite[69] / (Math.abs(dx) + 1) + 1;

                                        if (dy < 0 && dx < 0)
                                        {
                                            sprite[57] = 7;
                                        }
                                        else if (dy < 0 && dx > 0)
                                        {
                                            sprite[57] = 1;
                                        }
                                        else if (dy < 0 && dx == 0)
                                        {
                                            sprite[57] = 0;
                                        }
                                        else if (dy > 0 && dx < 0)
                                        {
                                            sprite[57] = 5;
                                        }
                                        else if (dy > 0 && dx > 0)
                                        {
                                            sprite[57] = 3;
                                        }
                                        else if (dy > 0 && dx == 0)
                                        {
                                            sprite[57] = 4;
                                        }
                                        else if (dy == 0 && dx < 0)
                                        {
                                            sprite[57] = 6;
                                        }
                                        else
                                        {
                                            sprite[57] = 2;
                                        }

                                        break;
                                    case 0:
                                        // On arrival the enemy snaps to the target and takes the
                                        // saved state and frame.
                                        sprite[54] = sprite[67];
                                        sprite[55] = sprite[65];
                                        sprite[56] = sprite[66];
                                        sprite[57] = sprite[68];
                                        break spriteState;
                                    default:
                                }

                                // x moves dx / steps on every column-73rd step, with at least one
                                // pixel toward the target. y moves the remaining distance divided
                                // by the steps left, so the last step lands exactly on the target
                                // row.
                                if (sprite[69] % sprite[73] == 0)
                                {
                                    sprite[55] += dx / sprite[69];

                                    if (dx / sprite[69] == 0)
                                    {
                                        if (dx < 0)
                                        {
                                            --sprite[55];
                                        }
                                        else
                                        {
                                            ++sprite[55];
                                        }
                                    }
                                }

                                sprite[56] += (sprite[66] - sprite[56]) / sprite[69];

                                --sprite[69];

                                break;
                            }
                            case 7:
                                // With column 67 at 0, the waiting enemy keeps to its formation
                                // spot. The wait ends when column 62 runs below zero, or at once
                                // while the end-of-stage mode vars[362] is set.
                                if (sprite[67] == 0)
                                {
                                    sprite[55] = sprite[12 + vars[371]];
                                    sprite[56] = sprite[32 + vars[371]];
                                }

                                --sprite[62];

                                if (sprite[62] >= 0 && vars[362] <= 0)
                                {
                                    break;
                                }

                                sprite[54] = sprite[67];
                                break;
                            case 8:
                                // Dive start: path 12 plus side. Kinds 3 and 4 skip the aiming
                                // phase, and kind 4 uses the side of the boss it escorts.
                                sprite[54] = 9;
                                sprite[71] = 0;
                                sprite[63] = 0;
                                sprite[64] = 10;
                                sprite[60] = 12 + sprite[52];

                                if (sprite[70] != 3 && sprite[70] != 4)
                                {
                                    break;
                                }

                                if (sprite[70] == 4)
                                {
                                    sprite[60] = 12 + sprite[74];
                                }

                                ++sprite[71];
                                break;
                            case 9:
                                if (!stepPath(sprite))
                                {
                                    sprite[60] = - 1;

                                    switch (sprite[71])
                                    {
                                        case 0:
                                            // Aiming phase: fly to y 66 toward the player's x,
                                            // clamped to the type's reach in column 11. Side 0
                                            // enemies never aim left of where they are and side 1
                                            // never right, with frame codes 3 or 5 when moving
                                            // sideways. Beam bosses (kind 1) skip to the beam
                                            // phase; others may fire.
                                            ++sprite[71];
                                            sprite[54] = 5;
                                            sprite[67] = 9;
                                            sprite[68] = 4;
                                            sprite[65] = vars[55] - sprite[55];
                                            sprite[66] = 66;
                                            sprite[69] = - 1;

                                            if (sprite[65] > sprite[11])
                                            {
                                                sprite[65] = sprite[11];
                                            }

                                            if (sprite[65] < - sprite[11])
                                            {
                                                sprite[65] = - sprite[11];
                                            }

                                            sprite[65] += sprite[55];

                                            if (sprite[52] == 0)
                                            {
                                                if (sprite[65] < sprite[55])
                                                {
                                                    sprite[65] = sprite[55];
                                                }
                                                else
                                                {
                                                    sprite[68] = 3;
                                                }
                                            }
                                            else if (sprite[65] > sprite[55])
                                            {
                                                sprite[65] = sprite[55];
                                            }
                                            else
                                            {
                                                sprite[68] = 5;
                                            }

                                            if (sprite[70] == 1)
                                            {
                                                sprite[68] = 4;
                                                sprite[71] += 2;
                                                vars[356] = 0;
                                                break;
                                            }

                                            sprite[72] = 1;
                                            break;
                                        case 1:
                                            ++sprite[71];
                                            sprite[61] = - 1;
                                            sprite[72] = 1;

                                            // Dive path by kind: 2 takes a random one of 18, 20 or
                                            // 22 plus side, 3 takes 14 plus side, 4 takes 14 plus
                                            // the boss's side, and 5 takes 16 plus side.
                                            switch (sprite[70])
                                            {
                                                case 2:
                                                    sprite[60] = 18 + 2 * Math.abs(((Random) resources[8]).nextInt() % 3) + sprite[52];
                                                    break;
                                                case 3:
                                                    sprite[60] = 14 + sprite[52];
                                                    break;
                                                case 4:
                                                    sprite[60] = 14 + sprite[74];
                                                    break;

                                                case 5:
                                                    sprite[60] = 16 + sprite[52];

                                            }

                                            stepPath(sprite);
                                            break;

                                        case 2:
                                            sprite[72] = 0;

                                            // In the end-of-stage mode with the player in normal
                                            // play, the enemy loops back to the top and dives
                                            // again (kind 5 first takes path 24 plus side).
                                            // Otherwise it flies back to formation, and kinds
                                            // below 5 first reappear at the top edge.
                                            if (vars[362] > 0 && vars[54] == 0)
                                            {
                                                sprite[54] = 9;
                                                sprite[71] = 6;

                                                if (sprite[70] == 5)
                                                {
                                                    sprite[61] = - 1;
                                                    sprite[60] = sprite[52] + 24;
                                                    stepPath(sprite);
                                                }

                                            }
                                            else
                                            {
                                                sprite[54] = 6;
                                                sprite[67] = 10;
                                                sprite[68] = 0;
                                                sprite[65] = sprite[12];
                                                sprite[66] = sprite[32];
                                                sprite[69] = - 1;
                                                ++sprite[71];

                                                if (sprite[70] < 5)
                                                {
                                                    sprite[56] = 0;
                                                    vars[373] |= 2;
                                                }

                                            }

                                            // A captured fighter that dove on its own, not as an
                                            // escort, leaves the field after one dive.
                                            if (sprite[53] == 40 && sprite[70] != 4)
                                            {
                                                --vars[352];
                                                sprite[54] = - 4;
                                                sprite[57] = - 1;
                                                sprite[70] = 0;
                                            }

                                            break;
                                        case 3:
                                            // Beam opening: the length vars[356] grows by (42 -
                                            // length) / countdown over 20 frames. The countdown
                                            // ends at 1, where the whole remainder is added, so it
                                            // reaches 42 exactly and never divides by zero. It
                                            // then holds for the stage's column 11 frames.
                                            if (vars[356] == 0)
                                            {
                                                vars[355] = sp;
                                                sprite[64] = 20;
                                                sound.play(14, true);
                                            }

                                            --sprite[64];

                                            vars[356] += (42 - vars[356]) / sprite[64];

                                            if (vars[356] >= 42)
                                            {
                                                vars[356] = 42;
                                                ++sprite[71];
                                                sprite[64] = levelData[11][vars[342]][11];
                                            }

                                            break;
                                        case 4:
                                            --sprite[64];

                                            // A player in normal play whose x lies between boss x
                                            // - 5 and boss x + 12, fighter width included, is
                                            // caught. The player is pulled along path 26 in state
                                            // 11, vars[357] becomes -1, and star scrolling
                                            // reverses.
                                            if (vars[54] == 0 && vars[55] <= sprite[55] - 8 + 23 - 3 && vars[55] + vars[8] >= sprite[55] - 8 + 3)
                                            {
                                                sprite[64] = 28;

                                                vars[54] = 11;
                                                vars[60] = 26;
                                                vars[61] = - 1;
                                                vars[55] = sprite[55];
                                                vars[357] = - 1;
                                                vars[375] = - 1;
                                                sound.play(17, true);
                                            }

                                            if (sprite[64] != 0 && vars[54] != 7 && vars[54] != - 2)
                                            {
                                                break;
                                            }

                                            sprite[64] = 20;
                                            ++sprite[71];
                                            break;
                                        case 5:
                                            --sprite[64];

                                            // The beam shrinks by the same kind of division. When
                                            // it is gone, a boss that now holds a fighter (partner
                                            // record active) waits 30 frames while the capture
                                            // message shows; otherwise it flies off the bottom.
                                            vars[356] -= vars[356] / sprite[64];

                                            if (vars[356] <= 0)
                                            {
                                                vars[356] = 0;
                                                vars[355] = - 1;
                                                sound.releaseCurrent();
                                                sprite[71] = 2;
                                                sprite[67] = 9;

                                                if (sprites[sp + 40][54] >= 0)
                                                {
                                                    sprite[54] = 7;
                                                    sprite[62] = 30;
                                                    sprite[70] = 6;
                                                    vars[366] = 11;
                                                    vars[367] = 30;
                                                    vars[375] = 1;
                                                }
                                                else
                                                {
                                                    sprite[54] = 5;
                                                    sprite[68] = 4;
                                                    sprite[65] = sprite[55];
                                                    sprite[66] = 130;
                                                    sprite[69] = - 1;

                                                    if (vars[362] > 0)
                                                    {
                                                        sprite[70] = 3;
                                                    }

                                                }

                                            }

                                            break;
                                        case 6:
                                        {
                                            // Re-entry from above: y is 10 minus one size, less
                                            // one more for bosses and two more for captured
                                            // fighters. The position in this order keeps linked
                                            // pieces apart vertically. Kinds 3 and 4 dive again at
                                            // once.
                                            sprite[55] = sprite[12];
                                            sprite[71] = 0;
                                            sprite[63] = 0;

                                            int offsetY = 0;

                                            switch (sprite[53])
                                            {
                                                case 40:
                                                    offsetY += sprite[8];
                                                case 0:
                                                case 64:
                                                    offsetY += sprite[8];
                                                    break;
                                            }

                                            sprite[56] = 10 - (offsetY + sprite[8]);

                                            if (sprite[70] == 3 || sprite[70] == 4)
                                            {
                                                sprite[54] = 8;
                                            }

                                            if (sprite[70] != 4)
                                            {
                                                sound.play(13, true);
                                            }

                                            vars[373] |= 2;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }

                                break;
                            case 10:
                                // Back in formation the enemy stops counting as a diver; bosses
                                // then wait the stage's column 10 frames in state 7 before they
                                // may dive again.
                                --vars[352];
                                sprite[70] = 0;
                                sprite[54] = 0;

                                if (sprite[53] == 0 || sprite[53] == 64)
                                {
                                    sprite[54] = 7;
                                    sprite[67] = 0;
                                    sprite[62] = levelData[11][vars[342]][10];
                                    sprite[74] = 0;
                                }

                                break;

                            case 11:
                                // The captured fighter sits just below its boss. Once the boss is
                                // on its formation spot, the fighter flies to its own spot.
                                sprite[55] = sprites[sp - 40][55];
                                sprite[56] = sprites[sp - 40][56] + sprites[sp - 40][8];

                                if (sprites[sp - 40][56] == sprites[sp - 40][32 + vars[371]] && sprites[sp - 40][55] == sprites[sp - 40][12 + vars[371]])
                                {
                                    sprite[54] = 5;
                                    sprite[59] = 2;
                                    sprite[67] = 0;
                                    sprite[68] = 0;
                                    sprite[65] = sprite[12 + vars[371]];
                                    sprite[66] = sprite[32 + vars[371]];
                                    sprite[69] = - 1;

                                }

                                break;

                            case 12:
                                if (!stepPath(sprite))
                                {
                                    sprite[54] = - 5;
                                    sprite[57] = - 1;
                                }

                                break;
                            default:
                                break;
                        }

                    }

                    // Something drawn over the score strip or the side panel sets that area's
                    // redraw bit, because the field clear does not reach either area.
                    if (sprite[58] > 0)
                    {
                        if (sprite[56] < 10)
                        {
                            vars[373] |= 2;
                        }

                        if (sprite[55] + sprites[sprite[53]][8] >= 92)
                        {
                            vars[373] |= 1;
                        }

                    }
                }

                for (int bullet = 80; bullet < 240; bullet += 5)
                {
                    if (vars[bullet + 1] < 0)
                    {
                        continue;
                    }

                    // A bullet is freed when its frames run out, which happens at about the bottom
                    // of the field.
                    if (vars[bullet + 2] == 0)
                    {
                        vars[bullet + 1] = - 1;
                        continue;
                    }

                    if (vars[bullet + 1] < 10)
                    {
                        vars[373] |= 2;
                    }

                    if (vars[bullet] + 1 >= 92)
                    {
                        vars[373] |= 1;
                    }

                    // A hit left of the first fighter's right edge hits the player; otherwise it
                    // hits the docked second fighter. The bullet is used up.
                    if (vars[54] == 0 && (vars[bullet + 1] + 4) >= (vars[56] + 4) && vars[bullet + 1] < (vars[56] + vars[8] - 2) && vars[bullet] >= (vars[55] + 1) && vars[bullet] < (vars[55] + vars[358] - 1))
                    {
                        if (vars[55] + vars[8] > vars[bullet])
                        {
                            vars[54] = - 3;
                        }
                        else
                        {
                            sprites[vars[357]][54] = - 3;
                        }

                        vars[bullet + 1] = - 1;
                    }
                    else
                    {
                        // Same stepping as enemy flight: x toward the target on every interval-th
                        // frame, at least one pixel, while y always falls 3 pixels a frame.
                        if (vars[bullet + 2] % vars[bullet + 3] == 0)
                        {
                            int dx = vars[bullet + 4] - vars[bullet];
                            vars[bullet] += dx / vars[bullet + 2];

                            if (dx / vars[bullet + 2] == 0)
                            {
                                ++vars[bullet];

                                if (dx < 0)
                                {
                                    vars[bullet] -= 2;
                                }
                            }
                        }

                        vars[bullet + 1] += 3;
                        --vars[bullet + 2];
                    }
                }

                // Below the stage's threshold of enemies left, the end-of-stage mode is set. With
                // every enemy destroyed, no divers and the attack state running, the stage ends:
                // 20 frames, then set-up. After a challenging stage (stage % 4 == 3) the bonus
                // tally comes first.
                if (alive < levelData[11][vars[342]][12] && vars[382] == 0)
                {
                    if (alive <= 0 && vars[331] == - 1 && vars[352] <= 0)
                    {
                        vars[331] = - 6;
                        vars[336] = 20;
                        vars[337] = - 7;

                        if ((vars[341] + 4) % 4 == 3)
                        {
                            vars[337] = - 10;
                            vars[378] = - 1;
                        }

                    }

                    vars[362] = 1;
                }
                else
                {
                    // Eight hits in one challenging group give 100 times the stage's column 16.
                    // The matching pop-up frame is shown at the last kill's position when a pop-up
                    // slot is free.
                    if (vars[360] == 8)
                    {
                        vars[360] = 0;

                        for (int slot = 294; slot < 318; slot += 4)
                        {
                            if (vars[slot] > 0)
                            {
                                continue;
                            }

                            switch (levelData[11][vars[342]][16])
                            {
                                case 10:
                                    vars[slot + 1] = 123;
                                    break;
                                case 15:
                                    vars[slot + 1] = 124;
                                    break;
                                case 20:
                                    vars[slot + 1] = 125;
                                    break;
                                case 30:
                                    vars[slot + 1] = 126;
                            }

                            vars[slot] = 20;
                            vars[slot + 2] = sprites[vars[361]][55];
                            vars[slot + 3] = sprites[vars[361]][56];
                            break;
                        }

                        vars[347] += 100 * levelData[11][vars[342]][16];
                        vars[373] |= 2;
                    }

                    // Fire limit by enemies left: 31 to 40 use column 3, 21 to 30 column 2, and so
                    // on down to column 0.
                    vars[365] = levelData[11][vars[342]][(alive - 1) / 10];
                    vars[362] = 0;
                }

                // Stars scroll down 2 pixels a frame in normal play, up during a capture, and not
                // at all while the player explodes.
                if (vars[375] > 0)
                {
                    vars[374] += 2;
                }
                else if (vars[375] < 0)
                {
                    vars[374] -= 2;
                }

                vars[376] += 2;

                for (int star = 23; star >= 0; --star)
                {
                    int starX = levelData[12][star][0];
                    int starY = 10 + (levelData[12][star][1] + vars[374]) % 120;
                    int starPhase = levelData[12][star][1] + vars[376];

                    // vars[376] rises 2 a frame, so bit 3 of the phase flips every 4 frames. Odd-x
                    // and even-x stars show in turn, and the y term puts stars out of step with
                    // each other.
                    if ((starX & 1) != 0 && (starPhase & 8) != 0 || (starX & 1) == 0 && (starPhase & 8) == 0)
                    {
                        bufferGraphics.setColor(levelData[12][star][2]);
                        bufferGraphics.drawLine(starX, starY, starX, starY);
                    }
                }

                if (vars[355] >= 0)
                {
                    sprite = sprites[vars[355]];

                    bufferGraphics.setColor(0);
                    // The two beam images alternate with the boss's countdown. The black rectangle
                    // hides everything below the current length vars[356].
                    bufferGraphics.drawImage((Image) resources[5 + sprite[64] % 2], sprite[55] - 7, sprite[56] + 9, Graphics.TOP | Graphics.LEFT);

                    bufferGraphics.fillRect(sprite[55] - 7, sprite[56] + 9 + vars[356], 23, 42 - vars[356]);
                }

                bufferGraphics.setColor(16777215);

                for (int bullet = 80; bullet < 240; bullet += 5)
                {
                    if (vars[bullet + 1] >= 0)
                    {
                        bufferGraphics.drawLine(vars[bullet], vars[bullet + 1], vars[bullet], vars[bullet + 1] + 4);
                    }
                }

                bufferGraphics.setColor(8440063);

                for (int shot = 74; shot < 80; shot += 3)
                {
                    // Direction 0 (straight up) is drawn clipped at the score strip, with a second
                    // line one fighter width right when two fighters are docked. Shots in other
                    // directions come from a fighter turned while being pulled and are drawn as
                    // 5-pixel diagonals.
                    if (vars[shot + 2] == 0)
                    {
                        if (vars[shot] < 0 || (vars[shot + 1] + 5) <= 10)
                        {
                            continue;
                        }

                        int topY = vars[shot + 1];

                        if (topY < 10)
                        {
                            topY = 10;
                        }

                        bufferGraphics.drawLine(vars[shot], topY, vars[shot], vars[shot + 1] + 5);

                        if (vars[358] > vars[8])
                        {
                            bufferGraphics.drawLine(vars[shot] + vars[8], topY, vars[shot] + vars[8], vars[shot + 1] + 5);
                        }

                        continue;
                    }

                    int endX = vars[shot];
                    int endY = vars[shot + 1];

                    switch (vars[shot + 2])
                    {
                        case 1:
                        case 5:
                            endX -= 5;
                            endY += 5;
                            break;
                        case 2:
                        case 6:
                            endX -= 5;
                            break;
                        case 3:
                        case 7:
                            endX -= 5;
                            endY -= 5;
                    }

                    bufferGraphics.drawLine(vars[shot], vars[shot + 1], endX, endY);

                    if (vars[shot] + 1 >= 92 || endX + 1 >= 92)
                    {
                        vars[373] |= 1;
                    }
                }

                // vars[366] picks the message and vars[367] counts its frames.
                if (vars[367] > 0)
                {
                    --vars[367];
                    String text = "";

                    int textY = 77;

                    switch (vars[366])
                    {
                        case - 10:
                        {
                            int offsetX = 52;
                            int valueX = (92 - offsetX - bufferGraphics.getFont().stringWidth("10000")) / 2;

                            // Cases fall through, so each value of vars[378] draws its own line
                            // and all earlier ones. The value rises every 20 frames, and on
                            // reaching 3 the bonus is added to the score.
                            switch (vars[378])
                            {
                                case 4:
                                    if (vars[359] == 40)
                                    {
                                        text = texts.perfectText;
                                        bufferGraphics.drawString(text, 46, 86, Graphics.BASELINE | Graphics.HCENTER);
                                    }

                                case 3:
                                    text = new StringBuffer().append(vars[360]).toString();
                                    bufferGraphics.drawString(text, valueX + offsetX, 73, Graphics.BASELINE | Graphics.LEFT);

                                case 2:
                                    text = texts.fighterText;
                                    bufferGraphics.drawString(text, valueX, 73, Graphics.BASELINE | Graphics.LEFT);

                                case 1:
                                    text = new StringBuffer().append(vars[359]).toString();
                                    bufferGraphics.drawString(text, valueX + offsetX, 60, Graphics.BASELINE | Graphics.LEFT);

                                case 0:
                                    text = texts.stage1Text;
                                    bufferGraphics.drawString(text, valueX, 60, Graphics.BASELINE | Graphics.LEFT);
                                    text = "";

                            }

                            if (vars[367] % 20 == 0)
                            {
                                ++vars[378];

                                if (vars[378] == 3)
                                {
                                    vars[347] += vars[360];
                                    vars[373] |= 2;
                                }

                            }

                            break;
                        }
                        case - 8:
                            text = texts.gameOverText;
                            break;
                        case - 6:
                            text = texts.playerOneText;
                            break;
                        case - 3:
                            // The stage word above the challenging-stage message is drawn only for
                            // English.
                            if (texts.getLanguage().equals("en"))
                            {
                                bufferGraphics.drawString(texts.stageText, 46, 90, Graphics.BASELINE | Graphics.HCENTER);
                            }

                            text = texts.challengingText;
                            break;
                        case - 2:
                            text = new StringBuffer().append(texts.stageText).append(" ").append(vars[341]).toString();
                            break;
                        case 11:
                            bufferGraphics.setColor(16711680);
                            bufferGraphics.drawString(texts.capturedText, 46, 103, Graphics.BASELINE | Graphics.HCENTER);

                            textY = 90;
                            text = texts.captureMessageText;

                            // The capture sound plays on the message's last frame.
                            if (vars[367] == 0)
                            {
                                sound.play(5, true);
                            }
                            break;
                        case 13:
                            text = texts.readyText;
                            break;
                    }

                    bufferGraphics.drawString(text, 46, textY, Graphics.BASELINE | Graphics.HCENTER);
                }

                for (int popup = 294; popup < 318; popup += 4)
                {
                    if (vars[popup] > 0)
                    {
                        --vars[popup];

                        // Each score pop-up shows its frame until its timer runs out.
                        drawSprite(bufferGraphics, vars[popup + 1], vars[popup + 2], vars[popup + 3]);

                    }
                }

                if (vars[57] >= 0)
                {
                    // The player is drawn from its type row's frame list, picked by its frame
                    // code.
                    drawSprite(bufferGraphics, sprites[vars[53]][vars[57]], vars[55], vars[56]);
                }

                // Drawn from 63 down so lower records end up on top, and each drawn flag is
                // cleared for the next frame.
                for (int sp = 63; sp >= 0; --sp)
                {
                    sprite = sprites[sp];

                    if (sprite[58] > 0 && sprite[57] >= 0)
                    {
                        drawSprite(bufferGraphics, sprites[sprite[53]][sprite[57]], sprite[55], sprite[56]);
                    }

                    sprite[58] = 0;
                }

                for (int shot = 74; shot < 80; shot += 3)
                {
                    if (vars[shot] >= 0)
                    {
                        if (vars[shot + 2] == 0)
                        {
                            // Straight shots rise 9 pixels a frame and free the slot above the
                            // score strip. Angled shots move 9 pixels in their direction and free
                            // it outside the field.
                            if (vars[shot + 1] < 10)
                            {
                                vars[shot] = - 1;
                                vars[shot + 2] = - 1;
                                continue;
                            }

                            vars[shot + 1] -= 9;
                        }
                        else
                        {
                            if (vars[shot + 1] > 130 || vars[shot] < 0 || vars[shot] > 92)
                            {
                                vars[shot] = - 1;
                                vars[shot + 2] = - 1;
                                continue;
                            }

                            switch (vars[shot + 2])
                            {
                                case 1:
                                    vars[shot] += 9;
                                    vars[shot + 1] -= 9;
                                    break;
                                case 2:
                                    vars[shot] += 9;
                                    break;
                                case 3:
                                    vars[shot] += 9;
                                    vars[shot + 1] += 9;
                                    break;
                                case 4:
                                    vars[shot + 1] += 9;
                                    break;
                                case 5:
                                    vars[shot] -= 9;
                                    vars[shot + 1] += 9;
                                    break;
                                case 6:
                                    vars[shot] -= 9;
                                    break;
                                case 7:
                                    vars[shot] -= 9;
                                    vars[shot + 1] -= 9;
                            }
                        }

                        int hitSp = 63;

                        while (hitSp >= 0)
                        {
                            sprite = sprites[hitSp];

                            // A record is passed over if it is not active, misses vertically, or
                            // misses both barrels horizontally. It is also passed over if it is a
                            // captured fighter whose boss is still active, or if it is in
                            // formation or waiting and the shot lies on its leftmost or rightmost
                            // pixel column.
                            if (sprite[54] < 0 || (vars[shot + 1] + 9) < (sprite[56] + 1) || vars[shot + 1] >= (sprite[56] + sprite[8] - 1) || ((vars[shot] < sprite[55] || vars[shot] >= (sprite[55] + sprite[8])) && (vars[358] <= vars[8] || (vars[shot] + vars[8]) < sprite[55] || (vars[shot] + vars[8]) >= (sprite[55] + sprite[8]))) || (sprite[53] == 40 && sprites[hitSp - 40][54] >= 0) || ((sprite[54] == 0 || sprite[54] == 7) && (vars[shot] >= sprite[55] && vars[shot] < (sprite[55] + sprite[8]) && (vars[shot] < sprite[55] + 1 || vars[shot] >= (sprite[55] + sprite[8] - 1)) || vars[358] > vars[8] && (vars[shot] + vars[8]) >= sprite[55] && (vars[shot] + vars[8]) < (sprite[55] + sprite[8]) && ((vars[shot] + vars[8]) < sprite[55] + 1 || (vars[shot] + vars[8]) >= (sprite[55] + sprite[8] - 1)))))
                            {
                                --hitSp;
                            }
                            else
                            {
                                // The hit counter vars[351] feeds the result screen and only
                                // counts shot hits.
                                ++vars[351];

                                switch (sprite[53])
                                {
                                    case 0:
                                    case 72:
                                        sound.play(11, true);
                                        break;
                                    case 4:
                                    case 68:
                                    case 69:
                                    case 71:
                                    case 73:
                                        sound.play(10, true);
                                        break;
                                    case 20:
                                        sound.play(9, true);
                                        break;
                                    case 40:
                                        sound.play(4, true);
                                        break;
                                    case 64:
                                        if (hitSp < 4 && sprites[hitSp + 40][54] > 0)
                                        {
                                            sound.play(6, true);
                                            sprites[hitSp + 40][53] = 65;
                                            sprites[hitSp + 40][54] = - 1;
                                            vars[357] = hitSp + 40;
                                            --vars[352];
                                            vars[382] = 1;
                                        }
                                        else
                                        {
                                            sound.play(12, true);
                                        }

                                        break;
                                    case 70:
                                        sound.play(12, true);

                                }

                                if (sprite[53] == 0)
                                {
                                    sprite[53] = 64;
                                }
                                else
                                {
                                    sprite[67] = sprite[54];
                                    sprite[54] = - 3;
                                }

                                vars[shot + 2] = - 1;
                                break;
                            }
                        }

                        if (vars[shot + 2] < 0)
                        {
                            vars[shot] = - 1;
                        }

                    }
                    else if (vars[72] > 0 && (vars[54] == 0 || vars[54] == 11))
                    {
                        // A free slot takes the fire request: centred on the fighter, at its top,
                        // in the direction of its current frame code, and counted in vars[350].
                        vars[72] = 0;

                        ++vars[350];

                        vars[shot] = vars[55] + vars[8] / 2;
                        vars[shot + 1] = vars[56];
                        vars[shot + 2] = vars[57];

                        sound.play(7, true);
                    }

                }

            }

            // Panels are redrawn only when flagged in vars[373]: bit 2 the score strip, bit 1 the
            // side panel, bit 4 the lives.
            if (vars[331] <= 0 || vars[331] == 2)
            {
                if ((vars[373] & 2) != 0)
                {
                    bufferGraphics.setColor(0);
                    bufferGraphics.fillRect(0, 0, 92, 10);
                    int score = vars[347];
                    int lastScore = vars[348];

                    // extra fighter at 20000 and every 70000
                    if ((score >= 20000 && lastScore < 20000) || ((score / 70000) > 0 && (lastScore / 70000) < (score / 70000)))
                    {
                        // vars[348] holds the score before the last kill, so crossing a mark is
                        // seen once. Example: 68000 to 70500 gives 70500 / 70000 = 1 against 0, so
                        // an extra fighter is added. Setting vars[348] to the score prevents a
                        // repeat.
                        vars[348] = score;
                        ++vars[349];
                        vars[373] |= 4;
                        sound.play(16, true);
                    }

                    if (score < 100000000)
                    {
                        drawSprite(bufferGraphics, 109, 0, 1);
                    }

                    int digit = 9;

                    // Right-aligned from digit slot 9, 8 pixels apart. Slots 9 and 8 are always
                    // drawn, so 0 shows as two zeros and 1230 fills slots 9 to 6.
                    while (digit >= 0 && (score != 0 || digit >= 8))
                    {
                        drawSprite(bufferGraphics, 110 + score % 10, 10 + digit * 8, 1);

                        score /= 10;
                        --digit;
                    }
                }

                if ((vars[373] & 1) != 0)
                {
                    vars[373] |= 4;
                    bufferGraphics.setColor(0);
                    bufferGraphics.fillRect(92, 0, 30, 128);
                    bufferGraphics.drawImage((Image) resources[2], 92, 0, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage((Image) resources[4], 92, 3, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage((Image) resources[4], 119, 3, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawImage((Image) resources[3], 92, 126, Graphics.TOP | Graphics.LEFT);

                    if (vars[333] == 0)
                    {
                        bufferGraphics.drawImage((Image) resources[7], 117, 6, Graphics.TOP | Graphics.RIGHT);
                    }

                    // Badges appear up to the count-up pointer vars[380], 6 per row at 4-pixel
                    // spacing and 12 pixels per row.
                    for (int i = vars[379]; i < vars[380]; ++i)
                    {
                        int spriteFrame = vars[240 + i];
                        int px = 95 + i % 6 * 4;
                        int py = 10 + i / 6 * 12;

                        if (spriteFrame > 0)
                        {
                            drawSprite(bufferGraphics, spriteFrame, px, py);
                        }
                    }
                }

                if ((vars[373] & 4) != 0)
                {
                    bufferGraphics.setColor(0);
                    bufferGraphics.fillRect(94, 117, 24, 9);

                    // Up to three life icons; with more, a fourth position shows frame 108
                    // instead.
                    for (int i = 0; i < vars[349]; ++i)
                    {
                        if (i >= 3)
                        {
                            drawSprite(bufferGraphics, 108, 110, 117);
                            break;
                        }

                        drawSprite(bufferGraphics, 107, 95 + i * 8, 118);
                    }
                }
            }

            if (vars[331] == 0)
            {
                int left = 14;
                bufferGraphics.setColor(16711680);
                bufferGraphics.fillRect(left, 33, 64, 64);
                // Menu text is centred in 15-pixel rows; the title row starts at 35 and the items
                // are one row further down each.
                int textBaseY = 35 + (15 - bufferGraphics.getFont().getHeight() >> 1);

                int top = 50;

                bufferGraphics.setColor(16777215);
                bufferGraphics.drawString(texts.pauseButtonText, 46, textBaseY, Graphics.TOP | Graphics.HCENTER);

                bufferGraphics.fillRect(left + 2, top, 60, 45);
                bufferGraphics.setColor(16773120);

                // The highlight moves 15 pixels per menuCursor step.
                bufferGraphics.fillRect(left + 2, top + 15 * menuCursor, 60, 15);

                bufferGraphics.setColor(0);
                bufferGraphics.drawRect(left + 1, top - 1, 61, 45);
                bufferGraphics.drawRect(left + 1, top - 1 + 15, 61, 15);

                for (int item = menuItems.length - 1; item >= 0; --item)
                {
                    bufferGraphics.drawString(menuItems[item], 46, textBaseY + 15 * (item + 1), Graphics.TOP | Graphics.HCENTER);
                }

            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

            // In-game and result states leave parts of the buffer outside the 120-wide area
            // untouched, so black bars cover both sides.
            if (vars[331] <= 0 || vars[331] == 2)
            {
                int sideW = (getWidth() - 120) / 2;
                graphics.setColor(0);
                graphics.fillRect(0, 0, sideW, 130);
                graphics.fillRect(120 + sideW, 0, sideW, 130);

            }

            drawHud(graphics);

            // Bit 0x100 from setPending(-1) or Resume turns into a full panel redraw on the next
            // frame; otherwise every redraw flag is cleared for the next frame.
            if ((vars[373] & 0x100) != 0)
            {
                vars[373] = 7;
            }
            else
            {
                vars[373] = 0;
            }

        }

        // moves an object along its path: sprite[60] path, 61 step, 62 repeat count, 59 speed
        private boolean stepPath(int[] sprite)
        {
            // Moves by vars speed steps along path column 60. A negative step in column 61 loads
            // the first entry's repeat count. Each step moves one pixel in the entry's direction,
            // uses up one repeat, then advances to the next entry. Past the last entry it returns
            // false with step -1, so a restart reloads. Example: entry 0x2305 moves right 6 times
            // with frame code 3.
            int steps = sprite[ 59];

            int entry;
            int direction;
            if (sprite[ 60] < 0)
            {
                return false;
            }

            if (sprite[ 61] < 0)
            {
                sprite[ 61] = 0;
                sprite[ 62] = paths[sprite[ 60]][0] & 255;
            }

            while (steps-- > 0)
            {
                entry = paths[sprite[ 60]][sprite[ 61]];

                direction = (entry & 61440) >>> 12;

                if (direction == 0)
                {
                    --sprite[ 56];
                }
                else if (direction == 1)
                {
                    ++sprite[ 55];
                    --sprite[ 56];
                }
                else if (direction == 2)
                {
                    ++sprite[ 55];
                }
                else if (direction == 3)
                {
                    ++sprite[ 55];
                    ++sprite[ 56];
                }
                else if (direction == 4)
                {
                    ++sprite[ 56];
                }
                else if (direction == 5)
                {
                    --sprite[ 55];
                    ++sprite[ 56];
                }
                else if (direction == 6)
                {
                    --sprite[ 55];
                }
                else if (direction == 7)
                {
                    --sprite[ 55];
                    --sprite[ 56];
                }

                if (sprite[ 62] > 0)
                {
                    --sprite[ 62];
                    continue;
                }

                if (++sprite[ 61] >= paths[sprite[ 60]].length)
                {
                    sprite[ 61] = - 1;
                    return false;
                }

                sprite[ 62] = paths[sprite[ 60]][sprite[ 61]] & 255;
            }

            // The frame code comes from bits 8 to 11 of the current entry, so the object faces its
            // direction of travel.
            sprite[ 57] = (paths[sprite[ 60]][sprite[ 61]] & 3840) >>> 8;

            return true;
        }

        /**
         * frame is an index into the 127 loaded images; it is taken from type rows, pop-up slots
         * or fixed numbers.
         */
        private void drawSprite(Graphics graphics, int frame, int x, int y)
        {
            graphics.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Read-modify-write of record 1: len bytes of data replace the record from offset dest.
         * Store errors are swallowed, so the game keeps going without saving.
         */
        private void saveRecord(byte[] data, int off, int len, int dest)
        {
            try
            {
                RecordStore store = RecordStore.openRecordStore("GA", true);
                byte[] record = store.getRecord(1);

                System.arraycopy(data, off, record, dest, len);

                store.setRecord(1, record, 0, record.length);
                store.closeRecordStore();
            }

            catch (Exception ex)
            {
            }
        }

        /**
         * -1 requests a full panel redraw. Any other value switches to the error state 4, which
         * draws nothing but the cleared screen.
         */
        public void setPending(int pending)
        {
            if (pending == - 1)
            {
                vars[373] = 256;
                return;
            }

            vars[331] = 4;
        }

        /**
         * Key codes -6 and -7 are the soft keys labelled by drawHud. The left one pauses in game
         * and result states (default falls into break), quits on title, loading and logo, goes
         * back from help, and does nothing in pause and error. The right one opens help only from
         * the title.
         */
        protected void keyPressed(int key)
        {
            if (key == - 6)
            {

                switch (vars[331])
                {
                    default:
                        commandAction(commands[1], null);
                        // fall...

                    case 4:
                    case 0:
                        break;
                    case 1:
                    case 3:
                    case 5:
                        commandAction(commands[0], null);
                        break;
                    case 6:
                        commandAction(commands[3], null);
                        break;

                }

                return;
            }

            if (key == - 7)
            {
                if (vars[331] == 1)
                {
                    commandAction(commands[4], null);
                }

                return;
            }

            // Direction keys also clear the fire bits 0x10201, so a snapshot taken on a direction
            // press never holds fire. A fire press therefore counts only when the latest key event
            // was a fire key.
            switch (key)
            {
                case KEY_POUND:
                    vars[340] = vars[340] | 0x800;
                    break;
                case KEY_STAR:
                    vars[340] = vars[340] | 0x400;
                    break;
                case KEY_NUM0:
                    vars[340] = vars[340] | 0x1;
                    break;
                case KEY_NUM1:
                    vars[340] = vars[340] | 0x2;
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case KEY_NUM2:
                    vars[340] = vars[340] | 0x4;
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case KEY_NUM3:
                    vars[340] = vars[340] | 0x8;
                    break;
                case KEY_NUM4:
                    vars[340] = vars[340] | 0x10;
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case KEY_NUM5:
                    vars[340] = vars[340] | 0x20;
                    break;
                case KEY_NUM6:
                    vars[340] = vars[340] | 0x40;
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case KEY_NUM7:
                    vars[340] = vars[340] | 0x80;
                    break;
                case KEY_NUM8:
                    vars[340] = vars[340] | 0x100;
                    break;
                case KEY_NUM9:
                    vars[340] = vars[340] | 0x200;
                    break;
            }

            switch (getGameAction(key))
            {
                case UP:
                    vars[340] = vars[340] | 0x1000;
                    break;
                case LEFT:
                    vars[340] = vars[340] | 0x2000;
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case RIGHT:
                    vars[340] = vars[340] | 0x4000;
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case DOWN:
                    vars[340] = vars[340] | 0x8000;
                    break;
                case FIRE:
                    vars[340] = vars[340] | 0x10000;
                    break;
            }

            // The snapshot that paint tests for new presses; resetting idleFrames keeps it alive
            // for one frame.
            vars[339] = vars[340];
            idleFrames = 0;

            // In help, up or down (or 2 and 8) starts continuous scrolling until any key is
            // released. In the pause menu they move the cursor with wrap-around: from 0, up gives
            // (0 + 3 - 1) % 3 = 2.
            if (vars[331] == 6)
            {
                if (getGameAction(key) == UP || key == KEY_NUM2)
                {
                    vars[385] = 1;
                    vars[387] = 0;
                }
                else if (getGameAction(key) == DOWN || key == KEY_NUM8)
                {
                    vars[386] = 1;
                    vars[387] = 0;
                }
            }
            else if (vars[331] == 0)
            {
                int gameAction = getGameAction(key);

                if (gameAction == UP || key == KEY_NUM2)
                {
                    menuCursor = (menuCursor + menuItems.length - 1) % menuItems.length;
                }
                else if (gameAction == DOWN || key == KEY_NUM8)
                {
                    menuCursor = (menuCursor + 1) % menuItems.length;
                }
                else if (gameAction == FIRE)
                {
                    // Fire is cleared so the press that picks a menu row does not also fire a shot
                    // after resuming.
                    vars[340] = vars[340] & (~ 0x10000);

                    switch (menuCursor)
                    {
                        case 0:
                            commandAction(commands[2], null);
                            return;
                        case 1:
                            commandAction(commands[4], null);
                            return;
                        case 2:
                            commandAction(commands[5], null);
                            return;
                    }
                }
            }


        }

        /**
         * Clears the released key's bit in vars[340], takes a new snapshot, and stops help
         * scrolling whichever key was released.
         */
        protected void keyReleased(int key)
        {

            switch (key)
            {
                case KEY_POUND:
                    vars[340] = vars[340] & (~ 0x800);
                    break;
                case KEY_STAR:
                    vars[340] = vars[340] & (~ 0x400);
                    break;
                case KEY_NUM0:
                    vars[340] = vars[340] & (~ 0x1);
                    break;
                case KEY_NUM1:
                    vars[340] = vars[340] & (~ 0x2);
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case KEY_NUM2:
                    vars[340] = vars[340] & (~ 0x4);
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case KEY_NUM3:
                    vars[340] = vars[340] & (~ 0x8);
                    break;
                case KEY_NUM4:
                    vars[340] = vars[340] & (~ 0x10);
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case KEY_NUM5:
                    vars[340] = vars[340] & (~ 0x20);
                    break;
                case KEY_NUM6:
                    vars[340] = vars[340] & (~ 0x40);
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case KEY_NUM7:
                    vars[340] = vars[340] & (~ 0x80);
                    break;
                case KEY_NUM8:
                    vars[340] = vars[340] & (~ 0x100);
                    break;
                case KEY_NUM9:
                    vars[340] = vars[340] & (~ 0x200);
                    break;
            }

            switch (getGameAction(key))
            {
                case UP:
                    vars[340] = vars[340] & (~ 0x1000);
                    break;
                case LEFT:
                    vars[340] = vars[340] & (~ 0x2000);
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case RIGHT:
                    vars[340] = vars[340] & (~ 0x4000);
                    vars[340] = vars[340] & (~ 0x10201);
                    break;
                case DOWN:
                    vars[340] = vars[340] & (~ 0x8000);
                    break;
                case FIRE:
                    vars[340] = vars[340] & (~ 0x10000);
            }

            vars[339] = vars[340];
            vars[385] = 0;
            vars[386] = 0;
        }

        /**
         * Empty, so the commands never reach the screen; commandAction is reached only through
         * keyPressed.
         */
        public void addCommand(Command command)
        {
        }

        public void removeCommand(Command command)
        {
        }

        /**
         * Soft-key labels on a black bar at the bottom: leftKeyText at the left edge for the -6
         * key's action, and rightKeyText at the right edge for -7. Other states get only a small
         * marker, and the pause and error screens get nothing.
         */
        private void drawHud(Graphics graphics)
        {

            String rightKeyText = null;
            String leftKeyText;
            switch (vars[331])
            {
                // In-game states and the result screen get only a small marker in the lower left;
                // the pause and error states get nothing.
                default:
                    graphics.setColor(16777215);
                    graphics.fillTriangle(0, getHeight() - 4, 4, getHeight() - 4, 2, getHeight());
                    return;
                case 1:
                    leftKeyText = texts.quitButtonText;
                    rightKeyText = texts.helpButtonText;
                    break;
                case 6:
                    leftKeyText = texts.backButtonText;
                    break;
                case 3:
                case 5:
                    leftKeyText = texts.quitButtonText;
                    break;

                case 0:
                case 4:
                    return;

            }

            graphics.setFont(galaga.this.font);
            int height = getHeight();
            int width = getWidth();
            // The bar is one font height plus one pixel, matching the space state 6 and the title
            // leave free at the bottom.
            int top = height - graphics.getFont().getHeight() - 1;
            graphics.setColor(0);
            graphics.fillRect(0, top, width, height - top);
            graphics.setColor(8440063);

            if (leftKeyText != null)
            {
                graphics.drawString(leftKeyText, 1, top + 1, Graphics.TOP | Graphics.LEFT);
            }

            if (rightKeyText != null)
            {
                graphics.drawString(rightKeyText, width - 1, top + 1, Graphics.TOP | Graphics.RIGHT);
            }
        }

        /**
         * Called from keyPressed (possibly while an earlier frame is painting), so it is
         * synchronized with paint on the canvas.
         */
        public synchronized void commandAction(Command command, Displayable displayable)
        {
            if (command == commands[0])
            {
                galaga.this.destroyApp(true);
                galaga.this.notifyDestroyed();
            }
            else if (command == commands[4])
            {
                // Help remembers where it came from: the title (1) or, from any other state, the
                // pause menu.
                if (vars[331] == 1)
                {
                    menuMode = 1;
                }
                else
                {
                    menuMode = 0;
                }

                vars[331] = 6;
                vars[383] = 0;
                vars[384] = 0;
                clearCommands();
                addCommand(commands[3]);
            }
            else if (command == commands[3])
            {
                clearCommands();

                if (menuMode == 1)
                {
                    vars[331] = 1;
                    clearCommands();
                    addCommand(commands[0]);
                    addCommand(commands[4]);
                    phase = - 1;
                }
                else if (menuMode == 0)
                {
                    // Returning to the pause menu restores the saved state and sets phase 0, so
                    // paint blanks the screen and re-enters the pause over its next two frames.
                    vars[331] = vars[338];
                    phase = 0;
                }

            }
            else if (command == commands[1])
            {
                // Pause saves the current state for Resume and Help-Back and starts the menu at
                // its first row.
                menuCursor = 0;
                vars[338] = vars[331];
                vars[331] = 0;
                sound.pause();
                clearCommands();
                addCommand(commands[2]);
                addCommand(commands[5]);

            }
            else if (command == commands[2])
            {
                // Resume restores the saved state and forces a full panel redraw, since the menu
                // covered part of the field.
                vars[331] = vars[338];
                vars[373] = 256;
                sound.resume();
                clearCommands();
                addCommand(commands[1]);
                addCommand(commands[4]);

            }
            else if (command == commands[5])
            {
                // Back to title ends the game: the player is hidden, the stage reset and all
                // sounds released, so the next game starts from the set-up again.
                vars[331] = 1;
                vars[54] = - 4;
                vars[341] = 0;
                sound.releaseAll();
                clearCommands();
                addCommand(commands[0]);
                addCommand(commands[4]);

            }

        }

        /**
         * Calls the empty removeCommand for every command, so it changes nothing on screen.
         */
        public void clearCommands()
        {
            for (int i = 0; i < commands.length; ++i)
            {
                removeCommand(commands[i]);
            }
        }

    }

}
