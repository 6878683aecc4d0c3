#!/usr/bin/env python3
"""Writes the game's binary data files in the layouts the code reads (app.battle.core.DataReader:
1-byte B, 2-byte big-endian S, 4-byte big-endian I, Str = 2-byte length + UTF-8).
Run from the repository root: python3 tools/makedata.py"""
import struct


def B(*values):
    return b"".join(struct.pack(">b" if v < 128 else ">B", v) for v in values)


def S(*values):
    return b"".join(struct.pack(">h", v) for v in values)


def I(*values):
    return b"".join(struct.pack(">i", v) for v in values)


def Str(text):
    data = text.encode("utf-8")
    return S(len(data)) + data


def png(width, height, rgb=0x808080):
    """A plain PNG of one colour (the placeholder for missing art)."""
    import zlib
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    row = b"\0" + bytes([rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255]) * width
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


def bands(width, height, colours):
    """A plain PNG of horizontal bands, one colour each (the frames of a placeholder tileset)."""
    import zlib
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    rows = b"".join(b"\0" + bytes([c >> 16 & 255, c >> 8 & 255, c & 255]) * width
                    for c in colours for _ in range(height // len(colours)))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def sprite(path, picture, frames=()):
    """A Sprite .dat: S frame count, each frame's S x, y, w, h in the picture, then the PNG (app.battle.gfx.Sprite)."""
    write(path, S(len(frames)), *[S(*frame) for frame in frames], picture)


def write(path, *parts):
    import os
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(b"".join(parts))


# test data: a string table as MathUtils.readStrings reads it without its text flag
write("src/test/resources/strings.bin", S(3), Str("残月"), Str(""), Str("舞救赎"))


# ---- the logo, title and main menu (placeholder art: flat colours at the sizes the layouts imply) ----
LOGO = {"0": (176, 150), "1": (12, 12), "2": (12, 12), "3": (48, 20), "4": (60, 14), "5": (48, 36),
        "6": (48, 36), "7": (48, 36), "8": (170, 20), "9": (16, 4), "10": (36, 18), "11": (36, 18),
        "GameLogo": (180, 60), "SPLogo": (48, 36), "CPLogo": (48, 36), "back": (200, 150)}
for name, (w, h) in LOGO.items():
    write("src/main/resources/logo/%s.png" % name, png(w, h, 0x2050a0 if name != "back" else 0x303030))
for i in range(18):
    sprite("src/main/resources/da/Mc%d.dat" % i, png(56, 16, 0x406080 + i * 0x0a0000))
for i in range(3):
    sprite("src/main/resources/da/cover%d.dat" % i, png(16, 16, 0x8090a0))
for i in range(4):
    sprite("src/main/resources/da/menu%d.dat" % i, png(16, 16, 0x705030 if i < 2 else 0x504030))
sprite("src/main/resources/da/cover.dat", png(240, 320, 0x1a2a40))
sprite("src/main/resources/da/Ts.dat", png(120, 20, 0xc0a040))
sprite("src/main/resources/da/arrow.dat", png(8, 8, 0xffd040))
sprite("src/main/resources/da/sphinx_1.dat", png(64, 64, 0x806040))
# /about.dat, read by GameData.loadStrings: little-endian count, then each string as LE length + UTF-8
about = ["残月舞救赎\n\n一款动作角色扮演游戏。\n\n方向键移动，确定键攻击与选择，左软键菜单，右软键返回。"]
write("src/main/resources/about.dat", struct.pack("<h", len(about)),
      *[struct.pack("<h", len(t.encode("utf-8"))) + t.encode("utf-8") for t in about])


# ---- the engine's world: /gd, /sc, /mp, /sp and the characters' images in /da ----
# Layouts: app.battle.GameState (config.dat, game.dat, object.dat), SceneLoader (scene_X_Y.dat), TileMap (/mp),
# SpriteManager (.frm, .act: 20-byte header, little-endian shorts, counts as DataReader.readShort), GameDrawer (debug.dat).
RES = "src/main/resources"

# config.dat: screen size, option bits, the 19 key codes MicroEmulator sends (design.md "Keys"), the two soft keys
KEYS = [-1, -2, -3, -4, -5, 48, 49, 51, 55, 57, 42, 35, -6, -7, 50, 56, 52, 54, 53]
write(RES + "/gd/config.dat", S(240, 320), B(7), B(*KEYS), B(-6, -7))

# game.dat: 8 character slots (2 resident), 5 piece layers without the sorted draw list, their capacities,
# the blink mask, no hints, no autosave, and one collision flag: tile id 1 blocks every side (1|2|4|8), is ground
# to stand on (16) and ground to land on (32) (TileCollider.resolveMove)
LAYER_CAPACITY = [8, 16, 4, 8, 24]
write(RES + "/gd/game.dat", B(8, 2), B(len(LAYER_CAPACITY)), B(0), S(*LAYER_CAPACITY), B(1), B(0, 0), B(1), S(63))

# object.dat: the object types 0..126 the screens test by id; the player is type 0, the enemy 54, item 95;
# 66 and 86 (HUD icons) stay loaded like the player. Every type has 48 states (the player's go up to 47):
# (action, facing style 0, next state at the action's end, interrupt state, TileCollider flags).
TYPES, STATES = 127, 48
PLAYER, ENEMY, ITEM = 0, 54, 95
RESIDENT = {PLAYER, 66, 86}
NAMES = {PLAYER: "hero", ENEMY: "foe"}
BODY = {"hero": (-8, -31, 16, 31), "foe": (-8, -31, 16, 31), "thing": (-8, -15, 16, 15)}
# TileCollider flags: 1|2|4|8 walls on every side, 16 falls (interrupt) with no ground under it, 32 lands (interrupt)
GROUND, JUMP, AIR = 31, 13, 45
# The player's states as ShootingScreen and GameProgress use them (state: action, next, interrupt, flags); any
# other state stands and goes back to 0. Actions of hero.act: 0 stand, 1 walk, 2 attack, 3 jump, 4 fall, 5 hurt,
# 6 skill, 7 big skill, 8 air attack.
HERO = {0: (0, 0, 6, GROUND),     # idle; left/right turn and walk (ShootingScreen.handleKey, the key table)
        1: (1, 1, 6, GROUND),     # walk; letting go of the key stands (handleKeyRelease)
        2: (2, 0, 6, GROUND),     # attack (OK), OK again goes on to 3, then 4 (the key table's next state)
        3: (2, 0, 6, GROUND), 4: (2, 0, 6, GROUND),
        5: (3, 6, 6, JUMP),       # jump (up); 5, 6 and 8 are steered in the air by ShootingScreen.steer
        6: (4, 6, 0, AIR),        # fall until the ground, then idle
        8: (8, 6, 0, AIR),        # attack in the air (OK while jumping or falling)
        10: (0, 0, 6, GROUND),    # held still (dx 0): the down key's finisher could not be done
        11: (0, 11, 6, GROUND), 12: (2, 11, 6, GROUND), 14: (1, 14, 6, GROUND),  # hold, throw, move while holding
        19: (0, 0, 6, GROUND),    # landed
        20: (5, 0, 6, GROUND),    # hurt: GameProgress sets it when an enemy's hit box meets the player
        22: (1, 22, 6, GROUND), 23: (2, 0, 6, GROUND),   # pushing a handle, letting it go
        24: (6, 0, 6, GROUND),    # the down key's finisher on a stunned enemy (ammo finisherCost)
        28: (0, 0, 6, GROUND),    # the down key with nothing to do: held still (dx 0)
        29: (6, 0, 6, GROUND), 46: (6, 0, 6, GROUND),    # skill key 7 (ammo comboCost), its combo
        31: (7, 0, 6, GROUND), 34: (7, 0, 6, GROUND), 36: (7, 0, 6, GROUND), 47: (7, 0, 6, GROUND)}  # key 9 (specialCost)
# The enemy's states (foe.act: 0 stand, 1 walk, 2 alert, 3 attack, 4 hurt, 5 death); BattleEngine picks 0, 1, 2
# and the attack slot's state 3 by its AI record; GameProgress sets 5 (hurt) and 7 (defeated: -1 frees the piece).
FOE = {0: (0, 0, 0, 0), 1: (1, 1, 1, 0), 2: (2, 0, 2, 0), 3: (3, 0, 3, 0), 5: (4, 0, 5, 0), 6: (4, 7, 6, 0),
       7: (5, -1, 7, 0), 8: (2, 0, 8, 0)}


def name_of(t):
    return NAMES.get(t, "thing")


def ai_record(t):
    """TileInfo: idle, walk, walk-away, jump, alert states, cooldown; the sight box; the wait range; the edge scan
    (off); mode, kind, level; slot choice, then the attack slots (UnitStats: state, cooldown, weight, front, -,
    span, -). Only the enemy has a sight box (GameProgress.isEnemy); other types are things that stand."""
    if name_of(t) != "foe":
        return B(0, 0, 0, 0, 0, 0) + S(0, 0, 0, 0) + B(0, 0) + S(0, 0, 0) + B(0, 0, 0, 0, 0)
    return (B(0, 1, 1, 0, 2, 30) + S(-96, -40, 192, 48) + B(20, 60) + S(0, 0, 0) + B(0, 0, 0, 1, 1)
            + B(3, 40, 100) + S(0, 0, 28, 0))


def type_block(t):
    """States (action, facing style, next state, interrupt state, collision flags), then the AI record (TileInfo)."""
    table = HERO if t == PLAYER else FOE if name_of(t) == "foe" else {}
    rest = {PLAYER: lambda i: (0, 0, 6, GROUND)}.get(t, lambda i: (0, i, i, 0))
    states = [table.get(i) or rest(i) for i in range(STATES)]
    return b"".join(B(a, 0, n, k) + S(f) for a, n, k, f in states) + ai_record(t)


objects = [B(TYPES), B(*range(TYPES)), B(*[1 if t in RESIDENT else 0 for t in range(TYPES)]),
           B(*[STATES] * TYPES), B(*[0] * TYPES)]
for t in range(TYPES):
    objects.append(Str(name_of(t)) + S(*BODY[name_of(t)]) + (type_block(t) if t in RESIDENT else b""))
# The key table by state (GameState.applyAction): case rows (kind, packed byte, state, dx, dy); kind 2 a key
# pressed (ShootingScreen.handleKey), 3 a key held (handleKeyHeld); packed: bits 2-4 facing + 1, bits 0-1 the state
# op (1 set it now, 2 set the state that follows the action). Held left/right walks from idle and turns a walk;
# up jumps; OK attacks, chains the attack to 3 and 4, and attacks in the air.
LEFT_WALK, RIGHT_WALK, LEFT_TURN, RIGHT_TURN, ATTACK, CHAIN3, CHAIN4, JUMP_UP, AIR_ATTACK = range(1, 10)
CASES = [(3, 3 << 2 | 1, 1, 0, 0), (3, 4 << 2 | 1, 1, 0, 0), (3, 3 << 2, 0, 0, 0), (3, 4 << 2, 0, 0, 0),
         (2, 1, 2, 0, 0), (2, 2, 3, 0, 0), (2, 2, 4, 0, 0), (2, 1, 5, 0, 0), (2, 1, 8, 0, 0)]


def keys_of(state):
    keys = [0] * 19
    def on(index, case):
        keys[index] = keys[index + 14] = case
    if state in (0, 19):
        on(2, LEFT_WALK), on(3, RIGHT_WALK)
    if state == 1:
        on(2, LEFT_TURN), on(3, RIGHT_TURN)
    if state in (0, 1, 19):
        on(4, ATTACK), on(0, JUMP_UP)
    if state == 2:
        on(4, CHAIN3)
    if state == 3:
        on(4, CHAIN4)
    if state in (5, 6):
        on(4, AIR_ATTACK)
    return keys


KEYED = [0, 1, 2, 3, 5, 6, 19]
objects += [B(0), B(20)] + [B(1) + B(*keys_of(i)) if i in KEYED else B(0) for i in range(20)]
objects += [B(len(CASES))] + [B(*case) for case in CASES]
write(RES + "/gd/object.dat", *objects)

# debug.dat: the player's spawn x, y (snapped to a tile's last row), its type, and the first scene X, Y
write(RES + "/gd/debug.dat", I(48, 304, PLAYER, 0, 0))

# /mp maps: 30 x 20 tiles of 16 px, one tile layer, no picture layers; walls at both ends and a floor.
COLS, ROWS = 30, 20


def map_file(path, walls, cols=COLS, rows=ROWS):
    ids = [[1 if (c, r) in walls else 0 for c in range(cols)] for r in range(rows)]
    header = B(0, 16, 16, cols, rows, 16, 16, cols, rows, 1, 1, 0)
    rows = b"".join(B(*row) for row in ids)
    # tile 1 the wall, tile 2 the backdrop every other cell shows
    tiles = b"".join(B(*[i or 2 for i in row]) + B(*[0] * cols) for row in ids)
    write(path, Str("tiles"), header, B(0, 0, 0, 0x10), rows, B(1), tiles)


frame = {(0, r) for r in range(ROWS)} | {(COLS - 1, r) for r in range(ROWS)} | {(c, ROWS - 1) for c in range(COLS)}
map_file(RES + "/mp/town.dat", frame)
map_file(RES + "/mp/field.dat", frame | {(c, 15) for c in range(10, 15)})
sprite(RES + "/da/tiles.dat", bands(16, 32, [0x806040, 0x1c2838]), [(0, 0, 16, 16), (0, 16, 16, 16)])
# test data: a 2 x 2 map of two tile-layer groups, group 0 of one layer (tile 2 at the top left), group 1 of two
# (the second holds tile 1 at the top right): TileMap paints each group's layers (EngineWorldTest)
write("src/test/resources/mp/groups.dat", Str("tiles"), B(0, 16, 16, 2, 2, 16, 16, 2, 2, 2, 2, 0),
      B(0, 0, 0, 0x10, 0, 0, 0, 0x11), B(0, 0, 0, 0), B(1, 2), B(2, 0, 0, 0), B(0, 0, 0, 0),
      B(0, 0, 0, 0, 0, 0, 0, 0), B(0, 1, 0, 0, 0, 0, 0, 0))


# /sc scenes: map, the types the scene loads, pieces per layer (the player's layer 2 stays empty), warp entries
def piece(x, y, t, facing, code=0):
    return S(x, y) + B(t, 0, facing, 0, 0, 0) + S(code) + B(0) + S(x - 64, y - 32, 128, 32) + B(0, 1)


def scene(path, map_name, types, layer1, warps, layer0=()):
    layers = [B(len(layer0)) + b"".join(layer0), B(len(layer1)) + b"".join(layer1), B(0), B(0), B(0)]
    write(path, Str(map_name), B(len(types)), *[B(t) + type_block(t) for t in types], *layers,
          B(len(warps)), *[B(*w) for w in warps])


# the first level: scene 0 (the prologue) -> 1 -> 2 -> 3, each joined to the next by the tiles
# (27..28, 16..18) at its right end, landing at tile (2, 19) facing right; scene 3's exit ends the level
def forward(to):
    return [(27, 16, 2, 3, to, 0, 2, 19, 3)]


scene(RES + "/sc/scene_0_0.dat", "town", [ENEMY, ITEM], [piece(320, 303, ENEMY, 2), piece(160, 303, ITEM, 0)], forward(1))
# scene 1 holds an investigation point: a piece on layer 0 whose code is the row of gnts.str the action key shows
INVESTIGATE = 1
scene(RES + "/sc/scene_1_0.dat", "field", [ENEMY, INVESTIGATE], [piece(240, 303, ENEMY, 2)], forward(2),
      [piece(112, 303, INVESTIGATE, 0, 3)])
scene(RES + "/sc/scene_2_0.dat", "town", [ENEMY], [piece(300, 303, ENEMY, 2)], forward(3))
scene(RES + "/sc/scene_3_0.dat", "field", [ENEMY], [piece(200, 303, ENEMY, 2)], forward(0))


# characters: a blank picture, frames of one part (.frm) and the actions the states play (.act)
# (the hero has 105 frames: the game-over box draws its frame 104)
def frm(frames, part):
    out = [bytes(20), struct.pack("<h", frames)]
    for _ in range(frames):
        out += [S(1), struct.pack("<hhhb", 0, part[0], part[1], 0), struct.pack("<hhhh", *part)]
    write(RES + "/sp/" + character + ".frm", *out)


def act(actions):
    """Actions of steps (frame, hold, dx, dy, box 1 the body that is hit, box 2 the hit box); header all 0."""
    out = [bytes(20), struct.pack("<h", len(actions))]
    for steps in actions:
        out += [bytes(20), S(len(steps)), B(0, 0, 0, 0, 0)]
        out += [B(0, hold) + struct.pack("<10h", dx, dy, *body, *hit) for hold, dx, dy, body, hit in steps]
    write(RES + "/sp/" + character + ".act", *out)


NO_HIT = (0, 0, 0, 0)


def steps(count, hold, body, dx=0, dy=(), hits=(), hit=NO_HIT):
    """count steps of one blank frame; dy a list by step (0 past it); hit box on the steps in hits."""
    return [(hold, dx, dy[i] if i < len(dy) else 0, body, hit if i in hits else NO_HIT) for i in range(count)]


def hero(body):
    return [steps(4, 4, body), steps(4, 2, body, dx=3), steps(4, 2, body, hits=(1, 2), hit=(4, -28, 26, 24)),
            steps(8, 1, body, dy=(-8, -8, -6, -6, -4, -4, -2, -2)), steps(1, 1, body, dy=(6,)),
            steps(3, 2, body, dx=-2), steps(6, 2, body, dx=3, hits=(1, 2, 3, 4), hit=(0, -32, 40, 32)),
            steps(8, 2, body, hits=(2, 3, 4, 5, 6), hit=(-60, -48, 120, 48)),
            steps(4, 2, body, dy=(2, 2, 2, 2), hits=(1, 2), hit=(0, -24, 26, 28))]


def foe(body):
    return [steps(4, 4, body), steps(4, 3, body, dx=1), steps(4, 3, body),
            steps(6, 3, body, hits=(3, 4), hit=(4, -28, 30, 24)), steps(3, 2, body, dx=-2), steps(6, 3, NO_HIT)]


for character, (w, h, rgb, frames) in {"hero": (16, 32, 0x3060c0, 105), "foe": (16, 32, 0xc03030, 1),
                                       "thing": (16, 16, 0xd0c040, 16)}.items():
    sprite(RES + "/da/" + character + ".dat", png(w, h, rgb), [(0, 0, w, h)])
    frm(frames, (-w // 2, 1 - h, w, h))
    act({"hero": hero, "foe": foe}.get(character, lambda body: [steps(1, 4, body)])(BODY[character]))


# ---- the game's own tables: items, synthesis, UI sheet, strings and scripts ----

R = "src/main/resources"


def picture(width, height, boxes, rgb=0x000000):
    """A PNG of flat boxes (x, y, w, h, rgb) painted over one colour (placeholder art of several parts)."""
    import zlib
    rows = [bytearray(bytes([rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255]) * width) for _ in range(height)]
    for bx, by, bw, bh, c in boxes:
        for y in range(by, min(by + bh, height)):
            rows[y][bx * 3:(bx + bw) * 3] = bytes([c >> 16 & 255, c >> 8 & 255, c & 255]) * (min(bx + bw, width) - bx)
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    raw = b"".join(b"\0" + bytes(r) for r in rows)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def text(path, lines):
    """A UTF-8 text table, one row a line; a line break inside a row is written as the two characters \\n."""
    write(path, "".join(line.replace("\n", "\\n") + "\n" for line in lines).encode("utf-8"))


# Items (app.mapdata.SoundUtil): fields category, price, sell, use, icon, attack, defence, amount (icon: GameScreen2's
# Icon0-Icon6, the equipment kinds: 0 blades, 1 potions, 2 materials, 6 money);
# texts tag, name, description. The ids as GameScreen2 reads them: 0-2 the life potions ('*' quick slot,
# use 4) and 3-5 the magic potions ('#', use 5), their frames in itemFrames; 6-9 the materials the recipes use and
# 10-11 the gold items (use 6; the item tab uses ids up to 12 only), both given by the challenge stages and
# purchase 6; 12-53 the equipment, 7 kinds (the equipment tab's slots 0-6) of 6 tiers from {12, 18, 24, 30,
# 36, 42, 48}, field 3 the tier (0-4 drawn as the level, 5 the top), icon the kind.
ITEMS = [
    # category, price, sell, use, icon, attack, defence, amount, tag, name, description
    (1, 50, 25, 4, 1, 0, 0, 30, "药", "小还魂丹", "恢复三成生命。"),
    (1, 120, 60, 4, 1, 0, 0, 60, "药", "还魂丹", "恢复六成生命。"),
    (1, 300, 150, 4, 1, 0, 0, 100, "药", "大还魂丹", "生命全部恢复。"),
    (1, 50, 25, 5, 1, 0, 0, 30, "药", "小灵气散", "恢复三成灵气。"),
    (1, 120, 60, 5, 1, 0, 0, 60, "药", "灵气散", "恢复六成灵气。"),
    (1, 300, 150, 5, 1, 0, 0, 100, "药", "大灵气散", "灵气全部恢复。"),
    (2, 20, 10, 0, 2, 0, 0, 0, "材", "灵草", "山间的灵草，可炼丹药。"),
    (2, 20, 10, 0, 2, 0, 0, 0, "材", "兽骨", "妖兽的骨头，可炼丹药。"),
    (2, 40, 20, 0, 2, 0, 0, 0, "材", "铁矿", "寻常的铁矿，可铸刀。"),
    (2, 80, 40, 0, 2, 0, 0, 0, "材", "玄铁", "坚硬的玄铁，可铸好刀。"),
    (6, 0, 0, 6, 6, 0, 0, 1000, "钱", "银锭", "使用后得到1000金币。"),
    (6, 0, 0, 6, 6, 0, 0, 5000, "钱", "金锭", "使用后得到5000金币。"),
]
KINDS = [  # name of each tier, what the kind does (GameScreen2.handleItemTabKey)
    (["残月刀", "寒霜刀", "流火刀", "惊雷刀", "破军刀", "舞月刀"], "刀", "攻击提升。"),
    (["连斩诀", "连斩诀二", "连斩诀三", "连斩诀四", "连斩诀五", "连斩诀六"], "诀", "连斩次数提升。"),
    (["旋风诀", "旋风诀二", "旋风诀三", "旋风诀四", "旋风诀五", "旋风诀六"], "诀", "旋风斩提升。"),
    (["护心镜", "铜护心镜", "银护心镜", "金护心镜", "玉护心镜", "神护心镜"], "镜", "防护提升。"),
    (["布靴", "皮靴", "铁靴", "银靴", "金靴", "神行靴"], "靴", "技能消耗降低。"),
    (["回春玉", "青回春玉", "碧回春玉", "紫回春玉", "赤回春玉", "天回春玉"], "玉", "自动恢复生命。"),
    (["月华诀", "月华诀二", "月华诀三", "月华诀四", "月华诀五", "月华诀六"], "诀", "月华斩提升，生命上限+50。"),
]
for kind, (names, tag, effect) in enumerate(KINDS):
    for tier, name in enumerate(names):
        price = 300 * tier * tier
        ITEMS.append((7, price, price // 2, tier, kind, 10 + 15 * tier if kind == 0 else 0, 2 * tier if kind == 3 else 0,
                      0, tag, name, "第%d级。%s" % (tier + 1, effect)))
assert len(ITEMS) == 54
write(R + "/Goods.bin", S(len(ITEMS), 8, 3), *[S(*item[:8]) for item in ITEMS])
text(R + "/string/Goods.str", [row for item in ITEMS for row in item[8:]])

# Recipes (app.core.assets.data.SynthesisData): id, item made, half price, made, reserved, (item, amount)...;
# their names, one a line, are /string/com.str (GameScreen2's comText).
RECIPES = [
    (1, 25, [(6, 2)], "炼还魂丹"),
    (2, 60, [(6, 3), (7, 2)], "炼大还魂丹"),
    (4, 25, [(7, 2)], "炼灵气散"),
    (5, 60, [(7, 3), (6, 2)], "炼大灵气散"),
]
# then each equipment kind's tiers 1-5: gold, iron ore and (from tier 3) black iron
for kind, (names, _, _) in enumerate(KINDS):
    for tier in range(1, 6):
        parts = [(8, tier + 1)] + ([(9, tier - 2)] if tier >= 3 else [])
        RECIPES.append((12 + kind * 6 + tier, 100 * tier * tier, parts, "制" + names[tier]))
write(R + "/synthesis.dat", S(len(RECIPES)),
      *[S(i, made, half, 1, 0, len(parts)) + b"".join(S(*p) for p in parts) for i, (made, half, parts, _) in enumerate(RECIPES)])
text(R + "/string/com.str", [r[3] for r in RECIPES])

# The UI sheet (app.core.ui.data.UiData): /da/ui1st.dat, 256 x 256: the panels' body (dark blue) and gold
# edges at the left, 85 icons of 14 x 14 at the right (frames 0-84); then for each panel size its body,
# its top/bottom edge and its left/right edge (frames 85-...). /UI.bin: panels 0-35 as body + 4 edges.
ICONS = 85
sizes = {15: (150, 90), 16: (150, 90), 23: (150, 90), 35: (150, 90), 18: (130, 140), 34: (140, 140)}
size_list = sorted(set(sizes.values()) | {(170, 200)})
frames = [(176 + (i % 5) * 16, (i // 5) * 15, 14, 14) for i in range(ICONS)]
first = {}
for w, h in size_list:
    first[(w, h)] = len(frames)
    frames += [(0, 0, w, h), (0, 208, w, 2), (172, 0, 2, h)]
boxes = [(0, 0, 172, 208, 0x18203A), (0, 208, 172, 4, 0xC8B478), (172, 0, 4, 212, 0xC8B478)]
boxes += [(x, y, w, h, 0x8090B0) for x, y, w, h in frames[:ICONS]]
sprite(R + "/da/ui1st.dat", picture(256, 256, boxes), frames)
panels = []
for pid in range(36):
    w, h = sizes.get(pid, (170, 200))
    f = first[(w, h)]
    parts = [(f, 0, 0), (f + 1, 0, 0), (f + 1, 0, h - 2), (f + 2, 0, 0), (f + 2, w - 2, 0)]
    panels.append(S(len(parts)) + b"".join(S(*p) for p in parts))
write(R + "/UI.bin", S(len(panels)), *panels)


# ---- GameScreen2's tables and art ----
# The string tables GameScreen2.loadStringTables reads (ImageDrawer.loadTable: UTF-8, one row a line) and the
# pictures it loads from /da/ (Sprite .dat, frame count 0: the whole picture is frame 0). Rows are drawn in
# 15-px glyph cells, so labels stay short. Row numbers are the indexes GameScreen2 (and ShootingScreen) use.

STR = R + "/string/"

# system.str (systemText): tab titles, labels, dialogs, the summary, soft keys, the challenge tiers
text(STR + "system.str", [
    "状态", "物品", "装备", "合成", "修炼", "成就",        # 0-5 the game menu's tab titles (menuTab)
    "血量", "魔法", "攻击", "金币",                        # 6-9 status / upgrade labels (9 also: money)
    "下级", "花费",                                        # 10-11 next level value, cost
    "确定吗？",                                            # 12 confirm dialog (equip, upgrade, synthesis)
    "购买", "出售",                                        # 13-14 (not drawn)
    "使用", "快捷",                                        # 15-16 item dialog: use / set as shortcut
    "设为快捷",                                            # 17 shortcut dialog title
    "确定", "取消",                                        # 18-19 the button row
    "关卡结算", "金币收集", "每枚20分", "宝石收集",        # 20-23 summary: title, coins, coin value, gems
    "每颗10分", "额外奖励", "奖励分数", "总分",            # 24-27 gem value, bonus, bonus score, total
    "退出游戏？",                                          # 28 quit confirm
    "保存游戏", "读取游戏",                                # 29-30 (not drawn)
    "返回主菜单？",                                        # 31 back-to-title confirm
    "菜单", "角色",                                        # 32-33 soft keys: left system menu, right game menu
    "初级试炼", "中级试炼", "高级试炼",                    # 34-36 challenge tiers
])

# menu.str (menuText): the system menu; rows 0-4 the plain layout, 5-11 the layout with the shop (flagThree)
text(STR + "menu.str", ["继续游戏", "音乐设置", "游戏帮助", "返回菜单", "退出游戏",
                        "继续游戏", "游戏商城", "更多游戏", "音乐设置", "游戏帮助", "返回菜单", "退出游戏"])

# sms.str (smsText): the shop's five offers (purchases 2, 3, 4, 6, 10 of applyPendingCommand)
text(STR + "sms.str", ["属性提升", "技能全开", "双倍奖励", "材料礼包", "五万金币"])

# Ts.str (tsText): short notices (drawNotice), the material count mark, the game-over choices
text(STR + "Ts.str", [
    "血量已满", "魔法已满", "金币不足", "背包已满",        # 0-3 (2-3 not drawn)
    "×",                                                   # 4 synthesis: "needs x n"
    "金币不足",                                            # 5 not enough gold (upgrade, synthesis: notEnoughMoney)
    "修炼成功",                                            # 6 upgrade bought
    "材料不足",                                            # 7 synthesis blocked
    "背包已满",                                            # 8 synthesis failed
    "不能装备在此",                                        # 9 wrong equipment slot
    "原地复活", "返回菜单", "读取进度",                    # 10-12 game over (ShootingScreen.drawGameOverBox)
])

# achievement.str (achievementText): the 12 achievements' names
text(STR + "achievement.str", ["初出茅庐", "百战勇士", "万人斩", "收藏名家", "铸刀大师", "首战告捷",
                               "斩妖除魔", "勇闯魔窟", "救赎之路", "试炼达人", "富甲一方", "残月舞者"])

# achmiaos.str (achievementNames): 0-11 conditions, 12-14 labels, 15-28 rewards (row + 15; 8 adds 28; 9-10: 24-26)
text(STR + "achmiaos.str", [
    "累计击败一百个敌人。", "累计击败一千个敌人。", "累计击败一万个敌人。", "集齐所有的丹药。",
    "铸成舞月刀。", "击败第一个首领。", "击败第二个首领。", "击败第三个首领。", "击败第四个首领。",
    "完成所有的试炼。", "累计拥有十万金币。", "通关全部剧情。",
    "达成条件：", "未完成", "完成",
    "攻击+5", "攻击+20", "攻击+50", "金币+1000", "金币+2000", "金币+2000", "金币+3000", "金币+4000",
    "金币+5000", "奖励：", "称号一枚", "神秘奖励", "奖励：无", "另得称号",
])

# scenemapname.str (sceneMapNames): 0-23 the world map's areas (MainMenuScreen.initGameData's unitTable),
# 24-28 the map's ticker tips, 29 the notice for a closed area
AREAS = ["残月村", "村外小道", "青竹林", "试炼台", "落霞坡", "清溪渡", "古驿道", "幽冥谷", "断魂桥", "月影湖",
         "风雷阁", "烈焰洞", "寒冰窟", "望月崖", "天机阁", "荒城", "妖王殿", "迷雾林", "血月坛", "机关城",
         "落月山", "天罡台", "归途", "舞月宫"]
text(STR + "scenemapname.str", AREAS + [
    "小提示：击败首领后，地图上会开启新的区域。",
    "小提示：挑战试炼可以获得金币和材料。",
    "小提示：记得在游戏菜单中升级属性。",
    "小提示：合成更强的刀可以提升攻击。",
    "小提示：快捷道具可以用*键和#键使用。",
    "此区域尚未开放！",
])

# namenum.str (nameNumText): the challenge stages' names, by scene 48-53
text(STR + "namenum.str", ["妖兽围攻", "首领挑战", "限时猎杀", "群妖乱舞", "机关迷阵", "坚守之战"])

# task.str (taskText): challenge briefing labels (0-7), briefings (8-18, by briefingTextIds), result (19-20)
text(STR + "task.str", [
    "试炼：", "目标：", "全力以赴！", "奖励：", "失败：", "难度：普通", "难度：困难", "金币",
    "击败所有出现的妖兽。",
    "在限定时间内击败首领。",
    "限时内击败二十只妖兽。",
    "限时内击败二十五只妖兽。",
    "限时内击败三十只妖兽。",
    "四分钟内启动五处机关。",
    "六分钟内启动五处机关。",
    "八分钟内启动五处机关。",
    "坚持两分钟。",
    "坚持四分钟。",
    "坚持六分钟。",
    "挑战成功",
    "挑战失败",
])

# mcbag.str (bagText, loaded only): the item bag's kinds
text(STR + "mcbag.str", ["全部", "药品", "材料", "装备", "其他"])
# gnts.str (gntsText): the text an investigation point (a layer-0 piece) shows, by the piece's code (ShootingScreen)
text(STR + "gnts.str", ["机关已经启动。", "这里似乎可以调查。", "门被打开了。", "石碑上刻着古老的文字。",
                        "宝箱被打开了。", "机关似乎坏掉了。", "需要钥匙才能打开。", "传送阵已经启动。",
                        "封印已经解除。", "前方道路已经开通。"])
# qzts.str (qztsText, loaded only): notices for a way not open yet
text(STR + "qzts.str", ["需要先击败首领。", "需要先完成试炼。", "需要更强的刀。", "此路暂时不通。"])
# Goodname.str (goodNames, loaded only): the items' names, by item id
text(STR + "Goodname.str", [item[9] for item in ITEMS])


# Digit strips: cells of equal width drawn by clipping (GameScreen2.drawNumber: width / cells per digit).
# Each cell shows its character in a 3 x 5 pixel font on a dark ground, so numbers can be read.
FONT = {"0": "111101101101111", "1": "010110010010111", "2": "111001111100111", "3": "111001111001111",
        "4": "101101111001001", "5": "111100111001111", "6": "111100111101111", "7": "111001001001001",
        "8": "111101111101111", "9": "111101111001111", "/": "001001010100100", "+": "000010111010000",
        ">": "100010001010100", ":": "000010000010000", "*": "101010111010101", "#": "101111101111101",
        "-": "000000111000000", " ": "000000000000000"}


def strip(path, chars, cell_w, cell_h, rgb=0xffffff, ground=0x202020):
    boxes = []
    for i, ch in enumerate(chars):
        ox, oy = i * cell_w + (cell_w - 3) // 2, (cell_h - 5) // 2
        for p, bit in enumerate(FONT[ch]):
            if bit == "1":
                boxes.append((ox + p % 3, oy + p // 3, 1, 1, rgb))
    sprite(path, picture(len(chars) * cell_w, cell_h, boxes, ground))


DA = R + "/da/"
DIGITS = "0123456789"
# N2 (digits[2] and [0]): the HUD's money, 10 cells of 7 x 9
strip(DA + "N2.dat", DIGITS, 7, 9, 0xffe060)
# N4: the HUD's life/magic values and "/", 11 cells of 4 x 6 (four digits fit before the "/" 17 px on)
strip(DA + "N4.dat", DIGITS + "/", 4, 6)
# N5 (digits[5] and [3]), N6 (digits[6], [1] and gamet slot 4: the coin popup's number), N8-N10, N12:
# 10 cells of 7 x 9 (the floating numbers pick a strip by style)
for n, rgb in ((5, 0xffffff), (6, 0xffe060), (8, 0xff6060), (9, 0x60ff60), (10, 0x60c0ff), (12, 0xffa040)):
    strip(DA + "N%d.dat" % n, DIGITS, 7, 9, rgb)
# N7: the menus' digits, 20 cells of 7 x 9: 0-9, 10 "/", 11 ">" (next value), 17 ":" (countdown),
# 18-19 the shortcut keys "*" and "#"
strip(DA + "N7.dat", DIGITS + "/>-----:*#", 7, 9)
# N11: the "+" in front of a floating number, drawn whole
strip(DA + "N11.dat", "+", 7, 9, 0xffe060)
# N13: item and skill levels, 5 cells of 5 x 7 (cells 0-4)
strip(DA + "N13.dat", "01234", 5, 7, 0xffffff, 0x404040)

# A1-A5 (backgroundImages): the frame tiles of the map screen and the game-over box, 16 x 16 each:
# corner, top edge, side, bottom corner, bottom edge
for i, rgb in enumerate((0xc8b478, 0x8a7a50, 0x8a7a50, 0xc8b478, 0x8a7a50)):
    sprite(DA + "A%d.dat" % (i + 1), png(16, 16, rgb))
# B1-B6 (boxParts): the challenge tier / confirm box's tiles, 16 x 16 each
for i in range(6):
    sprite(DA + "B%d.dat" % (i + 1), png(16, 16, 0x6a5a38 if i != 3 else 0x273e57))
# gamet0-3 (panelSprites; slot 4 is N6, slot 5 below the challenge section): 0 the skill slot frame's cap
# 8 x 24, 1 its middle 16 x 24, 2 the coin popup's icon 16 x 16, 3 the skill keys' labels, 4 cells of 6 x 8
sprite(DA + "gamet0.dat", png(8, 24, 0x8a7a50))
sprite(DA + "gamet1.dat", png(16, 24, 0x273e57))
sprite(DA + "gamet2.dat", png(16, 16, 0xffd040))
strip(DA + "gamet3.dat", "1379", 6, 8, 0xffffff, 0x273e57)
# ui0-ui9 (frameSprites): 0 the HUD's portrait 32 x 32, 1 the money mark 12 x 12, 2 a quarter of the
# shortcut frame 14 x 14 (drawn four times, mirrored), 9 the mark over the player 10 x 16; 3-8 unused 16 x 16
UI_SIZES = {0: (32, 32), 1: (12, 12), 2: (14, 14), 9: (10, 16)}
for i in range(10):
    w, h = UI_SIZES.get(i, (16, 16))
    sprite(DA + "ui%d.dat" % i, png(w, h, {0: 0x3060c0, 1: 0xffd040, 2: 0x8a7a50, 9: 0xff4040}.get(i, 0x606060)))
# Icon0-Icon6 (itemIcons): the equipment kinds' and skill slots' icons, 16 x 16
for i in range(7):
    sprite(DA + "Icon%d.dat" % i, png(16, 16, 0x5080b0 + i * 0x101000))


# ---- the challenge stages: scenes 49-53 and the tier box's picture ----
# gamet5 (panelSprites[5]): the picture in the challenge tier box, drawn centred at the screen's middle + (10, 0)
sprite(DA + "gamet5.dat", png(4, 4, 0xffd040))


# The scenes node 22 enters (GameScreen2.handleKey, by stageIndex) and nodes 10, 11, 14, 19, 21 enter directly;
# the player stands where unitTable[node][6], [7] puts him (scene 49 node 10, 50 node 11, 51 node 14, 52 node
# 19, 53 node 21), on a floor from the row under him down, walls at both ends. A few enemies stand in sight of
# him: a stage with no enemy left on the screen is won (GameScreen2.drawChallengePanels); no exits. (floor_map below
# writes the other scenes' maps through it.)
def challenge_map(cols, rows, row, name="challenge"):
    walls = {(c, r) for c in range(cols) for r in range(rows) if c in (0, cols - 1) or r >= row}
    map_file(RES + "/mp/%s%d.dat" % (name, row), walls, cols, rows)
    return "%s%d" % (name, row)


# Scene 52 is won by starting five mechanisms (type 64, GameProgress.MECHANISM; the action key, '0', starts the one
# the player touches) at these x on the player's floor.
MECHANISM = 64
MECHANISMS = {52: [96, 256, 416, 576, 880]}
for sid, (cols, rows, x, y, foes) in {49: (30, 100, 32, 1519, 1), 50: (30, 20, 337, 271, 3), 51: (30, 20, 393, 143, 3),
                                      52: (60, 40, 721, 575, 2), 53: (30, 20, 320, 255, 3)}.items():
    foes = [piece(x + 48 + 40 * i if x < 240 else x - 48 - 40 * i, y, ENEMY, 2) for i in range(foes)]
    scene(RES + "/sc/scene_%d_0.dat" % sid, challenge_map(cols, rows, (y + 1) // 16), [ENEMY] + [MECHANISM] * (sid in MECHANISMS),
          foes + [piece(mx, y, MECHANISM, 0) for mx in MECHANISMS.get(sid, [])], [])


# ---- the SMS payment data ----
# /sms.dat, read by GameData.loadImage: B flag 0 (0 = sound on), B flag 1 (0 = PaymentScreen shows the hotline),
# nine strings as little-endian S length + UTF-8 (0 support mail, 1 web page, 2 publisher, 3 hotline, 4 fee cap
# in yuan (0 = none), 5-7 three numbers, 8 mail), then a little-endian S image size (0 = no image)
def le(text):
    data = text.encode("utf-8")
    return struct.pack("<h", len(data)) + data


SMS = ["support@example.com", "wap.example.com", "示例发行公司", "010-00000000", "0", "0", "0", "0", "service@example.com"]
write(RES + "/sms.dat", B(0, 0), *[le(t) for t in SMS], struct.pack("<h", 0))
# xxg.smc2 (GameData.channel + ".smc2"), read by PaymentScreen.loadItems: B count, then per item a little-endian
# S length + UTF-8 name, B price in yuan, B code (the price table's index key); item N is GameScreen2's pendingCommand N
ITEMS = [("开启隐藏区域", 4), ("开启新地图", 4), ("全属性提升5级", 4), ("全套神装", 4), ("双倍奖励", 4), ("原地复活", 2),
         ("技能全满", 4), ("开启提示", 2), ("属性满级", 4), ("超值礼包", 4), ("50000金币", 4), ("开启四个区域", 4),
         ("开启六个区域", 4)]
write(RES + "/xxg.smc2", B(len(ITEMS)), *[le(name) + B(price, 1) for name, price in ITEMS])
# xxg.smt2, read by PaymentScreen.loadPricing: little-endian S record count, B slots for the phone, then per record
# a little-endian S length + UTF-8 phone (GameData.version "N73"; "N7610" is the fallback), B index key,
# the service number and an extra string (S length + UTF-8 each), B fee per SMS in yuan
write(RES + "/xxg.smt2", struct.pack("<h", 1), B(1), le("N73"), B(1), le("10660000"), le(""), B(2))


# ---- issue 9: world map, bosses, challenges ----
# The scenes the world map's nodes enter (GameScreen2.unitTable: scene id in column 3, the player's x, y in
# columns 6, 7): node 1 scene 4 at (32, 191), node 2 scene 7 at (160, 255), node 3 the challenge scene 48 at
# (304, 271). Each stands on a map whose floor is the row under the player: walls at both ends, the floor
# from that row down. Scene 4's exit (its right end) leads back to scene 3, where the player lands as from scene 2,
# and scene 3's exit ends node 1's level with the summary that marks it done (GameScreen2.openWorldMap); scene 4's
# entry 1 (the column by its left wall) leads to scene 11, the first boss. Scenes 7, 11 and 48 end their level at
# their exit entry (GameScreen2.updateState), so its target is never entered; scene 11's end opens the map with no
# mark. (Scene 56, which updateState also lists, can't be entered: GameScreen2.levelTable stops at scene 53.)
def floor_map(row, cols=COLS, rows=ROWS):
    return challenge_map(cols, rows, row, "floor" if (cols, rows) == (COLS, ROWS) else "floor%dx%d_" % (cols, rows))


def exit_at(row, to, land_row):
    return [(27, row - 3, 2, 3, to, 0, 2, land_row, 3)]


F12, F16, F17 = floor_map(12), floor_map(16), floor_map(17)
scene(RES + "/sc/scene_4_0.dat", F12, [ENEMY], [piece(240, 191, ENEMY, 2)], exit_at(12, 3, 19) + [(1, 9, 1, 3, 11, 0, 2, 12, 3)])
scene(RES + "/sc/scene_11_0.dat", F12, [ENEMY], [piece(360, 191, ENEMY, 2)], exit_at(12, 0, 12))
scene(RES + "/sc/scene_7_0.dat", F16, [ENEMY], [piece(320, 255, ENEMY, 2)], exit_at(16, 0, 16))
scene(RES + "/sc/scene_48_0.dat", F17, [ENEMY], [piece(160, 271, ENEMY, 2), piece(400, 271, ENEMY, 2)],
      exit_at(17, 0, 17))


# ---- the bosses: the last fight and the ending ----
# Scene 43 (the last boss, entered from Gut_13_0's "=scene 43") and scene 44 (the ending, from Gut_14_1's
# "=scene 44"): the player keeps his x, y from the scene before (GameScreen2.updateScene), so both stand on the
# lowest floor (town) and he drops onto it. The boss is the scene's one enemy; no exits: scripts lead on.
scene(RES + "/sc/scene_43_0.dat", "town", [ENEMY], [piece(320, 303, ENEMY, 2)], [])
scene(RES + "/sc/scene_44_0.dat", "town", [], [], [])
# Scenes 22 and 29 (the second and third bosses), entered from map nodes 4 and 13 where unitTable puts the
# player (33, 255) and (337, 271): the boss is the scene's one enemy; its fall opens the exit that ends the level.
scene(RES + "/sc/scene_22_0.dat", F16, [ENEMY], [piece(240, 255, ENEMY, 2)], exit_at(16, 0, 16))
scene(RES + "/sc/scene_29_0.dat", F17, [ENEMY], [piece(160, 271, ENEMY, 2)], exit_at(17, 0, 17))


# ---- the world map's later areas: the scenes nodes 5-20 enter and the exits that lead on to their levels' ends ----
# scene: (cols, rows, floor row, next scene). A node's scene stands on a floor under the point unitTable[node][6], [7]
# puts the player (wide or tall where the numbers say so). Each scene's exit is the last two columns before its right
# wall, three tiles up from the floor; it leads to the next scene, where the player lands on tile (6, its floor row),
# or to scene 0 (never entered) where it ends the level (GameScreen2.updateState: the summary or the map).
LAND = 6
LATER = {14: (30, 20, 2, 16), 16: (30, 20, 17, 0),                                   # node 5
         17: (30, 88, 86, 18), 18: (25, 20, 17, 46), 46: (30, 20, 17, 0),             # node 6
         8: (45, 20, 6, 0),                                                           # node 7
         23: (30, 20, 11, 25), 25: (30, 20, 17, 0),                                   # node 8
         26: (30, 20, 11, 28), 28: (30, 20, 17, 0),                                   # node 9
         21: (30, 20, 16, 0),                                                         # node 12
         30: (30, 48, 45, 33), 33: (30, 20, 17, 0),                                   # node 15
         54: (30, 20, 16, 0),                                                         # node 16
         36: (50, 74, 72, 37), 37: (30, 20, 17, 0), 41: (25, 20, 17, 37),             # node 17
         55: (60, 50, 47, 0),                                                         # node 18
         42: (30, 20, 17, 0)}                                                         # node 20
# Scenes 33 and 37 end their level at entry 3 and 8: before it, entry 0 at the left end leads back (33) or on to
# scene 41 (37), and the entries between are doors not shipped (no tiles: never stepped on).
BEFORE = {33: (30, 3), 37: (41, 8)}
# Scenes 18 and 41 (their camera kept 5 tiles from the left, GameScreen2.updateScene, so they are 25 wide) hold
# the seals their setup names: BattleData.lockType pieces, lockCount of them.
SEALS = {18: (5, 1), 41: (11, 8)}


for sid, (cols, rows, row, to) in LATER.items():
    y = row * 16 - 1
    warps = [(cols - 3, max(row - 3, 0), 2, min(row, 3), to, 0, LAND, LATER[to][2] if to else 0, 3)]
    if sid in BEFORE:
        back, end = BEFORE[sid]
        warps = [(1, row - 3, 2, 3, back, 0, LAND, LATER[back][2], 3)] + [(0,) * 9] * (end - 1) + warps
    seal, count = SEALS.get(sid, (0, 0))
    pieces = [piece(144 + 32 * i, y, seal, 0) for i in range(count)]
    foes = [] if sid == 41 else [piece(cols * 16 - 120, y, ENEMY, 2)]
    scene(RES + "/sc/scene_%d_0.dat" % sid, floor_map(row, cols, rows), [ENEMY] + [seal] * (count > 0), foes + pieces, warps)
