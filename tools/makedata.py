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


# ---- the engine's world: /gd, /sc, /mp, /sp and the characters' images in /da ----


# ---- the game's own tables: items, synthesis, UI sheet, strings and scripts ----
