#!/usr/bin/env python3
"""Writes every resource file the MIDlet reads into src/main/resources.

Python 3 standard library only. Run from anywhere: python3 tools/make_resources.py
Layouts follow the readers (DataResource, BitmapFont.loadFontMap, GameCanvas.InitLabelLanguage
and InitFileLanguage, GameBoard.loadLevel, LevelData.loadLevels, SpriteMapLoader.loadData).
Art is placeholder: blank, or flat colours for what a player must see (bricks, paddle, balls,
drops, map markers, window, selection bar, loading frames, soft keys). Sounds are empty MIDI.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


# ---------------------------------------------------------------- PNG canvas
class Img:
    """Palette image; colour 0 is fully transparent, others are 0xRRGGBB (opaque)."""

    def __init__(self, w, h, fill=None):
        self.w, self.h = w, h
        self.pal = [None]
        self.px = bytearray(w * h)
        if fill is not None:
            self.rect(0, 0, w, h, fill)

    def idx(self, c):
        if c not in self.pal:
            self.pal.append(c)
        return self.pal.index(c)

    def set(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[y * self.w + x] = self.idx(c)

    def rect(self, x, y, w, h, c):
        for j in range(y, y + h):
            for i in range(x, x + w):
                self.set(i, j, c)

    def frame(self, x, y, w, h, c, t=1):
        self.rect(x, y, w, t, c)
        self.rect(x, y + h - t, w, t, c)
        self.rect(x, y, t, h, c)
        self.rect(x + w - t, y, t, h, c)

    def disk(self, x, y, w, h, c, ring=0):
        """Ellipse filling the box (x,y,w,h); ring>0 keeps only an outline that thick."""
        cx, cy, rx, ry = x + w / 2, y + h / 2, w / 2, h / 2
        for j in range(y, y + h):
            for i in range(x, x + w):
                d = ((i + .5 - cx) / rx) ** 2 + ((j + .5 - cy) / ry) ** 2
                if d <= 1 and (not ring or d >= ((min(rx, ry) - ring) / min(rx, ry)) ** 2):
                    self.set(i, j, c)

    def tri(self, x, y, s, c, d):
        """Solid triangle in an s x s box pointing d: 'u', 'd', 'l' or 'r'."""
        for a in range(s):
            half = a * (s // 2) // max(s - 1, 1)
            for b in range(s // 2 - half, s // 2 + half + 1):
                i, j = {'u': (b, a), 'd': (b, s - 1 - a), 'l': (a, b), 'r': (s - 1 - a, b)}[d]
                self.set(x + i, y + j, c)

    def png(self):
        def chunk(t, d):
            return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
        pal = [(0, 0, 0)] + [((c >> 16) & 255, (c >> 8) & 255, c & 255) for c in self.pal[1:]]
        raw = b''.join(b'\0' + bytes(self.px[y * self.w:(y + 1) * self.w]) for y in range(self.h))
        return (b'\x89PNG\r\n\x1a\n'
                + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 3, 0, 0, 0))
                + chunk(b'PLTE', b''.join(bytes(p) for p in pal))
                + chunk(b'tRNS', b'\0')
                + chunk(b'IDAT', zlib.compress(raw, 9))
                + chunk(b'IEND', b''))


def blank(w, h):
    return Img(w, h).png()


def flat(w, h, c):
    return Img(w, h, c).png()


WHITE, BLACK, YELLOW, ORANGE, RED = 0xFFFFFF, 0x000000, 0xFFD020, 0xFF8000, 0xE02020

# ---------------------------------------------------------------- 5x7 font
# Columns of each glyph for ASCII 32..126, bit 0 = top row.
FONT = bytes.fromhex(
    '0000000000' '00005F0000' '0007000700' '147F147F14' '242A7F2A12' '2313086462' '3649552250'
    '0005030000' '001C224100' '0041221C00' '14083E0814' '08083E0808' '0050300000' '0808080808'
    '0060600000' '2010080402' '3E5149453E' '00427F4000' '4261514946' '2141454B31' '1814127F10'
    '2745454539' '3C4A494930' '0171090503' '3649494936' '064949291E' '0036360000' '0056360000'
    '0814224100' '1414141414' '0041221408' '0201510906' '324979413E' '7E1111117E' '7F49494936'
    '3E41414122' '7F4141221C' '7F49494941' '7F09090901' '3E4149497A' '7F0808087F' '00417F4100'
    '2040413F01' '7F08142241' '7F40404040' '7F020C027F' '7F0408107F' '3E4141413E' '7F09090906'
    '3E4151215E' '7F09192946' '4649494931' '01017F0101' '3F4040403F' '1F2040201F' '3F4038403F'
    '6314081463' '0708700807' '6151494543' '007F414100' '0204081020' '0041417F00' '0402010204'
    '4040404040' '0001020400' '2054545478' '7F48444438' '3844444420' '384444487F' '3854545418'
    '087E090102' '0C5252523E' '7F08040478' '00447D4000' '2040443D00' '7F10284400' '00417F4000'
    '7C04180478' '7C08040478' '3844444438' '7C14141408' '081414187C' '7C08040408' '4854545420'
    '043F444020' '3C4040207C' '1C2040201C' '3C4030403C' '4428102844' '0C5050503C' '4464544C44'
    '0008364100' '00007F0000' '0041360800' '0201020402')
CW, CH = 6, 9          # atlas cell; glyph rows 1..7, 1 px shadow right/down


def glyph(img, ch, ox, oy, colour):
    """Draws ch with its shadow at (ox,oy); returns (first, last) used column or None."""
    cols = FONT[(ord(ch) - 32) * 5:(ord(ch) - 31) * 5]
    on = {(i, b + 1) for i in range(5) for b in range(7) if cols[i] >> b & 1}
    for i, j in on:
        img.set(ox + i, oy + j, colour)
    for i, j in on:
        if (i + 1, j + 1) not in on:
            img.set(ox + i + 1, oy + j + 1, BLACK)
    used = sorted({i for i, _ in on})
    return (used[0], used[-1]) if used else None


def font_bin():
    atlas = Img(16 * CW, 6 * CH)
    rects = []
    for k in range(95):
        ox, oy = k % 16 * CW, k // 16 * CH
        r = glyph(atlas, chr(32 + k), ox, oy, WHITE)
        l, rt = (ox, ox + 4) if r is None else (ox + r[0], ox + r[1] + 2)
        rects.append((l, oy, rt, oy + CH))
    space = rects[0]
    lf = (space[0], space[1], space[0] + 1, space[3])
    rects = [space, lf] + [space] * 30 + rects           # code = ASCII for 32..126
    charset = ' \n' + ''.join(chr(c) for c in range(2, 32)) + ''.join(chr(c) for c in range(32, 127))
    png = atlas.png()
    cs = charset.encode('latin-1')                          # all < 0x80 and > 0: modified UTF-8
    return (struct.pack('>H', len(cs)) + cs + struct.pack('>hh', CH, len(rects))
            + b''.join(bytes(r) for r in rects) + struct.pack('>h', len(png)) + png)


def digits():
    """ScorePopups medal strip: 11 frames stacked, '0'..'9' then ':'."""
    img = Img(CW, CH * 11)
    for k, ch in enumerate('0123456789:'):
        glyph(img, ch, 0, k * CH, YELLOW)
    return img.png()


# ---------------------------------------------------------------- DataResource packs
def pack(first, entries):
    """Header s4 bodyLen + 31 ignored bytes, s4 first id, absolute s4 offsets, s4 size + data."""
    base = 39 + 4 * len(entries)
    where, blobs, pos = {}, [], base
    for e in entries:
        if e not in where:
            where[e] = pos
            blobs.append(struct.pack('>i', len(e)) + e)
            pos += 4 + len(e)
    body = struct.pack('>i', first) + b''.join(struct.pack('>i', where[e]) for e in entries) + b''.join(blobs)
    return struct.pack('>i', len(body)) + bytes(31) + body


MIDI = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'


def pack4():
    border = flat(7, 7, 0x6080C0)
    arrows = Img(7, 14)
    arrows.tri(0, 0, 7, WHITE, 'u')
    arrows.tri(0, 7, 7, WHITE, 'd')
    return pack(9, [border] * 8 + [flat(8, 8, 0x102040),   # 9-16 borders, 17 centre fill
                                   arrows.png(),            # 18 scroll arrows
                                   blank(176, 24),          # 19 banner
                                   flat(176, CH, 0xC05000)])  # 20 selection bar


def pack10():
    e = {}
    e[22] = blank(12, 12)                                   # star / hudIcon
    e[23] = blank(178, 120)                                 # portraits: 2 rows, 178 wide
    for i, (s, c, ring) in enumerate([(6, WHITE, 0), (20, WHITE, 2), (6, YELLOW, 0),
                                      (20, YELLOW, 2), (16, 0xA0A0A0, 2)]):
        img = Img(s, s)
        img.disk(0, 0, s, s, c, ring)
        e[24 + i] = img.png()                               # 24-28 map level markers
    img = Img(80, 20)
    for k in range(4):
        img.frame(k * 20 + k % 2, k % 2, 20 - 2 * (k % 2), 20 - 2 * (k % 2), RED, 2)
    e[29] = img.png()                                       # level cursor, 4 frames across
    e[30] = blank(50, 50)                                   # pulse 2x2
    img = Img(72, 24)
    img.disk(48 + 4, 4, 16, 16, YELLOW)
    e[31] = img.png()                                       # award, 3 cells (cell 2 = boss drop)
    for i, d in ((32, 'l'), (33, 'r')):
        img = Img(16, 16)
        img.tri(2, 2, 12, WHITE, d)
        e[i] = img.png()                                    # lane arrows
    ball = Img(10, 10)
    ball.disk(0, 0, 10, 10, WHITE)
    e[34] = e[46] = ball.png()                              # ball stock, ball
    e[35] = blank(32, 128)                                  # sparkle, 4 frames stacked
    e[36] = e[37] = blank(8, 24)                            # flicker, 3 frames stacked
    img = Img(10, 60)
    for k, w in enumerate((10, 8, 4, 2, 4, 8)):
        img.disk((10 - w) // 2, k * 10, w, 10, YELLOW)
    e[38] = img.png()                                       # coins, 6 frames stacked
    img = Img(108, 24)
    hues = [0xFF4040, 0x40FF40, 0x4080FF, 0xFFFF40, 0xFF40FF, 0x40FFFF, 0xFF9030, 0xC0C0C0, 0x9060FF]
    for k in range(18):
        img.disk(k % 9 * 12 + 1, k // 9 * 12 + 1, 10, 10, hues[k % 9])
        img.rect(k % 9 * 12 + 5, k // 9 * 12 + 5, 2, 2, WHITE)
    e[39] = img.png()                                       # power-up drops, 9 x 2 cells
    img = Img(111, 160)
    for k in range(12):
        img.disk(k % 3 * 37 + 4, k // 3 * 40 + 4, 29, 32, 0xA040E0)
    e[40] = img.png()                                       # enemy, 3 x 4 cells of 37x40
    e[41] = flat(10, 10, 0x404040)                          # loading frame, idle
    e[45] = flat(10, 10, WHITE)                             # loading frame, active
    e[42] = blank(60, 20)                                   # result panel, 3 cells
    e[43] = blank(64, 16)                                   # reward grades, 4 cells
    e[44] = blank(60, 20)                                   # award holder, 3 cells
    img = Img(10, 10)
    img.disk(0, 0, 10, 10, ORANGE)
    e[47] = img.png()                                       # alternate ball
    e[48] = digits()                                        # digits strip
    img = Img(5, 5)
    img.disk(0, 0, 5, 5, YELLOW)
    e[49] = img.png()                                       # aim spark
    img = Img(146, 40)
    for y in (0, 20):
        for x, w, c in ((0, 63, 0x40C0FF), (62, 45, 0x40A0FF), (106, 28, 0x4080FF)):
            img.rect(x + 1, y + 3, w - 2, 7, c)
            img.rect(x + 1, y + 3, w - 2, 1, WHITE)
    img.rect(139, 0, 4, 16, 0xA0A0A0)                       # side gun (136,0,10,25)
    img.rect(141, 34, 5, 6, YELLOW)                         # projectile (141,34,5,6)
    e[50] = img.png()                                       # paddles, guns, projectile
    e[51] = blank(56, 48)                                   # dust cells, 2 x 4
    img = Img(48, 5)
    img.rect(16, 0, 16, 5, ORANGE)
    img.rect(32, 0, 16, 5, RED)
    e[52] = img.png()                                       # paddle charge, 3 cells
    img = Img(112, 96)
    cols = [0xE04040, 0xF09020, 0xE0D030, 0x40C040, 0x30B0E0, 0x5060F0, 0xC050E0, 0xA0A0A0]
    for f in range(64):
        c = cols[f & 7]
        if f >= 32:                                         # alternate looks: lighter
            c = sum(((c >> s & 255) + 255) // 2 << s for s in (0, 8, 16))
        x, y = f % 8 * 14, f // 8 * 12
        img.rect(x, y, 14, 12, c)
        img.frame(x, y, 14, 12, 0x202020)
    e[53] = img.png()                                       # bricks: 8 x 8 cells of 14x12
    e[54] = flat(14, 12, WHITE)                             # brick pop flash
    for i in range(55, 61):
        e[i] = blank(1, 1)                                  # unused ids, keep the table whole
    img = Img(14, 12)
    img.frame(0, 0, 14, 12, 0x40FFFF)
    e[61] = img.png()                                       # brick overlay (bounce flag)
    e[62] = blank(60, 120)                                  # pop frames, 2 x 4 of 30x30
    return pack(22, [e[i] for i in range(22, 63)])


WORLD = [(0x101C34, 0x4A5A80), (0x2A1E10, 0x806040), (0x0E2A2E, 0x408088),
         (0x2E1010, 0x884040), (0x1E1030, 0x6A4A90)]


def world_texture(w):
    """Per-world atlas: one full-screen background (walls, HUD strip, field)."""
    field, wall = WORLD[w]
    img = Img(176, 220, field)
    img.rect(0, 0, 176, 27, 0x181818)
    img.rect(0, 27, 11, 193, wall)
    img.rect(165, 27, 11, 193, wall)
    return img.png()


# ---------------------------------------------------------------- texts
S = {
    0: 'English', 1: 'Francais', 2: 'Deutsch', 3: 'Espanol', 4: 'Italiano', 5: 'Misc',
    6: 'More games', 7: 'Play', 8: 'Survival', 9: 'Options', 10: 'Quit', 11: 'New game',
    12: 'Game in progress', 13: 'Continue game', 14: 'Are you sure?', 15: 'Credits',
    16: 'Language', 17: 'No', 18: 'Yes', 19: 'Sound: on', 20: 'Sound: off', 21: 'Best scores',
    22: 'A brick breaker game.\nArt, sound and text\nare placeholders.',
    23: 'Main menu', 24: 'Scores', 25: 'Continue', 26: 'Restart', 27: 'Quit', 28: 'Menu',
    29: "Today's score", 30: 'Press 5', 31: 'Rules', 32: 'Help',
    33: 'Bounce the ball off the paddle to break every brick. Catch coins and power-ups. '
        'Do not let the ball fall.',
    34: 'Left/Right or 4/6: move\nFire or 5: launch\nHold Down or 8: charge',
    35: 'Controls',
    # Speech bubbles: the first char is the speaker, P = Phil, H = Harriet, G = genie.
    36: 'GWelcome!', 37: 'GLoading...', 38: 'GBreak all the bricks to move on!', 39: 'GGood luck!',
    40: 'GPick a level on the map.', 41: 'GWelcome back!', 42: "GLet's go on.",
    43: 'PPhil: pick me!', 44: 'HHarriet: no, me!', 45: 'GCatch me if you can!',
    46: 'PPhil: round 2, easy.', 47: 'HHarriet: my turn.', 48: 'GRound 2! I am back!',
    49: 'PPhil: round 3, go!', 50: 'HHarriet: leave it to me.', 51: 'PPhil: round 4!',
    52: 'HHarriet: I can do it.', 53: 'PPhil: last round!', 54: 'HHarriet: let me finish.',
    55: 'PPhil is ready.', 56: 'HHarriet is ready.',
    57: 'GNo balls left, Harriet.', 58: 'GTry again.', 59: "GDon't give up.",
    60: 'GNo balls left, Phil.', 61: 'GTry again.', 62: "GDon't give up.", 63: 'GYou won gems!',
    64: 'GCheckpoint 1: beat the genie!',
    # Power-up names, shown as they are (string 65 + event - 1).
    65: 'Faster', 66: 'Power 2', 67: 'Aim', 68: 'Guns', 69: 'Slow balls', 70: 'Wide paddle',
    71: 'Extra ball', 72: 'Flash', 73: 'Bonus', 74: 'Freeze', 75: 'Slower', 76: 'Fast balls',
    77: 'Ghost ball', 78: 'Coins lost', 79: 'Power 15', 80: 'Small paddle', 81: 'Power 17',
    82: 'Fire ball',
    83: 'GCheckpoint 1 cleared!', 84: 'GCheckpoint 2: beat the genie!', 85: 'GCheckpoint 2 cleared!',
    86: 'GCheckpoint 3: beat the genie!', 87: 'GCheckpoint 3 cleared!',
    88: 'GCheckpoint 4: beat the genie!', 89: 'GCheckpoint 4 cleared!',
    90: 'GCheckpoint 5: beat the genie!', 91: 'GCheckpoint 5 cleared!', 92: 'GYou beat me!',
    93: 'GThe land is free.', 94: 'GWell played.', 95: 'GThank you!', 96: 'GSee you soon.',
    97: 'GThe end.', 98: 'GHit the genie with the ball!',
    99: 'GYou need *GEM*gems to go on.', 100: 'PPhil: I need a rest.', 101: 'HHarriet: I need a rest.',
    102: 'Level', 103: 'GGet ready!', 104: 'Catch the ball!',
    105: 'Green Hills', 106: 'Sand Dunes', 107: 'Ice Caves', 108: 'Fire Peak', 109: 'Cloud Town',
    110: 'Score', 111: 'Gold', 112: 'Total', 113: 'GMultiball!', 114: 'GCatch them all!',
    115: 'PPhil: let me play.', 116: 'PPhil: I am ready.', 117: 'PPhil: watch this.',
    118: 'PPhil: easy one.', 119: 'PPhil: my turn.',
    120: 'HHarriet: let me play.', 121: 'HHarriet: I am ready.', 122: 'HHarriet: watch this.',
    123: 'HHarriet: easy one.', 124: 'HHarriet: my turn.',
    125: 'The end', 126: 'You have', 127: 'gold.', 128: 'Well done!', 129: 'Thanks for playing!',
    130: 'Game over', 131: 'Congratulations!', 132: 'Adventure', 133: 'Adventure', 134: 'Survival',
}


def lg_file():
    """u2 count, then per string u2 length + glyph codes (ASCII, space 0, newline 1)."""
    out = [struct.pack('>H', 135)]
    for i in range(135):
        s = S[i].encode('ascii').replace(b' ', b'\0').replace(b'\n', b'\1')
        out.append(struct.pack('>H', len(s)) + s)
    return b''.join(out)


# ---------------------------------------------------------------- levels
TILE_INFO = [0x00, 0x00, 0x09, 0x02, 0x00]   # types 1,2,5 plain; 3 takes 2 hits (-> 1); 4 splits


def layout(i):
    k = i % 8
    cells = []
    for y in range(9):
        for x in range(11):
            on = [1 <= y <= 3 and 1 <= x <= 9,
                  1 <= y <= 5 and y - 1 <= x <= 11 - y,
                  y <= 6 and (x + y) % 2 == 0,
                  abs(x - 5) + abs(y - 4) <= 4,
                  x % 2 == 0 and 1 <= y <= 6,
                  1 <= x <= 9 and 1 <= y <= 7 and (x in (1, 9) or y in (1, 4, 7)),
                  2 <= y <= 5 and (1 <= x <= 4 or 6 <= x <= 9),
                  y % 2 == 0 and y <= 6][k]
            if on:
                cells.append((x, y))
    return cells


def level_record(i):
    w = min(i // 10, 4)
    bonus = i < 50 and i % 10 == 9
    tiles = []
    if bonus:
        cells = [(x, 0) for x in range(3, 8)]
    else:
        cells = layout(i)
    for n, (x, y) in enumerate(cells):
        t = [1 + (y + i) % 2 if y % 3 else 5]
        if w >= 1 and y == min(c[1] for c in cells):
            t = [3]                                        # top row takes two hits
        if w >= 2 and (x * 5 + y * 3 + i) % 13 == 0:
            t = [4]                                        # splits its neighbours
        if w >= 3 and (x + y + i) % 4 == 0:
            t = t + [1]                                    # a second layer drops in
        if not bonus and (x * 7 + y * 3 + i) % 11 == 0:
            t[0] = (t[0], 1)                               # drops a coin
        elif not bonus and n == len(cells) // 2:
            t[0] = (t[0], 9 if i % 2 else 8)               # extra ball / wide paddle
        tiles.append((x, y, t))
    count = sum(len(t) for _, _, t in tiles)
    body = b''
    for x, y, t in tiles:
        body += bytes((x, y, len(t)))
        for v in t:
            body += bytes((0x40 + v[0], v[1])) if isinstance(v, tuple) else bytes((v,))
    goals = [(0, 128), (2, 1), (3, 50)] if bonus else [(0, count * 3 // 4 << 7), (2, 2), (3, 40 * count)]
    head = struct.pack('>bBbhBB5x', w, 1 if bonus else 0, 4, len(tiles), 0, 1 if bonus else 0)
    head += b''.join(struct.pack('>HH', a, b) for a, b in goals) + bytes(4)
    return head + body


def levels_set():
    recs = [level_record(i) for i in range(51)]
    offs, pos = [], 0
    for r in recs:
        offs.append(pos)
        pos += len(r)
    return (bytes((len(TILE_INFO),)) + bytes(TILE_INFO) + b''.join(struct.pack('>H', o) for o in offs)
            + b''.join(recs))


def pts():
    """One target: the whole 176x220 world texture, from (0,0)."""
    return bytes(2) + struct.pack('>hh', 1, 0) + struct.pack('>ii', 0, 176 << 16 | 220)


def ptd():
    """One sprite: target 0 at screen (0,0), no flip."""
    return bytes(2) + struct.pack('>hh', 176, 220) + bytes(14) + struct.pack('>hi', 1, 0)


# ---------------------------------------------------------------- write
def main():
    files = {
        'res/data.res': pack(1, [MIDI] * 8),
        'res/data4.res': pack4(),
        'res/data10.res': pack10(),
        'res/data18.res': pack(60, [blank(161, 218)]),
        'font.bin': font_bin(),
        'lang.ini': b'EN\r\nFR\r\nDE\r\nES\r\nIT\r\n',
        'levels.set': levels_set(),
    }
    soft = Img(60, 10)
    for k, c in enumerate((0x40C040, 0xE04040, 0xE0C040, 0x909090, 0x4080E0)):
        soft.rect(k * 12 + 1, 1, 10, 8, c)
    files['softkey.png'] = soft.png()                      # VALID, BACK, PAUSE, 3, UNDO
    for w in range(5):
        files['res/data%d.res' % (13 + w)] = pack(55 + w, [world_texture(w)])
        files['back_%d_t.pts' % w] = pts()
        files['back_%d_1.ptd' % w] = ptd()
    for name in ('logo', 'PMlogo', 'splash', 'WapLink1', 'NoWapLink1'):
        files[name + '.png'] = blank(1, 1)
    for code in ('EN', 'FR', 'DE', 'ES', 'IT'):
        files['LG_' + code] = lg_file()
    for name, data in sorted(files.items()):
        path = os.path.join(OUT, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(data)
        print('%6d %s' % (len(data), name))


if __name__ == '__main__':
    main()
