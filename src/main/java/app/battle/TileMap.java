/*
 * Loads a tile map from a file under /mp/, keeps its header, tile layers and object groups, and
 * draws them through a scrolling view. The view's geometry lives in the static viewport table,
 * which every instance shares. loadMap reads the file in a fixed order: image name, header, layer
 * records, tile index, layer grids, then the object images and groups through readMapData. When
 * header byte 0 is 1, loadMap also builds an off-screen ring buffer, which update() then refreshes
 * one tile strip at a time. Each frame, update() runs updateShake, then updateCamera turns the
 * camera mode into a clamped scroll velocity, then the scroll moves. paint and paintAll then draw
 * tile groups and object groups in tileInfo record order, clipped to the smaller of the view and
 * the map.
 */
package app.battle;

import app.battle.core.ByteUtil;
import app.battle.core.DataReader;
import app.battle.gfx.Graphics2;
import app.battle.core.Logger;
import app.battle.gfx.Sprite;

import java.io.IOException;

/**
 * Holds one loaded map at a time. A new load replaces the previous data, and a repeated name is
 * skipped.
 */
public class TileMap
{
    final byte baseFlags = 0x0;
    public static final byte ALIGN_LEFT = 0x1;
    public static final byte ALIGN_RIGHT = 0x2;
    public static final byte ALIGN_HCENTER = 0x3;
    public static final byte ALIGN_VCENTER = 0x4;
    static final byte ALIGN_TOP = 0x5;
    static final byte ALIGN_BOTTOM = 0x6;
    static final byte ALIGN_NONE = 0x7;
    static final byte ALIGN_START = 0x8;
    static final byte ALIGN_END = 0x9;
    static final byte ALIGN_FILL = 0xa;
    static final byte ALIGN_WRAP = 0xb;
    static final byte ALIGN_SHIFT = 0xc;
    static final byte DIR_NONE = 0x0;
    static final byte DIR_UP = 0x1;
    static final byte DIR_DOWN = 0x2;
    static final byte DIR_LEFT = 0x3;
    static final byte DIR_RIGHT = 0x4;
    static final byte LAYER_OBJECT = 0x10;
    static final byte LAYER_SPRITE = 0x20;
    static final byte LAYER_MASK = 0x30;
    static final byte LAYER_TILE = 0x10;
    static final byte LAYER_EVENT = 0x20;
    static final byte PHASE_IDLE = 0x0;
    static final byte PHASE_START = 0x1;
    static final byte PHASE_RUN = 0x2;
    static final byte PHASE_PAUSE = 0x3;
    static final byte PHASE_END = 0x4;
    static final byte PHASE_RESET = 0x5;
    static final byte MODE_OFF = 0x0;
    static final byte MODE_ON = 0x1;
    static final byte MODE_AUTO = 0x2;
    public static final byte KIND_SOLID = 0x3;
    static final byte KIND_WATER = 0x4;
    static final byte KIND_GRASS = 0x5;
    static final byte KIND_WALL = 0x6;
    static final byte KIND_DOOR = 0x7;
    static final byte KIND_STAIR = 0x8;
    static final byte KIND_TRAP = 0x9;
    static final byte KIND_ITEM = 0xa;
    static final byte KIND_NPC = 0xb;
    static final byte KIND_BOSS = 0xc;
    static final byte KIND_GATE = 0xd;
    public static final byte KIND_PORTAL = 0xe;
    static final byte KIND_SIGN = 0xf;
    static final byte KIND_CHEST = 0x10;
    static final byte KIND_PLANT = 0x11;
    static final byte KIND_ROCK = 0x12;
    static final byte KIND_TREE = 0x13;
    public static final byte FLAG_OFF = 0x0;
    public static final byte FLAG_ON = 0x1;
    static final byte STEP_ZERO = 0x0;
    static final byte STEP_ONE = 0x1;
    static final byte FRAME_ZERO = 0x0;
    static final byte FRAME_ONE = 0x1;
    static final byte SEQ_ZERO = 0x0;
    static final byte SEQ_ONE = 0x1;
    static final byte SEQ_TWO = 0x2;
    static final byte SPEED_ZERO = 0x0;
    static final byte SPEED_ONE = 0x1;
    static final byte SIZE_TWO = 0x2;
    static final byte SPEED_THREE = 0x3;
    static final byte SPEED_FOUR = 0x4;
    static final byte SPEED_FIVE = 0x5;
    static final byte SPEED_SIX = 0x6;
    static final byte CODE_ZERO = 0x0;
    static final byte CODE_ONE = 0x1;
    static final byte CODE_TWO = 0x2;
    public static byte TILE_SHIFT_X = 4;
    public static byte TILE_SHIFT_Y = 4;
    /**
     * The tile sheet for layer grids. A stored tile value v is drawn as frame v - 1.
     */
    Sprite mapImage;//地图图块图片
    /**
     * Images for object pieces, indexed by the first half of each objectTiles entry.
     */
    Sprite[] tileImages;//地图tile图片
    /**
     * Twelve bytes read by loadMap. Byte 0 selects the ring buffer (1) or direct drawing (0).
     * Bytes 1 and 2 multiply bytes 3 and 4 into the map pixel size. Bytes 3 and 4 are the
     * tileIndex columns and rows, and bytes 5 and 6 are the pixel step per column and row. Bytes 7
     * and 8 are the layer grid columns and rows, byte 9 is the count of four-byte tileInfo
     * records, byte 10 the number of layer groups, and byte 11 the number of object groups. Bytes
     * 3, 4, 7 and 8 are read unsigned.
     */
    public byte[] mapHeader;//地图头数据
    /**
     * Four bytes per record. Byte 0 holds the repeat flags (high nibble) and the motion mode (low
     * nibble), and bytes 1 and 2 hold signed x and y rates. Byte 3 holds the kind in its high
     * nibble (0x10 tile group, 0x20 object group) and the group index in its low nibble.
     */
    byte[] tileInfo;//地图纹理数据
    /**
     * Running offsets for object groups in motion modes 2 and 3: x at objIndex, y at objIndex plus
     * mapHeader[11].
     */
    short[] animOffsets;//动画偏移
    /**
     * Stored as [row][col], although setTile takes the column first.
     */
    public byte[][] tileIndex;//地图图块索引
    /**
     * Layer count for each group, mapHeader[10] entries.
     */
    byte[] layerCounts;//图层数量
    /**
     * Indexed [group][layer][row][col]. Each row holds 2 × mapHeader[7] bytes: the first half are
     * 1-based frame numbers (0 is empty), and the second half is the transform passed to drawFrame
     * for the same column.
     */
    byte[][][][] tileLayers;//图层数据
    /**
     * One entry per layer index, sized to the largest group. A value of 1 makes
     * paintVisibleLayerTiles skip that layer index in every group.
     */
    byte[] layerFlags;//图层标识
    /**
     * Four shorts per object group: an offset pair, then a size pair. The size is the step of
     * paintRepeated, and offset plus size feeds its cull test.
     */
    short[] objectBounds;
    /**
     * Piece count per object group. A count of 0 or less leaves that group's piece arrays null.
     */
    short[] objectCounts;
    short[][] objectX;
    short[][] objectY;
    /**
     * Per group, 2 × count bytes: first the tileImages indices, then the transforms for the same
     * pieces in the same order.
     */
    byte[][] objectTiles;
    /**
     * Index of the first tileInfo record whose kind is 0x10, or -1 when there is none. The low
     * nibble of that record picks the group that paint() draws.
     */
    byte playerLayer;
    /**
     * Name of the tile sheet last requested. loadMapImage compares against it to decide whether to
     * skip loading.
     */
    String mapName;//地图名字数据
    String loadedMapName;//读取到地图BUFFER的名字
    /**
     * When true, object groups in motion modes 1 and 3 keep their y origin at 0.
     */
    public boolean verticalLocked;//是否锁定
    /**
     * Row 0 is the x axis and row 1 the y axis; all instances share it. Slots: 0 view origin, 1
     * view size, 2 map pixel size, 3 scroll, 4 buffer position of a strip to repaint, 5 tile index
     * of that strip, 6 screen draw origin, 7 first visible tile, 8 buffer size in tiles, 9 pixel
     * step per tile, 10 buffer size in pixels, 11 buffer wrap offset, 12 strip-dirty flag, 13
     * scroll velocity, 14 view far edge. Slots 15 and 16 hold header values minus one, and [0][17]
     * and [1][18] hold the tile shifts.
     */
    public static short[][] viewport = new short[2][19];
    /**
     * Ring buffer for buffered maps. Its contents start at the wrap offset in slot 11, and
     * drawBuffer unwraps them.
     */
    Sprite bufferImage;//地图缓存数据
    Graphics2 bufferCanvas;//地图缓存数据
    /**
     * Rows: 0 lower scroll bound, 1 upper scroll bound, 2 per-update speed limit, 3 offset from
     * the scroll to the camera point, 4 dead-zone size, 5 scroll target, 6 followed layer and
     * slot. Column 0 is x and column 1 is y.
     */
    short[][] camera;//镜头数据
    /**
     * 0 idle, 1 scroll toward the target in camera[5], 2 follow the object named by camera[6].
     */
    byte cameraMode;//镜头模式
    boolean needsReload;//重新加载
    /**
     * Offsets applied by the last updateShake. drawBuffer adds them to its blit position.
     */
    byte shakeX;
    byte shakeY;
    /**
     * Remaining shake amplitude per axis. While either is nonzero, startShake ignores new
     * requests.
     */
    byte shakeRemainX;
    byte shakeRemainY;
    /**
     * Amount taken from the amplitude on each decaying step in mode 2. It is halved each step but
     * never drops below 1.
     */
    byte shakeStepX;
    byte shakeStepY;
    /**
     * Tick limit for a shake. A value of 0 means the shake ends only when the amplitude runs out,
     * or never in modes 1 and 3.
     */
    short shakeDuration;
    byte shakeMode;
    short shakeTick;
    /**
     * View rectangle saved when a shake starts. stopShake restores it.
     */
    short baseX;
    short baseY;
    short baseWidth;
    short baseHeight;
    static final byte FOCUS_NONE = 0x0;
    public static final byte FOCUS_X = 0x1;
    public static final byte FOCUS_Y = 0x2;
    public static final byte FOCUS_BOTH = 0x3;

