#!/usr/bin/env python3
"""Writes the placeholder art and sounds into src/main/resources.

Every image is a flat box of one colour (no drawn figure), every sound a silent MIDI file.
Run from the project's root: python3 tools/make_placeholders.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def png(name, width, height, rgb):
    row = b'\0' + bytes(rgb) * width
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    data = (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height))
            + chunk(b'IEND', b''))
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def silent_midi(name, seconds):
    # One track: a tempo of 500000 us per quarter at 480 ticks, then only the end of the track.
    ticks = int(seconds * 960)
    delta = bytes([0x80 | (ticks >> 14) & 0x7f, 0x80 | (ticks >> 7) & 0x7f, ticks & 0x7f])
    track = b'\0\xff\x51\x03\x07\xa1\x20' + delta + b'\xff\x2f\0'
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(b'MThd' + struct.pack('>IHHH', 6, 0, 1, 480) + b'MTrk' + struct.pack('>I', len(track)) + track)


png('title.png', 120, 44, (0, 0, 128))
png('logo.png', 71, 10, (200, 0, 0))
png('hbar1.png', 30, 3, (90, 90, 90))
png('hbar2.png', 30, 4, (90, 90, 90))
png('vbar1.png', 3, 123, (90, 90, 90))
png('beam01.png', 23, 42, (0, 160, 255))
png('beam02.png', 23, 42, (0, 100, 200))
png('soundon.png', 5, 5, (0, 220, 0))

# Sprite frames: (frame, size or (w, h), colour). Frames the level data does not name stay 1x1.
frames = {
    0: (8, (0, 200, 0)),        # boss
    1: (7, (220, 0, 0)),        # kind 4 raider
    2: (6, (60, 120, 255)),     # kind 20 raider
    3: (9, (255, 0, 255)),      # held fighter
    4: (8, (150, 0, 200)),      # damaged boss
    5: (9, (255, 255, 255)),    # fighter
    6: (8, (255, 140, 0)),      # enemy explosion
    7: (9, (255, 255, 0)),      # fighter explosion
    8: (7, (0, 255, 255)),      # bonus-round kinds 68-73
    9: (7, (255, 120, 160)),
    10: (7, (160, 255, 0)),
    11: (7, (255, 200, 100)),
    12: (7, (120, 120, 255)),
    13: (7, (200, 200, 200)),
    101: ((4, 12), (255, 0, 0)),     # stage badges 1, 5, 10, 20, 30, 50
    102: ((4, 12), (255, 160, 0)),
    103: ((8, 12), (255, 255, 0)),
    104: ((8, 12), (0, 255, 0)),
    105: ((8, 12), (0, 160, 255)),
    106: ((8, 12), (200, 0, 255)),
    107: ((7, 8), (255, 255, 255)),  # spare fighter
    108: ((7, 8), (255, 0, 0)),      # more spare fighters
    109: ((9, 8), (255, 0, 0)),      # score-bar label
}
for digit in range(10):
    frames[110 + digit] = ((7, 8), (255, 55 + 20 * digit, 200 - 20 * digit))
for popup in range(120, 127):
    frames[popup] = ((12, 8), (0, 255 - 25 * (popup - 120), 255))
for frame in range(127):
    size, colour = frames.get(frame, (1, (0, 0, 0)))
    width, height = size if isinstance(size, tuple) else (size, size)
    png('a%02d.png' % frame, width, height, colour)

# The songs table in GameCanvas: s0 starts a game, s1 plays on the title; s2 is not used.
for number in [0, 1] + list(range(3, 19)):
    silent_midi('s%d.mid' % number, 2.0 if number < 2 else 0.5 + (number % 4) * 0.25)
