#!/usr/bin/env python3
"""Writes the game's resource packs /0 ... /20 into the directory given (the build's classes).

Every pack: u32 LE count, then per entry u32 LE length + bytes. The art is a blank placeholder
made of solid blocks (sprites.txt), the sounds are silent; the text (strings.txt), the menu and
HUD layouts (layouts.txt), the levels (levels.txt) and the cinematics (cinematics.txt) are the
plain text files beside this script. Python 3, standard library only.
"""
import colorsys
import os
import struct
import sys
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
RECORD = 12                     # shorts per object record
COMMAND_LENGTHS = [6, 2, 4, 0, 4, 6, 2, 2, 6, 4, 4, 4, 2, 3, 6, 1, 1, 1, 0, 2, 4, 2, 2, 2, 0, 2, 2,
               8, 2, 2, 3, 10, 6, 2, 1]  # GameScreen.commandLengths: argument bytes of commands >= 100
ARG_BYTES = {11: 4, 12: 4, 21: 4, 31: 4, 41: 4, 23: 4, 24: 4, 43: 4, 44: 4, 13: 5, 22: 2, 25: 2,
             32: 1, 42: 1, 34: 4, 35: 6, 36: 8, 37: 2, 38: 4, 39: 6}


def lines(name):
    """The file's lines without comments or blanks, as (line number, text)."""
    with open(os.path.join(HERE, name), encoding='utf-8') as f:
        for n, line in enumerate(f, 1):
            line = line.split('#', 1)[0].rstrip()
            if line.strip():
                yield n, line


def pack(entries):
    count = max(entries) + 1 if entries else 0
    out = bytearray(struct.pack('<I', count))
    for i in range(count):
        data = entries.get(i, b'')
        out += struct.pack('<I', len(data)) + data
    return bytes(out)