    /**
     * The base rectangle of 0, 0, 240, 320 is what stopShake restores if no shake ever saved one.
     * needsReload starts true, so the first tile sheet loads only the frames the layers use.
     */
    public TileMap() {
        mapName = "";
        loadedMapName = "";
        verticalLocked = true;
        camera = new short[7][2];
        needsReload = true;
        baseX = 0;
        baseY = 0;
        baseWidth = 240;
        baseHeight = 320;
    }

    /**
     * Writes tileIndex[row][col]. Note that the column comes first in the arguments.
     */
    public void setTile(int col, int row, byte tileIndex) {
        this.tileIndex[row][col] = tileIndex;
    }

    /**
     * Static, so it reflects the map last loaded by any instance: mapHeader[1] minus one, stored
     * by loadMap.
     */
    public static final int getLastColumn() {
        return TileMap.viewport[0][15];
    }

    public static final int getLastRow() {
        return TileMap.viewport[1][15];
    }

    /**
     * mapHeader[5] minus one, stored by loadMap.
     */
    public static final int getMaxColumn() {
        return TileMap.viewport[0][16];
    }

    public static final int getMaxRow() {
        return TileMap.viewport[1][16];
    }

    protected void dispose() {
        this.reset();
    }

    /**
     * Must run while mapHeader is still set, because the loop bound reads mapHeader[11].
     * releaseAll therefore calls it before clearing the header. Once objectCounts is null, later
     * calls do nothing.
     */
    void releaseObjects() {
        if (this.objectCounts != null) {
            for (int i = 0; i < this.mapHeader[11]; ++i) {
                if (this.objectTiles != null) {
                    this.objectX[i] = null;
                    this.objectY[i] = null;
                    this.objectTiles[i] = null;
                }
            }
            this.objectCounts = null;
            this.objectBounds = null;
            this.objectX = null;
            this.objectY = null;
            this.objectTiles = null;
        }
    }

    /**
     * Drops all parsed map data but keeps the images, names and ring buffer; loadMap calls it
     * before reading a new file. The tileIndex loop reads mapHeader[4], so mapHeader is cleared
     * last.
     */
    protected void releaseAll() {
        this.releaseObjects();
        if (this.tileLayers != null) {
            for (int i = 0; i < this.tileLayers.length; ++i) {
                if (this.tileLayers[i] != null) {
                    for (int j = 0; j < this.tileLayers[i].length; ++j) {
                        if (this.tileLayers[i][j] != null) {
                            for (int k = 0; k < this.tileLayers[i][j].length; ++k) {
                                this.tileLayers[i][j][k] = null;
                            }
                            this.tileLayers[i][j] = null;
                        }
                    }
                    this.tileLayers[i] = null;
                }
            }
            this.tileLayers = null;
        }
        this.layerCounts = null;
        this.layerFlags = null;
        if (this.tileIndex != null) {
            for (int i = 0; i < ByteUtil.toUnsigned(this.mapHeader[4]); ++i) {
                this.tileIndex[i] = null;
            }
            this.tileIndex = null;
        }
        this.tileInfo = null;
        this.animOffsets = null;
        this.mapHeader = null;
    }

    /**
     * Full teardown. Clearing both names makes the next loadMap and loadMapImage load again, even
     * for the same name.
     */
    public void reset() {
        this.releaseMapImage();
        this.releaseTileImages();
        this.releaseObjects();
        this.releaseAll();
        this.mapName = "";
        this.loadedMapName = "";
        this.releaseBuffer();
    }

    /**
     * Sets how the next loadMapImage behaves. True loads only the frames the layers use and
     * reloads even when the name is unchanged; false loads every frame and allows the skip.
     */
    protected void setNeedsReload(boolean needs) {
        this.needsReload = needs;
    }

    /**
     * Writes the static view rectangle. Slot 14 caches origin plus size, the far edge that
     * paintRepeated tests against; for example x 0 and width 240 give 240. updateShake calls this
     * on every tick of a shake.
     */
    public void setViewport(int x, int y, int width, int height) {
        TileMap.viewport[0][0] = (short)x;//设置X轴地图显示范围
        TileMap.viewport[1][0] = (short)y;//设置Y轴地图显示范围
        TileMap.viewport[0][1] = (short)width;//设置地图显示宽度
        TileMap.viewport[1][1] = (short)height;//设置地图显示高度
        TileMap.viewport[0][14] = (short)(TileMap.viewport[0][0] + TileMap.viewport[0][1]);//右边界
        TileMap.viewport[1][14] = (short)(TileMap.viewport[1][0] + TileMap.viewport[1][1]);//下边界
        Logger.log("设置场景显示范围:" + x + "," + y + "," + width + "," + height);
    }

    void releaseMapImage() {
        if (this.mapImage != null) {
            this.mapImage.release();
            this.mapImage = null;
        }
    }

    void releaseTileImages() {
        if (this.tileImages != null) {
            for (int i = 0; i < this.tileImages.length; ++i) {
                if (this.tileImages[i] != null) {
                    this.tileImages[i].release();
                    this.tileImages[i] = null;
                }
            }
            this.tileImages = null;
        }
    }

    /**
     * Reads the object section that follows the layer grids, and must be called right after them
     * on the same reader. With mapHeader[11] <= 0 nothing is read. Otherwise the order is: one
     * image-count byte, that many image names, then for each group a piece count, four bound
     * shorts, 2 × count tile bytes, and count x,y short pairs. An image count of zero or less
     * drops the object data and reads nothing further.
     */
    void readMapData(DataReader reader) throws IOException {
        if (this.mapHeader[11] <= 0) {
            this.releaseObjects();
            this.releaseTileImages();
        }
        else {
            byte count = reader.readByte();
            if (count > 0) {
                // The existing array is reused when it is long enough. Example: 5 slots and a
                // count of 3 keep the array, reload slots 0 to 2 and release 3 and 4. With 2 slots
                // and a count of 4, everything is released and 4 slots are allocated.
                if (this.tileImages != null) {
                    if (count > this.tileImages.length) {
                        this.releaseTileImages();
                        this.tileImages = new Sprite[count];
                    }
                }
                else {
                    this.tileImages = new Sprite[count];
                }

                for (int i = 0; i < this.tileImages.length; ++i) {
                    if (i < count) {
                        if (this.tileImages[i] != null) {
                            this.tileImages[i].release();
                        }
                        String name = reader.readString();
                        // Each name gets ".dat" appended before Sprite.load.
                        this.tileImages[i] = Sprite.load(name + ".dat");
                    }
                    else if (this.tileImages[i] != null) {
                        this.tileImages[i].release();
                        this.tileImages[i] = null;
                    }
                }
                // All object arrays are rebuilt from scratch for each load; only tileImages is
                // reused.
                this.objectCounts = new short[this.mapHeader[11]];
                this.objectBounds = new short[this.mapHeader[11] * 4];
                this.objectX = new short[this.mapHeader[11]][];
                this.objectY = new short[this.mapHeader[11]][];
                this.objectTiles = new byte[this.mapHeader[11]][];

                for (int i = 0; i < this.mapHeader[11]; ++i) {
                    this.objectCounts[i] = reader.readShort();
                    this.objectBounds[i * 4] = reader.readShort();
                    this.objectBounds[i * 4 + 1] = reader.readShort();
                    this.objectBounds[i * 4 + 2] = reader.readShort();
                    this.objectBounds[i * 4 + 3] = reader.readShort();

                    // Groups with no pieces keep null arrays, but their bounds are still read so
                    // the file stays in step.
                    if (this.objectCounts[i] <= 0) {
                        continue;
                    }
                    this.objectX[i] = new short[this.objectCounts[i]];
                    this.objectY[i] = new short[this.objectCounts[i]];
                    this.objectTiles[i] = new byte[this.objectCounts[i] * 2];
                    // Fills 2 × count bytes, image indices first, then transforms; readBytes
                    // returns the array that is kept.
                    this.objectTiles[i] = reader.readBytes(this.objectTiles[i], 0, this.objectCounts[i] * 2);

                    for (int j = 0; j < this.objectCounts[i]; ++j) {
                        this.objectX[i][j] = reader.readShort();
                        this.objectY[i][j] = reader.readShort();
                    }
                }
            }
            else {
                this.releaseObjects();
                this.releaseTileImages();
            }
        }
    }

