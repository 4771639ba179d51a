import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// An animation player (instances), the sound channels and the tile layers (statics).
final class Menu {

    Sprite map;
    private int x;
    private int y;
    /**
     * -1 means no animation until setAnimation
     */
    private int animation = -1;
    private int frame;
    private int time;
    private int loops;

    Menu(Sprite sprite, int x, int y) {
        map = sprite;
        setPosition(x, y);
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // loops: how many times to play, -1 for ever
    void setAnimation(int anim, int loops) {
        restartAnimation(anim, loops, false);
    }

    void restartAnimation(int anim, int loops, boolean force) {
        // the same animation keeps its frame and time unless forced
        if (force || anim != animation) {
            animation = anim;
            this.loops = loops;
            frame = 0;
            time = 0;
        }
    }

    void setAnimationId(int anim) {
        // plays for ever
        restartAnimation(anim, -1, false);
    }

    int getAnimation() {
        return animation;
    }

    int getFrame() {
        return frame;
    }

    void setFrame(int frame) {
        this.frame = frame;
        // the new frame starts with its full length
        time = 0;
    }

    boolean isFinished() {
        // an endless animation (-1) never finishes
        return loops == 0;
    }

    // ms: time elapsed; an aframe lasts its ticks of frameTime ms, 0 ticks holds it
    void update(int ms) {
        time += ms;
        int length;
        // one long ms can pass several aframes: at 2 ticks = 132 ms, update(300) moves two frames
        // on and leaves 36 ms
        while (loops != 0 && (length = map.getCellTicks(animation, frame) * GraphicsUtil.frameTime) > 0 && time >= length) {
            time -= length;
            if (++frame == map.getAnimCellCount(animation)) {
                if (--loops == 0) {
                    // the last pass holds on its last frame
                    frame--;
                } else {
                    frame = 0;
                }
            }
        }
    }

    void draw() {
        map.paint(GraphicsUtil.mainGraphics, animation, frame, x, y, 0);
    }

    // ---- sound: channel 0 plays music, 1 and 2 effects

    private static byte[][] sounds;
    private static int[] lengths;
    private static final Player[] players = new Player[3];
    private static final int[] playing = {-1, -1, -1};
    private static final int[] timeLeft = new int[3];
    private static int masterVolume = 100;

    // a channel is free again when its player has reached the end
    private static final PlayerListener listener = new PlayerListener() {
        public void playerUpdate(Player player, String event, Object data) {
            for (int i = 0; i < 3; i++) {
                // only the channel still holding this player is freed, so a late event from a
                // replaced player frees nothing; a looping player reports END_OF_MEDIA at each
                // pass while still STARTED
                if (players[i] == player && PlayerListener.END_OF_MEDIA.equals(event) && player.getState() != Player.STARTED) {
                    playing[i] = -1;
                }
            }
        }
    };

    static void allocateSounds(int count) {
        // drops every sound loaded before
        sounds = new byte[count][];
        lengths = new int[count];
    }

    // reads the sound from the pack the caller has open; id -1 is an empty entry
    static void loadSound(String pack, int id, boolean b) {
        if (id >= 0) {
            // keeps the entry's own array, which outlives the pack being closed
            sounds[id] = GraphicsUtil.readEntry(id);
        }
    }

    static void loadSoundEx(String pack, int id, boolean b, int param) {
        loadSound(pack, id, b);
    }

    static boolean isLoaded(int id) {
        return sounds[id] != null;
    }

    // the sound's length in ms: its channel is freed after that long
    static void setSoundLength(int id, int ms) {
        lengths[id] = ms;
    }

    static void setMasterVolume(int volume) {
        masterVolume = volume;
    }

    // loops: how many times to play, 0 or -1 for ever; the caller picked the channel by priority
    static void play(int channel, int sound, int loops, int volume, int priority) {
        // stopping first means the channel never holds two players
        stop(channel);
        if (sound < 0 || sounds[sound] == null) {
            return;
        }
        try {
            // every sound is played as WAV
            Player player = players[channel] = Manager.createPlayer(new ByteArrayInputStream(sounds[sound]), "audio/x-wav");
            player.addPlayerListener(listener);
            player.realize();
            // 1 keeps the player's single play; setLoopCount rejects 0, so 0 and below loop for
            // ever
            if (loops != 1) {
                player.setLoopCount(loops < 1 ? -1 : loops);
            }
            playing[channel] = sound;
            // 0 means no limit; 500 ms x 3 loops = 1500 ms, which tickSounds ends on its 23rd call
            timeLeft[channel] = loops < 1 ? 0 : lengths[sound] * loops;
            // after realize, when the player has its controls, and before start
            setVolume(channel, volume);
            player.start();
        } catch (Exception e) {
            // no audio device or a clip the host cannot play: the channel stays silent
            stop(channel);
        }
    }

    static boolean isPlaying(int channel) {
        return playing[channel] >= 0;
    }

    static int getSound(int channel) {
        return playing[channel];
    }

    static void setVolume(int channel, int volume) {
        try {
            ((VolumeControl) players[channel].getControl("VolumeControl")).setLevel(volume * masterVolume / 100);
        } catch (Exception e) {
            // no player on the channel, or the host has no volume control
        }
    }

    static void stop(int channel) {
        final Player player = players[channel];
        players[channel] = null;
        // the channel is free at once, before the close has run
        playing[channel] = -1;
        if (player != null) {
            // closing a clip that still plays can hold the caller for seconds
            new Thread() {
                public void run() {
                    player.close();
                }
            }.start();
        }
    }

    static void resetAll() {
        for (int i = 0; i < 3; i++) {
            stop(i);
        }
    }

    // hideNotify: everything stops; the game restarts its music on showNotify
    static void suspend() {
        resetAll();
    }

    // once a frame: ends the sounds whose length has run out
    static void tickSounds() {
        for (int i = 0; i < 3; i++) {
            // counts frameTime, not frameDelta, so this must run exactly once per frame
            if (timeLeft[i] > 0 && (timeLeft[i] -= GraphicsUtil.frameTime) <= 0) {
                stop(i);
            }
        }
    }

    // ---- tile layers: maps of tiles drawn from a tileset sprite's frames

    private static int viewWidth;
    private static int viewHeight;
    private static int tileWidth;
    private static int tileHeight;
    private static final int[] columns = new int[4];
    private static final int[] rows = new int[4];
    private static final byte[][] tiles = new byte[4][];
    private static final byte[][] flips = new byte[4][];
    private static final Sprite[] tilesets = new Sprite[4];
    private static final int[] layerX = new int[4];
    private static final int[] layerY = new int[4];

    static void init(int viewW, int viewH, int tileW, int tileH) {
        viewWidth = viewW;
        viewHeight = viewH;
        tileWidth = tileW;
        tileHeight = tileH;
    }

    // size: u16 columns, u16 rows; map: a tile byte per cell (0xFF none); flags: its flip bits
    static void setLayer(int layer, byte[] size, byte[] map, byte[] flags, Sprite tileset, boolean b, int a, int c, int d) {
        // u16 little endian; map and flags are row-major, columns x rows, one byte per cell
        columns[layer] = GraphicsUtil.readWord(size, 0);
        rows[layer] = GraphicsUtil.readWord(size, 2);
        tiles[layer] = map;
        flips[layer] = flags;
        tilesets[layer] = tileset;
    }

    static void reset(int layer) {
        // resets the position only; the map stays
        setLayerPosition(layer, 0, 0);
    }

    static void free(int layer) {
        // columns and rows stay, but drawLayer must not run on a freed layer
        tiles[layer] = null;
        flips[layer] = null;
        tilesets[layer] = null;
    }

    // x, y: the map point at the top left of the view
    static void setLayerPosition(int layer, int x, int y) {
        layerX[layer] = x;
        layerY[layer] = y;
    }

    static int getLayerWidth(int layer) {
        // in pixels
        return columns[layer] * tileWidth;
    }

    static void drawLayer(Graphics g, int layer) {
        int x = layerX[layer];
        int y = layerY[layer];
        int cols = columns[layer];
        // one past the last column that reaches the view: tile 16, x 10, view 240 gives (10 + 240
        // + 15) / 16 = 16, so columns 0 to 15
        int lastCol = Math.min(cols, (x + viewWidth + tileWidth - 1) / tileWidth);
        int lastRow = Math.min(rows[layer], (y + viewHeight + tileHeight - 1) / tileHeight);
        // a view left of or above the map starts at column or row 0
        for (int row = Math.max(0, y / tileHeight); row < lastRow; row++) {
            for (int col = Math.max(0, x / tileWidth); col < lastCol; col++) {
                int i = row * cols + col;
                int tile = tiles[layer][i] & 0xFF;
                if (tile != 0xFF) {
                    // flips[layer][i] goes to paintFrame as the cell's transform
                    tilesets[layer].paintFrame(g, tile, col * tileWidth - x, row * tileHeight - y, flips[layer][i], 0, 0);
                }
            }
        }
    }
}
