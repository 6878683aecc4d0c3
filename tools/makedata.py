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


def write(path, *parts):
    with open(path, "wb") as f:
        f.write(b"".join(parts))


# test data: a string table as MathUtils.readStrings reads it without its text flag
write("src/test/resources/strings.bin", S(3), Str("残月"), Str(""), Str("舞救赎"))


# ---- the engine's world: /gd, /sc, /mp, /sp and the characters' images in /da ----


# ---- the game's own tables: items, synthesis, UI sheet, strings and scripts ----