    /**
     * Loads the tile sheet named mapname. It is skipped only when the name matches mapName and
     * needsReload is false.
     */
    void loadMapImage(String mapname) throws IOException {
        boolean sameName = mapname.equals(this.mapName);
        if (!sameName || this.needsReload) {

            this.mapName = null;
            this.mapName = mapname;
            this.releaseMapImage();
            // Marks every frame that any layer of any group uses, so loadFrames can load only
            // those. A tile value v from 1 to 255 marks used[v - 1], matching frame v - 1 drawn by
            // the paint loops; 0 means empty. This depends on tileLayers being read before this
            // runs.
            if (this.needsReload) {
                // 只标记图层中实际用到的图块
                final boolean[] used = new boolean[256];
                for (int i = 0; i < this.mapHeader[10]; ++i) {
                    for (int j = 0; j < this.layerCounts[i]; ++j) {
                        for (int k = 0; k < ByteUtil.toUnsigned(this.mapHeader[8]); ++k) {
                            // Only the first half of each row is scanned, because the second half
                            // holds transforms, not frame numbers.
                            for (int p = 0; p < ByteUtil.toUnsigned(this.mapHeader[7]); ++p) {
                                final int tile = ByteUtil.toUnsigned(this.tileLayers[i][j][k][p]);
                                if (tile > 0) {
                                    used[tile - 1] = true;
                                }
                            }
                        }
                    }
                }

                this.mapImage = new Sprite();
                final StringBuffer append = new StringBuffer(String.valueOf(this.mapName));
                append.append(".dat");
                this.mapImage.loadFrames(append.toString(), used);
            }
            else {
                this.mapImage = new Sprite();
                final StringBuffer append = new StringBuffer(String.valueOf(this.mapName));
                append.append(".dat");
                this.mapImage.loadAllFrames(append.toString());
            }
        }
        else {
            Logger.log("skip load map image");
        }
    }

