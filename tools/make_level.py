#!/usr/bin/env python3
"""Writes src/main/resources/SH07.bin, the level data that GameCanvas.loadResources decodes.

Our own simple layout. Format: a 16-bit table count, then per table a 16-bit row count, a 16-bit
column count, one bit width per column and the values row by row, packed MSB-first, each table
starting on a byte boundary. Run from the project's root: python3 tools/make_level.py
"""
import os
import struct

UP, UR, RIGHT, DR, DOWN, DL, LEFT, UL, HOLD = range(9)


def templates():
    # frames for the 8 directions, size, points in formation, points in flight, swoop limit
    rows = [(0, 8, 150, 400, 30), (1, 7, 80, 160, 30), (2, 6, 50, 100, 30), (3, 9, 500, 1000, 30),
            (4, 8, 150, 400, 30), (5, 9, 0, 0, 0), (6, 8, 0, 0, 0), (7, 9, 0, 0, 0)]
    rows += [(8 + k, 7, 100, 100, 0) for k in range(6)]   # bonus-round kinds 68-73
    return [[frame] * 8 + [size, still, flying, swoop] for frame, size, still, flying, swoop in rows]


def formation():
    # (first slot, count, left x, pitch, y, rank); slots 40-43 hold captured fighters above bosses
    rows = [(0, 4, 24, 12, 22, 1), (4, 8, 11, 9, 32, 2), (12, 8, 11, 9, 41, 3),
            (20, 10, 12, 7, 50, 4), (30, 10, 12, 7, 58, 5), (40, 4, 24, 12, 12, 0)]
    table = []
    for first, count, left, pitch, y, rank in rows:
        for i in range(count):
            x = left + i * pitch
            spread = abs(x + 4 - 46) / 4.0
            row = [0 if i < count // 2 else 1, x, y]
            for k in range(1, 8):
                row += [int(spread * k / 7 + 0.5), int(rank * 1.5 * k / 7 + 0.5)]
            table.append((first + i, row))
    return [row for _, row in sorted(table)]


def stages():
    table = []
    for r in range(31):
        level = r // 4
        bonus_round = (r + 1) % 4 == 3
        extras = 0 if bonus_round else min(2, (level + 1) // 2)
        table.append([max(0, min(4, 1 + level - j)) for j in range(4)]  # fire limit by survivors
                     + [min(4, level)]                   # shots while entering
                     + [extras] * 5                      # extras per row pair
                     + [max(20, 60 - 5 * level), 60,     # boss rest, beam hold
                        min(10, 6 + level // 2),         # rush threshold
                        1 if level >= 4 else 0,          # fast entry
                        1 if level >= 2 else 0,          # fast glide
                        min(6, 2 + level // 2),          # most divers at once
                        [10, 15, 20, 30][min(3, level // 2)]])
    return table


def normal_wave(variant):
    # Rows in pairs, one group each: (path, wait, fire delay, x, y, together, kind, 4 slots, 2 extras)
    rows = []
    for pair, (a, b) in enumerate([(20, 4), (0, 8), (12, 16), (24, 28), (32, 36)]):
        path = 4 * ((pair + variant) % 2)
        for side, first in enumerate((a, b)):
            kind = 0 if first == 0 else 4 if first < 20 else 20
            rows.append([path + side, 30, 8 + 4 * side, 20 if side == 0 else 64, 0, (pair + variant) % 2, kind]
                        + list(range(first, first + 4)) + [44 + len(rows) * 2, 45 + len(rows) * 2])
    return rows


def bonus_wave(number):
    # Both rows of a pair start at one x and launch in turn, so each group streams down one column
    rows = []
    for pair in range(5):
        path = 32 + 2 * ((number + pair) % 4)
        kind = 68 + (number + pair) % 6
        for side in range(2):
            first = 8 * pair + 4 * side
            rows.append([path + side, 20, 0, 36 + 4 * ((number + pair) % 3), 0, 1, kind]
                        + list(range(first, first + 4)) + [44 + len(rows) * 2, 45 + len(rows) * 2])
    return rows


def path(*steps):
    # (direction, frame, pixels): each entry moves count + 1 pixels
    return [(d, f, n - 1) for d, f, n in steps]


PATHS = [
    path((DOWN, 4, 40), (DR, 3, 20), (DOWN, 4, 10)),                          # 0/1 entry A
    path((DL, 5, 10), (LEFT, 6, 6), (UL, 7, 10), (UP, 0, 10)),                 # 2/3 its second leg
    path((DR, 3, 24), (DOWN, 4, 50)),                                         # 4/5 entry B
    path((DL, 5, 12), (UL, 7, 16), (UP, 0, 8)),                               # 6/7 its second leg
    path(*[(HOLD, f, 2) for f in range(8)]),                                   # 8/9 enemy explosion
    path(*[(HOLD, f, 4) for f in range(8)]),                                   # 10/11 fighter explosion
    path((UP, 0, 4), (UL, 7, 3), (LEFT, 6, 2), (DL, 5, 3)),                    # 12/13 dive start
    path((DOWN, 4, 30), (DR, 3, 12), (DOWN, 4, 40)),                           # 14/15 boss dive
    path((DOWN, 4, 46), (UP, 0, 40)),                                          # 16/17 kind-20 dive
    path((DOWN, 4, 70)),                                                       # 18/19 kind-4 dives
    path((DOWN, 4, 20), (DL, 5, 3), (DOWN, 4, 20), (DR, 3, 3), (DOWN, 4, 30)),  # 20/21
    path((DOWN, 4, 30), (DR, 3, 3), (DOWN, 4, 40)),                            # 22/23
    path((DOWN, 4, 20)),                                                       # 24/25 rush re-entry
    path((UP, 0, 37)),                                                         # 26/27 beam lifts the fighter
    path(*[(HOLD, f, 4) for f in range(8)]),                                   # 28/29 captured look
    path((DOWN, 4, 20), (DR, 3, 10), (DOWN, 4, 30)),                           # 30/31 extras leave
    path((DOWN, 4, 84), (DR, 3, 20), (DOWN, 4, 40)),                           # 32-39 bonus rounds
    path((DOWN, 4, 80), (DL, 5, 12), (DR, 3, 12), (DOWN, 4, 40)),
    path((DOWN, 4, 88), (DR, 3, 10), (RIGHT, 2, 8), (DR, 3, 10), (DOWN, 4, 30)),
    path((DOWN, 4, 82), (DR, 3, 16), (DL, 5, 16), (DOWN, 4, 30)),
]


def pack(tables):
    out = bytearray(struct.pack('>H', len(tables)))
    for table in tables:
        widths = [max(1, max(row[c] for row in table).bit_length()) for c in range(len(table[0]))]
        out += struct.pack('>HH', len(table), len(widths)) + bytes(widths)
        bits = ''.join(format(value, '0%db' % widths[c]) for row in table for c, value in enumerate(row))
        bits += '0' * (-len(bits) % 8)
        out += int(bits, 2).to_bytes(len(bits) // 8, 'big') if bits else b''
    return bytes(out)


tables = [[[0, 1, 1]], templates(), formation(), stages(), normal_wave(0), normal_wave(1), normal_wave(0)]
tables += [bonus_wave(n) for n in range(8)] + PATHS
blob = pack(tables)
assert len(blob) < 12000 - 4
with open(os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'SH07.bin'), 'wb') as f:
    f.write(blob)
