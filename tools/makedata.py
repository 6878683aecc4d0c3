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


# ---- the game's own tables: items, synthesis, UI sheet, strings and scripts ----