    /**
     * Loads /mp/<name>.dat unless the name equals the map already loaded, in which case only the
     * scroll lock is reset. Any failure closes the reader, clears loadedMapName so the next call
     * tries again, and is rethrown as an IOException.
     */
    public void loadMap(String name) throws IOException {
        final DataReader reader = new DataReader();
        try {

        // Clearing the remaining amplitudes lets startShake accept a new shake after the load.
        this.shakeRemainX = 0;
        this.shakeRemainY = 0;

        if (!this.loadedMapName.equals(name)) {

            // Old data goes first, and the name is recorded before reading. If a read then fails,
            // the outer catch clears the name again.
            this.releaseAll();
            this.loadedMapName = name;
            StringBuffer append = new StringBuffer("/mp/");
            append.append(name);
            append.append(".dat");
            reader.open(append.toString());
            // The file order matters: image name, 12 header bytes, tileInfo, tileIndex rows, layer
            // counts, layer rows, then the object section read by readMapData.
            final String imageName = reader.readString();

            try {
                this.mapHeader = new byte[12];
                this.mapHeader = reader.readBytes(this.mapHeader, 0, 12);
                // Header bytes 5 and 6 become slot 9, the pixel step that the paint loops and
                // pixelToColumn/pixelToRow use. Slot 2 is mapHeader[1] times unsigned
                // mapHeader[3]; for example 16 × 40 gives 640.
                TileMap.viewport[0][9] = this.mapHeader[5];
                TileMap.viewport[1][9] = this.mapHeader[6];
                TileMap.viewport[0][16] = (short)(this.mapHeader[5] - 1);
                TileMap.viewport[1][16] = (short)(this.mapHeader[6] - 1);
                // Both tile shifts are fixed at 4, so the tile-unit camera methods multiply by 16.
                TileMap.viewport[0][17] = 4;
                TileMap.viewport[1][18] = 4;
                TileMap.viewport[0][15] = (short)(this.mapHeader[1] - 1);
                TileMap.viewport[1][15] = (short)(this.mapHeader[2] - 1);
                TileMap.viewport[0][2] = (short)(this.mapHeader[1] * ByteUtil.toUnsigned(this.mapHeader[3]));
                TileMap.viewport[1][2] = (short)(this.mapHeader[2] * ByteUtil.toUnsigned(this.mapHeader[4]));

                // Two shorts per tileInfo record, but paintObjectTiles indexes it by object group:
                // x at objIndex, y at objIndex + mapHeader[11].
                this.animOffsets = new short[this.mapHeader[9] * 2];


                final int length = this.mapHeader[9] * 4;
                this.tileInfo = new byte[length];
                this.tileInfo = reader.readBytes(this.tileInfo, 0, length);

                // Shaped [mapHeader[4]][mapHeader[3]] and read one row at a time.
                this.tileIndex = new byte[ByteUtil.toUnsigned(this.mapHeader[4])][ByteUtil.toUnsigned(this.mapHeader[3])];
                for (int i = 0; i < ByteUtil.toUnsigned(this.mapHeader[4]); ++i) {
                    this.tileIndex[i] = reader.readBytes(this.tileIndex[i], 0, ByteUtil.toUnsigned(this.mapHeader[3]));
                }
                if (this.mapHeader[10] > 0) {
                    //读取每组的图层数
                    this.layerCounts = new byte[this.mapHeader[10]];
                    this.layerCounts = reader.readBytes(this.layerCounts, 0, this.mapHeader[10]);
                    // layerFlags is sized to the largest layer count, so one flag array covers
                    // every group.
                    int mostLayers = 0;
                    for (int group = 0; group < this.mapHeader[10]; ++group) {
                        mostLayers = Math.max(mostLayers, this.layerCounts[group]);
                    }
                    this.layerFlags = new byte[mostLayers];
                    if (this.mapHeader[10] > 0) {
                        this.tileLayers = new byte[this.mapHeader[10]][][][];
                        // Each stored row is twice the column count: frame numbers, then one
                        // transform per column.
                        final int rowBytes = ByteUtil.toUnsigned(this.mapHeader[7]) << 1;
                        for (int group = 0; group < this.mapHeader[10]; ++group) {
                            //使用指定的组件类型和尺寸创建一个新数组。
                            this.tileLayers[group] = new byte[this.layerCounts[group]][ByteUtil.toUnsigned(this.mapHeader[8])][rowBytes];
                            for (int layer = 0; layer < this.layerCounts[group]; ++layer) {
                                for (int row = 0; row < ByteUtil.toUnsigned(this.mapHeader[8]); ++row) {
                                    this.tileLayers[group][layer][row] = reader.readBytes(this.tileLayers[group][layer][row], 0, rowBytes);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception exception) {
                // Logged with a stack trace and rethrown; the outer handler then closes the reader
                // and clears the name.
                Logger.log("loadmapdata error");
                exception.printStackTrace();
                throw exception;
            }


            try {
                // An empty image name leaves no tile sheet, and mapName keeps its old value.
                if (imageName.equals("")) {
                    this.releaseMapImage();
                }
                else {
                    this.loadMapImage(imageName);
                }
            }
            catch (Exception exception) {
                Logger.log("se_loadMapTileImage error");
                throw exception;
            }

            try {
                // Reads from the same reader right after the layer grids; loadMapImage in between
                // reads nothing from this reader.
                this.readMapData(reader);
            }
            catch (Exception exception) {
                Logger.log("se_loadImgLayerData error");
                throw exception;
            }

            reader.close();

            // 初始化地图的玩家层的数据
            this.playerLayer = -1;
            // Picks the first record whose high nibble is 0x10 as the player record. paint() and
            // getPlayerLayerCount depend on it, and both treat -1 as none found.
            for (int i = 0; i < this.mapHeader[9]; ++i) {
                if ((this.tileInfo[(i << 2) + 3] & 0xF0) == 0x10) {//判断tile图层
                    this.playerLayer = (byte)i;
                    break;
                }
            }


            // Header byte 0 of 1 builds and fills the ring buffer; any other value releases it.
            if (this.mapHeader[0] == 1) {
                this.initBuffer();
            }
            else {
                this.releaseBuffer();
            }
        }
        else {
            Logger.log("skip load map");
        }
            // Runs on both the load path and the skip path, so every loadMap resets the scroll
            // bounds to the whole map.
            unlockMap();
        }catch (Exception e){
            e.printStackTrace();
            reader.close();
            this.loadedMapName = "";
            throw new IOException(e.toString());
        }
    }

    /**
     * Jumps the scroll to (x, y). Buffered maps repaint the whole buffer, since the wrap offsets
     * restart at 0; direct maps only recompute the first tile and the draw origin.
     */
    void setScrollTarget(int x, int y) {
        TileMap.viewport[0][3] = (short)x;
        TileMap.viewport[1][3] = (short)y;
        if (this.mapHeader[0] == 1) {
            this.paintBuffer();
        }
        else {
            this.updateBothAxes();
        }
    }

    /**
     * For one axis (0 is x, 1 is y), derives the first visible tile (slot 7) and the screen draw
     * origin (slot 6) from the scroll (slot 3).
     */
    void updateAxis(byte axis) {
        // When the map is no larger than the view, scroll and velocity are forced to 0, and slot 6
        // holds half the leftover space. Example: view 240 and map 160 give 40.
        if (TileMap.viewport[axis][2] <= TileMap.viewport[axis][1]) {
            TileMap.viewport[axis][13] = 0;
            TileMap.viewport[axis][3] = 0;
            TileMap.viewport[axis][7] = 0;
            TileMap.viewport[axis][6] = (short)((TileMap.viewport[axis][1] - TileMap.viewport[axis][2]) / 2);
        }
        else if (TileMap.viewport[axis][3] < 0) {
            TileMap.viewport[axis][6] = (short)(TileMap.viewport[axis][0] - TileMap.viewport[axis][3]);
            TileMap.viewport[axis][7] = 0;
        }
        else {
            // The first tile comes from shiftDivide of the scroll by the tile step, and the origin
            // moves back by tileModulo of the same values, so the partial tile starts before the
            // view origin.
            TileMap.viewport[axis][7] = (short)MathUtils.shiftDivide(TileMap.viewport[axis][3], TileMap.viewport[axis][9]);
            TileMap.viewport[axis][6] = (short)(TileMap.viewport[axis][0] - MathUtils.tileModulo(TileMap.viewport[axis][3], TileMap.viewport[axis][9]));
        }
    }

    void updateBothAxes() {
        this.updateAxis((byte)0);
        this.updateAxis((byte)1);
    }

    /**
     * A flag of 1 hides that layer index in every group drawn by paintVisibleLayerTiles;
     * paintLayerTiles ignores the flags.
     */
    public void setLayerFlag(int layer, byte flag) {
        this.layerFlags[layer] = flag;
    }

    /**
     * Draws one layer of one group. Rows and columns start at startRow/startCol, clamped to the
     * layer grid, and each non-empty tile is drawn as frame v - 1 with the transform byte from the
     * second half of its row. x and y advance by the tile step. Past the clip's far edge the loop
     * stops, or, with wrap, restarts at 0 to fill the ring buffer.
     */
    void paintLayerTiles(Graphics2 g, int tileLayerIndex, int layerIndex, int startX, int startY, int startCol, int startRow, int cols, int rows, int clipX, int clipY, int clipW, int clipH, boolean wrap) {
        int endRow = startRow + rows;
        if (endRow >= ByteUtil.toUnsigned(this.mapHeader[8])) {
            endRow = ByteUtil.toUnsigned(this.mapHeader[8]);
        }
        int endCol = startCol + cols;
        if (endCol >= ByteUtil.toUnsigned(this.mapHeader[7])) {
            endCol = ByteUtil.toUnsigned(this.mapHeader[7]);
        }
        // Negative start indices are clamped to 0 without moving startX/startY, so the first drawn
        // tile stays at the given position.
        int firstRow = (startRow < 0) ? 0 : startRow;
        int firstCol = (startCol < 0) ? 0 : startCol;
        int clipRight = clipX + clipW;
        int clipBottom = clipY + clipH;
        int tile = 0;
        int y = startY;
        for (int row = firstRow; row < endRow; ++row) {
            int x = startX;
            for (int col = firstCol; col < endCol; ++col) {
                // A failure on one tile is logged with the indices and the frame count, and the
                // loop moves on to the next column.
                try {
                    tile = ByteUtil.toUnsigned(this.tileLayers[tileLayerIndex][layerIndex][row][col]);
                    if (tile > 0) {
                        g.drawFrame(this.mapImage, tile - 1, x, y, 0, this.tileLayers[tileLayerIndex][layerIndex][row][col + ByteUtil.toUnsigned(this.mapHeader[7])]);
                    }
                    x += TileMap.viewport[0][9];
                    if (x >= clipRight) {
                        if (!wrap) {
                            break;
                        }
                        x = 0;
                    }
                }
                catch (Exception ex) {
                    Logger.log(new StringBuffer(String.valueOf(this.tileLayers[tileLayerIndex][layerIndex][row].length)).append("/").append(col + ByteUtil.toUnsigned(this.mapHeader[7])).toString());
                    Logger.log(new StringBuffer("errpr loop paint:aTileLayerIndex:").append(tileLayerIndex).append(",layer:").append(layerIndex).append(",row:").append(row).append(",col:").append(col).toString());
                    Logger.log(new StringBuffer("loopimage:").append(tile - 1).append("/").append(this.mapImage.getFrameCount()).toString());
                }
            }
            // Rows follow the same rule as columns: stop at the clip bottom unless wrap is set, in
            // which case y restarts at 0.
            if ((y += TileMap.viewport[1][9]) < clipBottom) {
                continue;
            }
            if (wrap) {
                y = 0;
                continue;
            }
            break;
        }
    }

    /**
     * Number of layers in the group picked by the player record's low nibble; 0 when loadMap found
     * no tile record.
     */
    public int getPlayerLayerCount() {
        if (this.playerLayer == -1) {
            return 0;
        }
        final int layer = this.tileInfo[(this.playerLayer << 2) + 3] & 0xF;
        return this.layerCounts[layer];
    }

    /**
     * Draws tiles the same way as paintLayerTiles, but over every layer of the group in index
     * order, skipping layers whose flag is 1.
     */
    void paintVisibleLayerTiles(Graphics2 g, int tileLayerIndex, int startX, int startY, int startCol, int startRow, int cols, int rows, int clipX, int clipY, int clipW, int clipH, boolean wrap) {
        int endRow = startRow + rows;
        if (endRow >= ByteUtil.toUnsigned(this.mapHeader[8])) {
            endRow = ByteUtil.toUnsigned(this.mapHeader[8]);
        }
        int endCol = startCol + cols;
        if (endCol >= ByteUtil.toUnsigned(this.mapHeader[7])) {
            endCol = ByteUtil.toUnsigned(this.mapHeader[7]);
        }
        int firstCol = (startCol < 0) ? 0 : startCol;
        int firstRow = (startRow < 0) ? 0 : startRow;
        int clipRight = clipX + clipW;
        int clipBottom = clipY + clipH;
        int tile = 0;
        for (int layerIndex = 0; layerIndex < this.layerCounts[tileLayerIndex]; ++layerIndex) {
            if (this.layerFlags[layerIndex] != 1) {
                // y restarts for each layer, so every layer covers the same rows.
                int y = startY;
                for (int row = firstRow; row < endRow; ++row) {
                    int x = startX;
                    for (int col = firstCol; col < endCol; ++col) {
                        try {
                            tile = ByteUtil.toUnsigned(this.tileLayers[tileLayerIndex][layerIndex][row][col]);
                            if (tile > 0) {
                                g.drawFrame(this.mapImage, tile - 1, x, y, 0, this.tileLayers[tileLayerIndex][layerIndex][row][col + ByteUtil.toUnsigned(this.mapHeader[7])]);
                            }
                            x += TileMap.viewport[0][9];
                            if (x >= clipRight) {
                                if (!wrap) {
                                    break;
                                }
                                x = 0;
                            }
                        }
                        catch (Exception ex) {
                            Logger.log(new StringBuffer(String.valueOf(this.tileLayers[tileLayerIndex][layerIndex][row].length)).append("/").append(col + ByteUtil.toUnsigned(this.mapHeader[7])).toString());
                            Logger.log(new StringBuffer("errpr loop paint:aTileLayerIndex:").append(tileLayerIndex).append(",layer:").append(layerIndex).append(",row:").append(row).append(",col:").append(col).toString());
                            Logger.log(new StringBuffer("loopimage:").append(tile - 1).append("/").append(this.mapImage.getFrameCount()).toString());
                        }
                    }
                    if ((y += TileMap.viewport[1][9]) >= clipBottom) {
                        if (wrap) {
                            y = 0;
                        }
                        else {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the ring buffer only when none exists; a buffer from an earlier map is reused as it
     * is. Its width in tiles is ceilDivide(view width + tile step, tile step). For example, view
     * 240 and step 16 give 16 tiles, or 256 pixels: one tile more than the view holds.
     */
    void initBuffer() {
        if (this.bufferImage == null) {
            TileMap.viewport[0][8] = (short)MathUtils.ceilDivide(TileMap.viewport[0][1] + TileMap.viewport[0][9], TileMap.viewport[0][9], true);
            TileMap.viewport[0][10] = (short)(TileMap.viewport[0][8] * TileMap.viewport[0][9]);
            // The height uses mapHeader[6], the same value loadMap stored in viewport[1][9].
            TileMap.viewport[1][8] = (short)MathUtils.ceilDivide(TileMap.viewport[1][1] + this.mapHeader[6], this.mapHeader[6], true);
            TileMap.viewport[1][10] = (short)(TileMap.viewport[1][8] * TileMap.viewport[1][9]);
            this.bufferImage = Sprite.createImage(TileMap.viewport[0][10], TileMap.viewport[1][10]);
            this.bufferCanvas = Graphics2.forImage(this.bufferImage);
        }
        // The scroll restarts at the top-left before the full repaint.
        TileMap.viewport[0][3] = 0;
        TileMap.viewport[1][3] = 0;
        this.paintBuffer();
    }

    void releaseBuffer() {
        if (this.bufferImage != null) {
            this.bufferImage.release();
            this.bufferImage = null;
            this.bufferCanvas = null;
        }
    }

    /**
     * Full refill. It clears the buffer to black, resets the wrap offsets to 0, and paints every
     * unhidden layer of group 0 from the first visible tile across the whole buffer. Buffered maps
     * only ever draw group 0.
     */
    void paintBuffer() {
        this.updateBothAxes();
        this.bufferCanvas.clearScreen(0, 0, 0);
        TileMap.viewport[0][11] = 0;
        TileMap.viewport[1][11] = 0;
        this.paintVisibleLayerTiles(this.bufferCanvas, 0, 0, 0, TileMap.viewport[0][7], TileMap.viewport[1][7], TileMap.viewport[0][8], TileMap.viewport[1][8], 0, 0, TileMap.viewport[0][10], TileMap.viewport[1][10], false);
    }

    /**
     * Buffered counterpart of updateAxis. It advances the scroll by the velocity and clamps it.
     * When the first visible tile changes, it moves the wrap offset by one tile and records the
     * strip update() must repaint: buffer position in slot 4, tile index in slot 5, flag in slot
     * 12.
     */
    void updateAxisStep(byte axis) {
        int offset = 0;
        if (TileMap.viewport[axis][2] <= TileMap.viewport[axis][1]) {
            TileMap.viewport[axis][13] = 0;
            TileMap.viewport[axis][3] = 0;
            TileMap.viewport[axis][6] = (short)((TileMap.viewport[axis][1] - TileMap.viewport[axis][2]) / 2);
            TileMap.viewport[axis][11] = 0;
        }
        if (TileMap.viewport[axis][13] != 0) {
            TileMap.viewport[axis][3] += TileMap.viewport[axis][13];
            short startTile;
            // Past the far limit, the scroll becomes map size minus view size plus one. Example:
            // map 640 and view 240 give 401.
            if (TileMap.viewport[axis][3] >= TileMap.viewport[axis][2] - TileMap.viewport[axis][1]) {
                TileMap.viewport[axis][3] = TileMap.viewport[axis][2];
                TileMap.viewport[axis][3] -= TileMap.viewport[axis][1] - 1;
                startTile = (short)(offset + MathUtils.shiftDivide(TileMap.viewport[axis][3], TileMap.viewport[axis][9]));
                TileMap.viewport[axis][6] = TileMap.viewport[axis][0];
                TileMap.viewport[axis][6] -= MathUtils.tileModulo(TileMap.viewport[axis][3], TileMap.viewport[axis][9]);
            }
            else {
                // A negative scroll snaps to 0 and returns early, leaving slots 7 and 12
                // unchanged.
                if (TileMap.viewport[axis][3] < 0) {
                    TileMap.viewport[axis][3] = 0;
                    TileMap.viewport[axis][6] = TileMap.viewport[axis][0];
                    return;
                }
                startTile = (short)(offset + MathUtils.shiftDivide(TileMap.viewport[axis][3], TileMap.viewport[axis][9]));
                TileMap.viewport[axis][6] = TileMap.viewport[axis][0];
                TileMap.viewport[axis][6] -= MathUtils.tileModulo(TileMap.viewport[axis][3], TileMap.viewport[axis][9]);
            }
            if (startTile != TileMap.viewport[axis][7]) {
                TileMap.viewport[axis][7] = startTile;
                // Moving forward, the wrap offset advances one tile and wraps to 0 at the buffer
                // end. The new strip is the last visible tile (first + count - 1), drawn one tile
                // behind the new offset. Example with step 16 and a 256-pixel buffer: offset 240
                // wraps to 0 with the strip at 240, and offset 32 becomes 48 with the strip at 32.
                if (TileMap.viewport[axis][13] > 0) {
                    if (TileMap.viewport[axis][11] + TileMap.viewport[axis][9] >= TileMap.viewport[axis][10]) {
                        TileMap.viewport[axis][11] = 0;
                        TileMap.viewport[axis][4] = TileMap.viewport[axis][10];
                        TileMap.viewport[axis][4] -= TileMap.viewport[axis][9];
                    }
                    else {
                        TileMap.viewport[axis][11] += TileMap.viewport[axis][9];
                        TileMap.viewport[axis][4] = TileMap.viewport[axis][11];
                        TileMap.viewport[axis][4] -= TileMap.viewport[axis][9];
                    }
                    TileMap.viewport[axis][5] = TileMap.viewport[axis][7];
                    TileMap.viewport[axis][5] += TileMap.viewport[axis][8] - 1;
                }
                else {
                    // Moving back, the offset steps back one tile, wrapping from 0 to the buffer
                    // size minus one tile. The strip for the new first tile is drawn at the new
                    // offset.
                    if (TileMap.viewport[axis][11] == 0) {
                        TileMap.viewport[axis][11] = TileMap.viewport[axis][10];
                        TileMap.viewport[axis][11] -= TileMap.viewport[axis][9];
                    }
                    else {
                        TileMap.viewport[axis][11] -= TileMap.viewport[axis][9];
                    }
                    TileMap.viewport[axis][4] = TileMap.viewport[axis][11];
                    TileMap.viewport[axis][5] = TileMap.viewport[axis][7];
                }
                // Tells update() to repaint one strip on this axis.
                TileMap.viewport[axis][12] = 1;
            }
            else {
                TileMap.viewport[axis][12] = 0;
            }
        }
    }

    public final byte getShakeX() {
        return this.shakeX;
    }

    public final byte getShakeY() {
        return this.shakeY;
    }

    /**
     * Ignored while a shake is running. It saves the current view rectangle for stopShake and
     * makes the amplitudes positive. The step starts at a quarter of the amplitude, but never
     * below 1: amplitude 10 gives step 2, and amplitude 3 gives 0, which is raised to 1. Mode 0
     * stops at once.
     */
    public void startShake(byte shakeMode, byte shakeRemainX, byte shakeRemainY, short shakeDuration) {
        if (this.shakeRemainX == 0 && this.shakeRemainY == 0) {
            this.shakeMode = shakeMode;
            this.baseX = TileMap.viewport[0][0];
            this.baseY = TileMap.viewport[1][0];
            this.baseWidth = TileMap.viewport[0][1];
            this.baseHeight = TileMap.viewport[1][1];
            if (this.shakeMode == 0) {
                this.stopShake();
            }
            else {
                this.shakeDuration = shakeDuration;
                this.shakeTick = 0;
                this.shakeX = 0;
                this.shakeY = 0;
                this.shakeRemainX = (byte)Math.abs(shakeRemainX);
                this.shakeRemainY = (byte)Math.abs(shakeRemainY);
                this.shakeStepX = (byte)(this.shakeRemainX >> 2);
                this.shakeStepX = ((this.shakeStepX == 0) ? 1 : this.shakeStepX);
                this.shakeStepY = (byte)(this.shakeRemainY >> 2);
                this.shakeStepY = ((this.shakeStepY == 0) ? 1 : this.shakeStepY);
            }
        }
    }

    /**
     * Clears all shake state and restores the saved view rectangle, or the constructor's 0, 0,
     * 240, 320 if none was ever saved.
     */
    public void stopShake() {
        this.shakeRemainX = 0;
        this.shakeRemainY = 0;
        this.shakeX = 0;
        this.shakeY = 0;
        this.shakeMode = 0;
        this.setViewport(this.baseX, this.baseY, this.baseWidth, this.baseHeight);
    }

    /**
     * Runs once per update. It stops when the tick count passes a positive duration.
     */
    void updateShake() {
        int shakeOffsetX = 0;
        int shakeOffsetY = 0;
        if (this.shakeMode == 0) {
            return;
        }
        if (this.shakeTick > this.shakeDuration && this.shakeDuration > 0) {
            this.stopShake();
            return;
        }
        ++this.shakeTick;
        if (this.shakeRemainX > 0 || this.shakeRemainY > 0) {
            // Mode 2 decays. Odd ticks draw at rest. Even ticks cut the amplitude by the step,
            // halve the step (minimum 1) and offset by minus the new amplitude. Example: amplitude
            // 10 with step 2 gives -8 on tick 2, then -7 on tick 4, and so on until both axes
            // reach 0 and the shake stops.
            if (this.shakeMode == 2) {
                if ((this.shakeTick & 0x1) == 0x1) {
                    shakeOffsetX = 0;
                    shakeOffsetY = 0;
                }
                else {
                    if (this.shakeRemainX > 0) {
                        this.shakeRemainX -= this.shakeStepX;
                        this.shakeStepX >>= 1;
                        this.shakeStepX = ((this.shakeStepX == 0) ? 1 : this.shakeStepX);
                    }
                    else {
                        this.shakeRemainX = 0;
                    }
                    if (this.shakeRemainY > 0) {
                        this.shakeRemainY -= this.shakeStepY;
                        this.shakeStepY >>= 1;
                        this.shakeStepY = ((this.shakeStepY == 0) ? 1 : this.shakeStepY);
                    }
                    else {
                        this.shakeRemainY = 0;
                    }
                    shakeOffsetX = -this.shakeRemainX;
                    shakeOffsetY = -this.shakeRemainY;
                }
                if (this.shakeRemainX <= 0 && this.shakeRemainY <= 0) {
                    this.stopShake();
                }
            }
            else if (this.shakeMode == 1) {
                // Mode 1 picks fresh offsets each tick with randomRange between minus the
                // amplitude and 0; the amplitude never shrinks.
                shakeOffsetX = MathUtils.randomRange(-this.shakeRemainX, 0);
                shakeOffsetY = MathUtils.randomRange(-this.shakeRemainY, 0);
            }
            else if (this.shakeMode == 3) {
                // Mode 3 uses bit 0 of the tick for x and bit 1 for y, giving a fixed four-tick
                // cycle at full amplitude.
                if ((this.shakeTick & 0x1) == 0x1) {
                    shakeOffsetX = -this.shakeRemainX;
                }
                if ((this.shakeTick & 0x2) == 0x2) {
                    shakeOffsetY = -this.shakeRemainY;
                }
            }
            // Offsets are never positive, so the origin moves back and the size grows by the same
            // amount, keeping the far edge fixed. Example: base x 0, width 240 and offset -8 give
            // x -8 and width 248, with the edge still at 240.
            int baseWidth = this.baseWidth;
            int baseHeight = this.baseHeight;
            if (shakeOffsetX < 0) {
                baseWidth -= shakeOffsetX;
            }
            if (shakeOffsetY < 0) {
                baseHeight -= shakeOffsetY;
            }
            this.setViewport(shakeOffsetX + this.baseX, shakeOffsetY + this.baseY, baseWidth, baseHeight);
        }
        // Stored as bytes; drawBuffer adds them to its blit position.
        this.shakeX = (byte)shakeOffsetX;
        this.shakeY = (byte)shakeOffsetY;
    }
    
    /**
     * Per-frame step, in a fixed order: shake, then the camera sets the velocity in slot 13, then
     * the scroll moves. Direct maps apply the velocity and recompute both axes. Buffered maps step
     * each axis, then repaint at most one dirty column strip and one dirty row strip in the ring
     * buffer.
     */
    public void update() {
        updateShake();
        if (this.mapHeader != null) {
            updateCamera();
            if (this.mapHeader[0] == 0) {
                TileMap.viewport[0][3] += TileMap.viewport[0][13];
                TileMap.viewport[1][3] += TileMap.viewport[1][13];
                this.updateBothAxes();
            }
            else {
                this.updateAxisStep((byte)0);
                this.updateAxisStep((byte)1);
                if (TileMap.viewport[0][12] == 1) {
                    // The column strip is one tile wide, drawn at buffer x slot 4 from tile column
                    // slot 5. It covers the rows from the first visible row, starting at the
                    // current y wrap offset, and wrap lets it continue from the buffer top.
                    this.paintVisibleLayerTiles(this.bufferCanvas, 0, TileMap.viewport[0][4], TileMap.viewport[1][11], TileMap.viewport[0][5], TileMap.viewport[1][7], 1, TileMap.viewport[1][8], 0, 0, TileMap.viewport[0][10], TileMap.viewport[1][10], true);
                    TileMap.viewport[0][12] = 0;
                }
                if (TileMap.viewport[1][12] == 1) {
                    // The row strip is one tile high, drawn at buffer y slot 4 from tile row slot
                    // 5, across every buffer column from the x wrap offset.
                    this.paintVisibleLayerTiles(this.bufferCanvas, 0, TileMap.viewport[0][11], TileMap.viewport[1][4], TileMap.viewport[0][7], TileMap.viewport[1][5], TileMap.viewport[0][8], 1, 0, 0, TileMap.viewport[0][10], TileMap.viewport[1][10], true);
                    TileMap.viewport[1][12] = 0;
                }
            }
        }
    }

    /**
     * Draws only the layer canvasIndex of the player group. The clip starts at the later of the
     * view origin and the draw origin, and its size is the smaller of the view size and the map
     * size on each axis.
     */
    public void paint(Graphics2 graphics2, int canvasIndex) {
        int clipX = (TileMap.viewport[0][0] > TileMap.viewport[0][6]) ? TileMap.viewport[0][0] : TileMap.viewport[0][6];
        int clipWidth = (TileMap.viewport[0][1] > TileMap.viewport[0][2]) ? TileMap.viewport[0][2] : TileMap.viewport[0][1];
        graphics2.setClip(clipX, (TileMap.viewport[1][0] > TileMap.viewport[1][6]) ? TileMap.viewport[1][0] : TileMap.viewport[1][6], clipWidth, (TileMap.viewport[1][1] > TileMap.viewport[1][2]) ? TileMap.viewport[1][2] : TileMap.viewport[1][1]);
        if (this.mapHeader != null && this.playerLayer >= 0) {

            this.paintLayerTiles(graphics2, this.tileInfo[(this.playerLayer << 2) + 3] & 0xF, canvasIndex, TileMap.viewport[0][6], TileMap.viewport[1][6], TileMap.viewport[0][7], TileMap.viewport[1][7], ByteUtil.toUnsigned(this.mapHeader[7]), ByteUtil.toUnsigned(this.mapHeader[8]), TileMap.viewport[0][0], TileMap.viewport[1][0], TileMap.viewport[0][1], TileMap.viewport[1][1], false);
        }
        graphics2.restoreClip();
    }

    /**
     * Paints every tileInfo record in file order, inside the same clip as paint(). Tile records
     * draw directly when header byte 0 is 0 and from the ring buffer otherwise. Object records
     * draw only when object data was loaded, with their origin at minus the scroll.
     */
    public void paintAll(Graphics2 graphics2) {
        final int clipX = (TileMap.viewport[0][0] > TileMap.viewport[0][6]) ? TileMap.viewport[0][0] : TileMap.viewport[0][6];
        final int clipWidth = (TileMap.viewport[0][1] > TileMap.viewport[0][2]) ? TileMap.viewport[0][2] : TileMap.viewport[0][1];
        graphics2.setClip(clipX, (TileMap.viewport[1][0] > TileMap.viewport[1][6]) ? TileMap.viewport[1][0] : TileMap.viewport[1][6], clipWidth, (TileMap.viewport[1][1] > TileMap.viewport[1][2]) ? TileMap.viewport[1][2] : TileMap.viewport[1][1]);
        if (this.mapHeader != null) {
            for (int i = 0; i < this.mapHeader[9]; ++i) {
                final int layerType = this.tileInfo[(i << 2) + 3] & 0xF0;
                final int layerIndex = this.tileInfo[(i << 2) + 3] & 0xF;
                // The high nibble of byte 0 holds the repeat flags and the low nibble the motion
                // mode; bytes 1 and 2 are the rates passed on.
                final int repeatFlags = this.tileInfo[(i << 2) + 0] & 0xF0;
                final int motion = this.tileInfo[(i << 2) + 0] & 0xF;
                if (layerType == 16) {
                    if (this.mapHeader[0] == 0) {
                        this.paintVisibleLayerTiles(graphics2, layerIndex, TileMap.viewport[0][6], TileMap.viewport[1][6], TileMap.viewport[0][7], TileMap.viewport[1][7], ByteUtil.toUnsigned(this.mapHeader[7]), ByteUtil.toUnsigned(this.mapHeader[8]), TileMap.viewport[0][0], TileMap.viewport[1][0], TileMap.viewport[0][1], TileMap.viewport[1][1], false);
                    }
                    else {
                        this.drawBuffer(graphics2);
                    }
                }
                else if (layerType == 32 && this.objectCounts != null) {
                    this.paintObjectTiles(graphics2, layerIndex, -TileMap.viewport[0][3], -TileMap.viewport[1][3], repeatFlags, motion, this.tileInfo[(i << 2) + 1], this.tileInfo[(i << 2) + 2]);
                }
            }
        }
        graphics2.restoreClip();
    }

    /**
     * Works out the group's origin from its motion mode, then paints the group once or tiled along
     * one axis. array[0] holds the origin, array[1] the bound offset and array[2] the bound size
     * from objectBounds.
     */
    void paintObjectTiles(Graphics2 g, int objIndex, int originX, int originY, int repeatFlags, int motion, int rateX, int rateY) {
        final int[][] array = new int[3][2];
        array[0][0] = originX;
        array[0][1] = originY;
        array[1][0] = this.objectBounds[objIndex << 2];
        array[1][1] = this.objectBounds[(objIndex << 2) + 1];
        array[2][0] = this.objectBounds[(objIndex << 2) + 2];
        array[2][1] = this.objectBounds[(objIndex << 2) + 3];
        // Motion 0 is fixed at (0, 0) whatever the scroll. Motion 1 moves with the scroll, with y
        // held at 0 when verticalLocked is set.
        if (motion == 0) {
            array[0][0] = 0;
            array[0][1] = 0;
        }
        else if (motion == 1) {
            array[0][0] = originX;
            array[0][1] = originY;
            if (this.verticalLocked) {
                array[0][1] = 0;
            }
        }
        else if (motion == 2) {
            // Motion 2 drifts by the rates on every call, so its speed depends on how often
            // paintAll runs.
            this.animOffsets[objIndex] += rateX;
            this.animOffsets[objIndex + this.mapHeader[11]] += rateY;
            array[0][0] = this.animOffsets[objIndex];
            array[0][1] = this.animOffsets[objIndex + this.mapHeader[11]];
        }
        else if (motion == 3) {
            // Motion 3 is parallax from the scroll velocity. A positive rate shifts the velocity
            // right (plus 1 when it is positive), a negative rate shifts it left, and a rate of 0
            // pins the offset to the origin. Examples: velocity 5 with rate 1 moves the offset by
            // -3, velocity -5 with rate 1 by +3, and velocity 5 with rate -1 by -10.
            int offsetX = 0;
            if (rateX > 0) {
                offsetX = TileMap.viewport[0][13] >> rateX;
                if (TileMap.viewport[0][13] > 0) {
                    offsetX += 1;
                }
            }
            else if (rateX < 0) {
                offsetX = TileMap.viewport[0][13] << -rateX;
            }
            else if (rateX == 0) {
                this.animOffsets[objIndex] = (short)originX;
            }
            int offsetY = 0;
            // With verticalLocked set, the y offset stays at 0; otherwise y follows the same rule
            // using rateY.
            if (this.verticalLocked) {
                this.animOffsets[objIndex + this.mapHeader[11]] = 0;
                offsetY = 0;
            }
            else if (rateY > 0) {
                offsetY = TileMap.viewport[1][13] >> rateY;
                if (TileMap.viewport[1][13] > 0) {
                    offsetY += 1;
                }
            }
            else if (rateY < 0) {
                offsetY = TileMap.viewport[1][13] << -rateY;
            }
            else {
                this.animOffsets[objIndex + this.mapHeader[11]] = (short)originY;
            }
            this.animOffsets[objIndex] -= offsetX;
            this.animOffsets[objIndex + this.mapHeader[11]] -= offsetY;
            array[0][0] = this.animOffsets[objIndex];
            array[0][1] = this.animOffsets[objIndex + this.mapHeader[11]];
        }
        else if (motion == 4) {
            // Motion 4 maps the scroll range onto the object's width, while y keeps minus the
            // scroll. Example: object 480 wide, view 240, map 720, scroll 240 give -(480 - 240) ×
            // 240 / (720 - 240) = -120.
            array[0][0] = -(array[2][0] - TileMap.viewport[0][1]) * TileMap.viewport[0][3] / (TileMap.viewport[0][2] - TileMap.viewport[0][1]);
        }
        // With both repeat bits set (0x30), the group is skipped. 0x10 tiles it along x, 0x20
        // along y, and neither bit draws a single copy.
        if ((repeatFlags & 0x30) != 0x30) {
            if ((repeatFlags & 0x10) == 0x10) {
                this.paintRepeated(g, objIndex, array, (byte)0, (byte)1);
            }
            else if ((repeatFlags & 0x20) == 0x20) {
                this.paintRepeated(g, objIndex, array, (byte)1, (byte)0);
            }
            else {
                this.paintObjectFrames(g, objIndex, array[0][0], array[0][1], (byte)0);
            }
        }
    }

    /**
     * Tiles a group along axis, stepping by its bound size. It returns at once when the group's
     * span on the other axis lies before the view origin or starts at or past the view's far edge.
     */
    void paintRepeated(Graphics2 g, int objIndex, int[][] array, byte axis, byte crossAxis) {
    final int[] position = new int[2];
    position[0] = array[0][0];
    position[1] = array[0][1];
    if (array[0][crossAxis] + array[1][crossAxis] + array[2][crossAxis] <= TileMap.viewport[crossAxis][0] || array[0][crossAxis] >= TileMap.viewport[crossAxis][14]) {
        return;
    }
    // The first copy starts at or before 0, because Java's % keeps the sign: origin -50 with size
    // 100 stays -50, while origin 30 becomes 30 - 100 = -70. Copies are drawn until the position
    // reaches the far edge, and always at least once.
    position[axis] = array[0][axis] % array[2][axis];
    if (position[axis] > 0) {
        position[axis] -= array[2][axis];
    }
    do {
        this.paintObjectFrames(g, objIndex, position[0], position[1], axis);
        position[axis] += array[2][axis];
    } while (position[axis] < TileMap.viewport[axis][14]);
    }

    /**
     * Draws each piece at start plus its stored x,y, using tileImages at the piece's index and the
     * transform from the second half of objectTiles.
     */
    void paintObjectFrames(Graphics2 g, int objIndex, int startX, int startY, byte axis) {
    final int[] array = new int[4];
    for (int i = 0; i < this.objectCounts[objIndex]; ++i) {
        array[0] = startX + this.objectX[objIndex][i];
        array[1] = startY + this.objectY[objIndex][i];
        g.drawImageTransformed(this.tileImages[this.objectTiles[objIndex][i]], array[0], array[1], 0, this.objectTiles[objIndex][i + this.objectCounts[objIndex]]);
    }
    }

    /**
     * Blits the ring buffer in up to four pieces, so the wrap offset in slot 11 is undone on
     * screen. The part from the offset to the buffer end goes first at the draw origin, and the
     * wrapped bottom, right and corner parts follow after it. Shake offsets are added to every
     * piece. Example: a 256-pixel buffer with offset 48 puts columns 48 to 255 at the origin and
     * columns 0 to 47 at origin + 208.
     */
    void drawBuffer(Graphics2 g) {
    final int x = this.bufferImage.getWidth() - TileMap.viewport[0][11];
    final int y = this.bufferImage.getHeight() - TileMap.viewport[1][11];
    g.drawRegion(this.bufferImage, TileMap.viewport[0][6] + this.shakeX, TileMap.viewport[1][6] + this.shakeY, 0, TileMap.viewport[0][11], TileMap.viewport[1][11], x, y);
    if (TileMap.viewport[1][11] > 0) {
        g.drawRegion(this.bufferImage, TileMap.viewport[0][6] + this.shakeX, y + TileMap.viewport[1][6] + this.shakeY, 0, TileMap.viewport[0][11], 0, x, TileMap.viewport[1][11]);
    }
    if (TileMap.viewport[0][11] > 0) {
        g.drawRegion(this.bufferImage, x + TileMap.viewport[0][6] + this.shakeX, TileMap.viewport[1][6] + this.shakeY, 0, 0, TileMap.viewport[1][11], TileMap.viewport[0][11], y);
        if (TileMap.viewport[1][11] > 0) {
            g.drawRegion(this.bufferImage, x + TileMap.viewport[0][6] + this.shakeX, y + TileMap.viewport[1][6] + this.shakeY, 0, 0, 0, TileMap.viewport[0][11], TileMap.viewport[1][11]);
        }
    }
    }

    /**
     * Returns -1 outside the map's pixel size. Otherwise it returns the tileIndex byte at the cell
     * found by shiftDivide with header bytes 1 and 2, as a signed value, so stored values above
     * 127 come back negative.
     */
    public final int getTileAt(int x, int y) {
    if (MathUtils.pointInRect(x, y, 0, 0, TileMap.viewport[0][2], TileMap.viewport[1][2])) {
        final int col = MathUtils.shiftDivide(x, this.mapHeader[1]);
        final int row = MathUtils.shiftDivide(y, this.mapHeader[2]);
        return this.tileIndex[row][col];
    }
    return -1;
    }

    /**
     * Uses the tile step in slot 9, not the header bytes that getTileAt uses.
     */
    public final int pixelToRow(int y) {
    return MathUtils.shiftDivide(y, TileMap.viewport[1][9]);
    }

    public final int pixelToColumn(int x) {
    return MathUtils.shiftDivide(x, TileMap.viewport[0][9]);
    }

    /**
     * World to screen: subtract the scroll, then add the view origin. Example: scroll 100, origin
     * 0 and world 150 give 50; the screenToWorld methods reverse this.
     */
    public static final int worldToScreenX(int x) {
    return x - TileMap.viewport[0][3] + TileMap.viewport[0][0];
    }

    public static final int worldToScreenY(int y) {
    return y - TileMap.viewport[1][3] + TileMap.viewport[1][0];
    }

    public static final int screenToWorldY(int y) {
    return TileMap.viewport[1][3] + y - TileMap.viewport[1][0];
    }

    public static final int screenToWorldX(int x) {
    return TileMap.viewport[0][3] + x - TileMap.viewport[0][0];
    }

    /**
     * World position of the camera point: the scroll plus the offset set by setCamera.
     */
    public final int getCameraWorldX() {
    return TileMap.viewport[0][3] + this.camera[3][0];
    }

    public final int getCameraWorldY() {
    return TileMap.viewport[1][3] + this.camera[3][1];
    }

    public final int getCameraOffsetX() {
    return this.camera[3][0];
    }

    public final int getCameraOffsetY() {
    return this.camera[3][1];
    }

    public final int columnToPixel(int column) {
    return TileMap.viewport[0][9] * column;
    }

    public final int rowToPixel(int row) {
    return TileMap.viewport[1][9] * row;
    }

    public final int getMapWidth() {
    return TileMap.viewport[0][2];
    }

    public static final int getViewWidth() {
    return TileMap.viewport[0][1];
    }

    public static final int getViewHeight() {
    return TileMap.viewport[1][1];
    }

    public static final int getViewLeft() {
    return TileMap.viewport[0][0];
    }

    public static final int getViewTop() {
    return TileMap.viewport[1][0];
    }

    public final int getMapHeight() {
    return TileMap.viewport[1][2];
    }

    public final int getLayerColumns() {
    return ByteUtil.toUnsigned(this.mapHeader[7]);
    }

    public final int getLayerRows() {
    return ByteUtil.toUnsigned(this.mapHeader[8]);
    }

    public static final int getScrollX() {
    return TileMap.viewport[0][3];
    }

    public static final int getScrollY() {
    return TileMap.viewport[1][3];
    }

    /**
     * Sets the scroll range from a world rectangle. The lower bound is the rectangle's left/top,
     * and the upper bound is its right/bottom minus the view size. A width or height below the
     * view size is raised to the view size, and each bound goes through clampIndex over 0 to map
     * size minus view size. Example with view 240 and map 960: lockMap(100, 0, 300, 0) gives x
     * bounds of 100 and 160, while minW 100 gives 100 and 100.
     */
    public void lockMap(int minX, int minY, int minW, int minH) {
    int width = (minW < TileMap.viewport[0][1]) ? TileMap.viewport[0][1] : minW;
    int height = (minH < TileMap.viewport[1][1]) ? TileMap.viewport[1][1] : minH;
    this.camera[0][0] = (short)MathUtils.clampIndex(minX, 0, TileMap.viewport[0][2] - TileMap.viewport[0][1]);
    this.camera[1][0] = (short)MathUtils.clampIndex(minX + width - TileMap.viewport[0][1], 0, TileMap.viewport[0][2] - TileMap.viewport[0][1]);
    this.camera[0][1] = (short)MathUtils.clampIndex(minY, 0, TileMap.viewport[1][2] - TileMap.viewport[1][1]);
    this.camera[1][1] = (short)MathUtils.clampIndex(minY + height - TileMap.viewport[1][1], 0, TileMap.viewport[1][2] - TileMap.viewport[1][1]);
    Logger.log(this.cameraMode + " se_lockMap(" + minX + "," + minY + "," + minW + "," + minH + ")");
    }

    /**
     * Tile-unit version: each argument is shifted by 4, as set by loadMap, so tile 3 becomes 48
     * pixels.
     */
    public void lockMapTiles(int minX, int minY, int minW, int minH) {
    this.lockMap(minX << TileMap.viewport[0][17], minY << TileMap.viewport[1][18], minW << TileMap.viewport[0][17], minH << TileMap.viewport[1][18]);
    }

    public void unlockMap() {
    this.lockMap(0, 0, TileMap.viewport[0][2], TileMap.viewport[1][2]);
    }

    /**
     * Sets the camera point offset (row 3) and the follow dead-zone size (row 4), resets the speed
     * limit to 15 on both axes, and stops any scroll or follow.
     */
    public void setCamera(int worldX, int worldY, int width, int height) {
    this.camera[3][0] = (short)worldX;
    this.camera[3][1] = (short)worldY;
    this.camera[4][0] = (short)width;
    this.camera[4][1] = (short)height;
    this.camera[2][0] = 15;
    this.camera[2][1] = 15;
    this.cameraMode = 0;
    Logger.log("设置镜头位置:" + worldX + "," + worldY);
    Logger.log("设置镜头大小:" + width + "," + height);
    }

    /**
     * Same as scrollTo, but sets the per-axis speed limit first.
     */
    public void scrollToWithSpeed(int targetX, int targetY, int limitX, int limitY) {
    this.camera[2][0] = (short)limitX;
    this.camera[2][1] = (short)limitY;
    this.camera[5][0] = (short)MathUtils.clampIndex(targetX - this.camera[3][0], this.camera[0][0], this.camera[1][0]);
    this.camera[5][1] = (short)MathUtils.clampIndex(targetY - this.camera[3][1], this.camera[0][1], this.camera[1][1]);
    this.cameraMode = 1;
    }

    /**
     * Targets are camera-point positions, so the scroll target is the target minus the camera
     * offset, clamped into the lock bounds. The move happens over later update calls in mode 1.
     */
    public void scrollTo(int targetX, int targetY) {
    this.camera[5][0] = (short)MathUtils.clampIndex(targetX - this.camera[3][0], this.camera[0][0], this.camera[1][0]);
    this.camera[5][1] = (short)MathUtils.clampIndex(targetY - this.camera[3][1], this.camera[0][1], this.camera[1][1]);
    this.cameraMode = 1;
    }

    public void setScrollSpeed(int limitX, int limitY) {
    this.camera[2][0] = (short)limitX;
    this.camera[2][1] = (short)limitY;
    }

    /**
     * Tile-unit scrollTo, shifted by 4 on each axis.
     */
    public void scrollToTile(int targetX, int targetY) {
    this.scrollTo(targetX << TileMap.viewport[0][17], targetY << TileMap.viewport[1][18]);
    }

    /**
     * Moves at once. It sets mode 0 and works out a clamped scroll as scrollTo does, using 0 on an
     * axis where the map fits inside the view. setScrollTarget then applies it.
     */
    public void jumpTo(int targetX, int targetY) {
    this.cameraMode = 0;
    if (TileMap.viewport[0][2] <= TileMap.viewport[0][1]) {
        this.camera[5][0] = 0;
    }
    else {
        this.camera[5][0] = (short)MathUtils.clampIndex(targetX - this.camera[3][0], this.camera[0][0], this.camera[1][0]);
    }
    if (TileMap.viewport[1][2] <= TileMap.viewport[1][1]) {
        this.camera[5][1] = 0;
    }
    else {
        this.camera[5][1] = (short)MathUtils.clampIndex(targetY - this.camera[3][1], this.camera[0][1], this.camera[1][1]);
    }
    this.setScrollTarget(this.camera[5][0], this.camera[5][1]);
    }

    public void jumpToTile(int targetX, int targetY) {
    this.jumpTo(targetX << TileMap.viewport[0][17], targetY << TileMap.viewport[1][18]);
    }

    public void follow(int layer, int slot) {
    this.camera[6][0] = (short)layer;
    this.camera[6][1] = (short)slot;
    // Snaps to the position GameState.grid reports for that layer and slot. Mode 2 must be set
    // after jumpTo, because jumpTo sets mode 0.
    this.jumpTo(GameState.grid.getX(this.camera[6][0], this.camera[6][1]), GameState.grid.getY(this.camera[6][0], this.camera[6][1]));
    this.cameraMode = 2;
    }

    /**
     * Starts following without the snap, so the camera moves there within the speed limit.
     */
    public void followWithSpeed(int layer, int slot, int limitX, int limitY) {
    this.camera[2][0] = (short)limitX;
    this.camera[2][1] = (short)limitY;
    this.camera[6][0] = (short)layer;
    this.camera[6][1] = (short)slot;
    this.cameraMode = 2;
    }

    /**
     * Holds the camera where it is: the target becomes the current scroll and the velocity 0.
     */
    public void stopScroll() {
    this.camera[5][0] = TileMap.viewport[0][3];
    this.camera[5][1] = TileMap.viewport[1][3];
    this.cameraMode = 0;
    TileMap.viewport[0][13] = 0;
    TileMap.viewport[1][13] = 0;
    }

    /**
     * Writes slot 13 directly; updateCamera recomputes that slot at the start of every update.
     */
    public void setScrollVelocity(int vx, int vy) {
    TileMap.viewport[0][13] = (short)vx;
    TileMap.viewport[1][13] = (short)vy;
    }

    /**
     * Velocity for one axis in follow mode. With a dead zone no larger than one tile step, the
     * scroll heads straight for the coordinate minus the camera offset through clampDelta.
     * Otherwise clampStepFromZero gets a window of the dead-zone size centred on the scroll plus
     * the camera offset, and its result is negated. Example: scroll 100, offset 120 and size 64
     * give a window of 188 to 252.
     */
    void updateFollowAxis(int axis, int scrollToCoord) {
    this.camera[5][axis] = (short)scrollToCoord;
    if (this.camera[4][axis] <= TileMap.viewport[axis][9]) {
        this.camera[5][axis] -= this.camera[3][axis];
        TileMap.viewport[axis][13] = (short)MathUtils.clampDelta(this.camera[5][axis], TileMap.viewport[axis][3], this.camera[2][axis]);
    }
    else {
        TileMap.viewport[axis][13] = (short)(-MathUtils.clampStepFromZero(this.camera[5][axis], TileMap.viewport[axis][3] + this.camera[3][axis] - this.camera[4][axis] / 2, TileMap.viewport[axis][3] + this.camera[3][axis] + this.camera[4][axis] / 2, this.camera[2][axis]));
    }
    }

    /**
     * Turns the camera mode into this update's velocity, then limits it with clampStep against the
     * lock bounds and the speed limit. In mode 1 the first velocity is cast to byte, so values
     * outside -128 to 127 wrap. Mode 1 ends once isCameraStopped is true, and mode 0 forces the
     * velocity to 0.
     */
    void updateCamera() {
    if (this.cameraMode != 0) {
        if (this.cameraMode == 1) {
            TileMap.viewport[0][13] = (byte)MathUtils.clampDelta(this.camera[5][0], TileMap.viewport[0][3], this.camera[2][0]);
            TileMap.viewport[1][13] = (byte)MathUtils.clampDelta(this.camera[5][1], TileMap.viewport[1][3], this.camera[2][1]);
        }
        else if (this.cameraMode == 2) {
            this.updateFollowAxis(0, GameState.grid.getX(this.camera[6][0], this.camera[6][1]));
            this.updateFollowAxis(1, GameState.grid.getY(this.camera[6][0], this.camera[6][1]));
            Logger.log(new StringBuffer("速度:").append(TileMap.viewport[0][13]).append(",").append(TileMap.viewport[1][13]).toString());
        }
        TileMap.viewport[0][13] = (short)MathUtils.clampStep(TileMap.viewport[0][3], TileMap.viewport[0][13], this.camera[0][0], this.camera[1][0], this.camera[2][0]);
        TileMap.viewport[1][13] = (short)MathUtils.clampStep(TileMap.viewport[1][3], TileMap.viewport[1][13], this.camera[0][1], this.camera[1][1], this.camera[2][1]);
        if (this.cameraMode == 1) {
            Logger.log(new StringBuffer("速度:").append(TileMap.viewport[0][13]).append(",").append(TileMap.viewport[1][13]).toString());
            if (this.isCameraStopped()) {
                this.cameraMode = 0;
            }
        }
    }
    else {
        TileMap.viewport[0][13] = (TileMap.viewport[1][13] = 0);
    }
    }

    /**
     * True when, on each axis, the velocity's size is below the speed limit or the limit is 0.
     * Example: with limit 15, velocities of 14 and 0 count as stopped. Mode 1 then ends, but that
     * last step still moves the scroll in the same update.
     */
    public boolean isCameraStopped() {
    return (Math.abs(TileMap.viewport[0][13]) < this.camera[2][0] || this.camera[2][0] == 0) && (Math.abs(TileMap.viewport[1][13]) < this.camera[2][1] || this.camera[2][1] == 0);
    }

}