def typed(size, values):
    return struct.pack('<BI', size, len(values)) + struct.pack('<%d%s' % (len(values), 'bhi'[size // 2]), *values)


def record(values):
    values = (list(values) + [0] * RECORD)[:max(RECORD, len(values))]
    return bytes([len(values)]) + struct.pack('<%dh' % len(values), *values)


# ---- sprites (Sprite.load: version 1503, flag 0x01000000, ARGB8888 palettes, RLE modules)

def argb(hue, sat, val):
    r, g, b = colorsys.hsv_to_rgb(hue % 360 / 360.0, sat, min(val, 1.0))
    return 0xFF000000 | int(r * 255) << 16 | int(g * 255) << 8 | int(b * 255)


def rle(pixels):
    """Encoding 0x56F2: (run 1..127, colour index) pairs."""
    out, i = bytearray(), 0
    while i < len(pixels):
        j = i
        while j < len(pixels) and pixels[j] == pixels[i] and j - i < 127:
            j += 1
        out += bytes((j - i, pixels[i]))
        i = j
    return bytes(out)


def sprite(modules, frames, anims, palettes, ticks=10):
    """modules: (type, w, h, pixels) with type 0 (image) or 0xFD (marker);
    frames: lists of (module, x, y); anims: the frame each one shows."""
    out = bytearray(struct.pack('<HIH', 1503, 0x01000000, len(modules)))
    for kind, w, h, _ in modules:
        out += bytes((kind, w, h))
    fmodules = [fm for frame in frames for fm in frame]
    out += struct.pack('<H', len(fmodules))
    for m, x, y in fmodules:
        out += struct.pack('<BbbB', m & 0xFF, x, y, m >> 8 << 6)
    out += struct.pack('<H', len(frames))
    first = 0
    for frame in frames:
        out += struct.pack('<BH', len(frame), first)
        first += len(frame)
    for frame in frames:
        boxes = [(x, y, x + modules[m][1], y + modules[m][2]) for m, x, y in frame if modules[m][0] == 0]
        if boxes:
            x0, y0 = min(b[0] for b in boxes), min(b[1] for b in boxes)
            out += struct.pack('<bbBB', x0, y0, max(b[2] for b in boxes) - x0, max(b[3] for b in boxes) - y0)
        else:
            out += bytes(4)
    out += struct.pack('<H', len(anims))
    for f in anims:
        out += struct.pack('<BBbbB', f & 0xFF, ticks, 0, 0, f >> 8 << 6)
    out += struct.pack('<H', len(anims))
    for i in range(len(anims)):
        out += struct.pack('<BH', 1, i)
    out += struct.pack('<HBB', 0x8888, len(palettes), len(palettes[0]) & 0xFF)
    for pal in palettes:
        out += struct.pack('<%dI' % len(pal), *pal)
    out += struct.pack('<H', 0x56F2)
    for _, w, h, pixels in modules:
        data = rle(pixels)
        out += struct.pack('<H', len(data)) + data
    return bytes(out)


ANCHORS = {'c': (-1, -1), 'b': (-1, -2), 't': (-1, 0), 'tl': (0, 0), 'bl': (0, -2), 'br': (-2, -2)}


def block_sprite(w, h, anchor, hue, opts):
    """Frames of solid blocks: frame i is a w x h block in fill colour i % 6 placed by the anchor,
    or the block opts['f<i>'] = (x, y, w, h); animation i shows frame i % frames."""
    nframes, nanims, npal = opts.get('f', 128), opts.get('a', 128), opts.get('p', 3)
    val = opts.get('v', 80) / 100.0
    modules, index = [], {}

    def module(mw, mh, colour, border, key=None):
        key = key or (mw, mh, colour, border)
        if key not in index:
            px = [colour] * (mw * mh)
            if border and mw > 2 and mh > 2:
                for i in range(mw * mh):
                    if i < mw or i >= mw * (mh - 1) or i % mw in (0, mw - 1):
                        px[i] = 1
            index[key] = len(modules)
            modules.append((0, mw, mh, px))
        return index[key]

    def block(x, y, bw, bh, colour):
        """A block cut into pieces of at most 120 x 120 (and fmodule offsets within a byte)."""
        nx, ny = -(-bw // 120), -(-bh // 120)
        pw, ph = -(-bw // nx), -(-bh // ny)
        fms = []
        for j in range(ny):
            for i in range(nx):
                assert -128 <= x + i * pw <= 127 and -128 <= y + j * ph <= 127, 'block out of range'
                m = module(min(pw, bw - i * pw), min(ph, bh - j * ph), colour, nx * ny == 1)
                fms.append((m, x + i * pw, y + j * ph))
        return fms

    ax, ay = ANCHORS[anchor]
    frames = []
    for i in range(nframes):
        x, y, bw, bh = opts.get('f%d' % i, (ax * w // 2, ay * h // 2, w, h))
        frames.append(block(x, y, bw, bh, 2 + i % 6))
    while len(modules) < opts.get('m', 4):
        module(min(w, 120), min(h, 120), 2 + len(modules) % 6, True, len(modules))
    palettes = []
    for p in range(npal):
        hp = hue + 120 * p
        palettes.append([0, argb(hp, 0.6, val * 0.45)] + [argb(hp + 25 * k, 0.55, val) for k in range(6)])
    return sprite(modules, frames, [i % nframes for i in range(nanims)], palettes)


FONT_COLOURS = [0xFFF4F4F4, 0xFFFFC83C, 0xFF78C8FF]   # palette 0 text, 1 highlight, 2 other


def font_sprite(w, h, advance):
    """Frame 0 holds the metrics (ascent h, row height h + 2, line gap 2); glyph frames start with
    a marker whose x is the advance: 1 tall block (any character), 2 short block (lower case),
    3 a dot (punctuation), 4 the space."""
    low = -(-h * 2 // 3)
    modules = [(0xFD, 1, 1, []), (0, w, h, [1] * (w * h)), (0, w, low, [1] * (w * low)), (0, 2, 2, [1] * 4)]
    frames = [[(0, advance, -h), (0, 0, 2), (0, 0, 4)],
              [(0, advance, 0), (1, 0, -h)],
              [(0, advance, 0), (2, 0, -low)],
              [(0, 3, 0), (3, 0, -2)],
              [(0, advance, 0)]]
    return sprite(modules, frames, [1], [[0, c] for c in FONT_COLOURS])


def glyph_map():
    """Sprite.loadGlyphMap: 128 buckets, bucket c holds (c, its glyph frame); other chars use frame 1."""
    def frame(c):
        ch = chr(c)
        return 4 if ch == ' ' else 2 if 'a' <= ch <= 'z' else 3 if ch in '.,:;\'!`"' else 1
    return typed(2, [128] + [v for c in range(128) for v in (c, frame(c))])


def read_sprites():
    specs = {}
    for n, line in lines('sprites.txt'):
        t = line.split()
        p = int(t[0].lstrip('/'))
        lo, _, hi = t[1].partition('-')
        if t[2] == 'font':
            make = (font_sprite, [int(v) for v in t[3:6]])
        else:
            opts = {}
            for o in t[6:]:
                k, v = o.split('=')
                opts[k] = tuple(int(x) for x in v.split(',')) if ',' in v else int(v)
            make = (block_sprite, [int(t[2]), int(t[3]), t[4], int(t[5]), opts])
        for e in range(int(lo), int(hi or lo) + 1):
            specs[p, e] = make
    return specs


# ---- text, layouts, levels, cinematics

def string_tables():
    """strings.txt: 'table N' then 'id text' lines; '\\n' in a text is a new line."""
    tables, cur = {}, None
    for n, line in lines('strings.txt'):
        key, _, text = line.strip().partition(' ')
        if key == 'table':
            cur = tables.setdefault(int(text), {})
        else:
            assert int(key) not in cur, 'strings.txt:%d: id %s twice' % (n, key)
            cur[int(key)] = text.strip().replace('\\n', '\n')
    out = {}
    for t, strings in tables.items():
        texts = [strings.get(i, '').encode('utf-8') for i in range(max(strings) + 1)]
        offs = [0]
        for s in texts:
            offs.append(offs[-1] + len(s))
        out[t] = struct.pack('<%dH' % (len(texts) + 2), len(texts), *offs) + b''.join(texts)
    return out


def numbers(text):
    return [int(v, 0) for v in text.split()]


def layouts():
    """layouts.txt: 'layout N' then one object record per line, in slot order."""
    out, cur = {}, None
    for n, line in lines('layouts.txt'):
        if line.startswith('layout'):
            cur = int(line.split()[1])
            out[cur] = b''
        else:
            out[cur] += record(numbers(line))
    return out


def levels():
    """levels.txt: a legend, then per level its objects and its map rows."""
    legend, maps, objects, fill3 = {}, {}, {}, {}
    cur = None
    for n, line in lines('levels.txt'):
        t = line.split()
        if t[0] == 'legend':
            legend[t[1]] = [int(v) for v in t[2:6]]
        elif t[0] == 'level':
            cur = int(t[1])
            maps[cur], objects[cur] = [], b''
        elif t[0] == 'object':
            objects[cur] += record(numbers(line[6:]))
        elif t[0] == 'layer3':
            fill3[cur] = int(t[1])
        else:
            maps[cur].append(t[0])
    out = {}
    for level, rows in maps.items():
        w, h = len(rows[0]), len(rows)
        assert w >= 10 and all(len(r) == w for r in rows), 'level %d: rows of %d' % (level, w)
        cells = [legend[c] for r in rows for c in r]
        size = struct.pack('<HH', w, h)
        layer = lambda k: [size, bytes(c[k] for c in cells), bytes(w * h)]
        layer3 = layer(3) if level not in fill3 else [size, bytes([fill3[level]] * (w * h)), bytes(w * h)]
        coll = bytes(c[0] for c in cells)
        # entry 1: the level's cinematics, decoded by load step 8 (unloadLevel drops the boot ones)
        out[level] = dict(enumerate([objects[level], cinematics()] + layer(1) + layer(2) + layer3 +
                                    [size, coll]))
    return out


def cinematics():
    """cinematics.txt, in GameScreen.decodeTable's layout: u8 count; per cinematic u16 id, u8 tracks,
    2 spare bytes; per track u8 type, a spare byte, [u16 object for types 2, 3], u16 keys; per key
    u16 time, u8 commands, each a u8 code and its arguments (bN a byte, wN a short)."""
    cins = []
    for n, line in lines('cinematics.txt'):
        t = line.split()
        if t[0] == 'cinematic':
            cins.append((int(t[1]), []))
        elif t[0] == 'track':
            cins[-1][1].append((int(t[1]), int(t[2]) if len(t) > 2 else 0, []))
        else:
            cmds = []
            for tok in t[2:]:
                if tok[0] in 'bw':
                    v = int(tok[1:])
                    cmds[-1][1].append(struct.pack('<B', v & 0xFF) if tok[0] == 'b' else struct.pack('<H', v & 0xFFFF))
                else:
                    cmds.append((int(tok), []))
            for code, args in cmds:
                want = COMMAND_LENGTHS[code - 100] if code >= 100 else ARG_BYTES.get(code, 0)
                assert len(b''.join(args)) == want, 'cinematics.txt:%d: code %d takes %d bytes' % (n, code, want)
            cins[-1][1][-1][2].append((int(t[1]), cmds))
    out = bytearray([len(cins)])
    for cid, tracks in cins:
        out += struct.pack('<HBH', cid, len(tracks), 0)
        for kind, obj, keys in tracks:
            out += bytes((kind, 0)) + (struct.pack('<H', obj) if kind in (2, 3) else b'')
            out += struct.pack('<H', len(keys))
            for time, cmds in keys:
                out += struct.pack('<HB', time, len(cmds))
                for code, args in cmds:
                    out += bytes([code]) + b''.join(args)
    return bytes(out)


# ---- the title image and the sounds

def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) +
            chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def wav(samples=800):
    """Silence: RIFF PCM, 8 kHz, 8-bit mono."""
    return (b'RIFF' + struct.pack('<I', 36 + samples) + b'WAVEfmt ' +
            struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', samples) +
            b'\x80' * samples)


def main(out):
    packs = {p: {} for p in range(21)}
    for (p, e), (make, args) in read_sprites().items():
        packs[p][e] = make(*args)
    packs[3].update({0: glyph_map(), 1: glyph_map(), 7: png(24, 12, (200, 40, 40))})
    packs[1] = layouts()
    packs[1][33] = cinematics()
    packs[7] = {i: struct.pack('<HH', 0, 1) for i in range(15)}   # module maps: module 0 shows 1
    for level, entries in levels().items():
        packs[9 + level] = entries
    packs[18] = string_tables()
    packs[19] = {0: typed(4, [0])}
    packs[20] = {i: wav() for i in range(33)}
    os.makedirs(out, exist_ok=True)
    for p, entries in packs.items():
        with open(os.path.join(out, str(p)), 'wb') as f:
            f.write(pack(entries))


if __name__ == '__main__':
    main(sys.argv[1])
