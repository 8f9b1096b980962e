#!/usr/bin/env python3
"""STAND-IN for the hardware, not part of KBMonitor: KBZB buffer power supplies
(KBZB-38, -39, -40) on a PKKB bus (RS485), reached either through a KBI-01
LAN-to-RS485 converter (UDP) or a serial line (here a pseudo-terminal).
It keeps an index table and strings for each device, answers the PKKB frames
addressed to its devices and keeps what is written. Python 3 standard library only.

  kbzb_bus.py --udp 127.0.0.1:4001 --dev 5:12 --dev 6:14 --dev 7:13
  kbzb_bus.py --pty --dev 5:12        (prints the pseudo-terminal's path)

TYPE is a KabeDeviceType value: 12 KBZB-38, 14 KBZB-39, 13 KBZB-40.
Commands on stdin: set ADDR INDEX VALUE | mute ADDR | unmute ADDR
"""
import argparse
import os
import select
import socket
import sys
import threading
import tty

SOF, EOF, ESC = 0xAA, 0xAB, 0xAC
CRC_SEED = 0x6A
READ, WRITE, READBLOCK, ANSWER, READSTRING, WRITESTRING = 1, 2, 3, 5, 6, 7
ADRO, ADRN, DL_CRC1, ACKEX, POZ_NEG = 0x40, 0x20, 0x10, 0x02, 0x01
TABLE_SIZE = 43
STR_SERIALNO, STR_CPUID, STR_USER, STR_CONFIGURATION = 10, 11, 12, 17

lock = threading.Lock()


def l1_encode(data):
    out = bytearray([SOF])
    for b in data:
        if b in (SOF, EOF, ESC):
            out += bytes([ESC, b - SOF + 1])
        else:
            out.append(b)
    out.append(EOF)
    return bytes(out)


def l1_frames(buf):
    """Cuts whole frames (SOF..EOF) out of buf; returns (decoded frames, rest)."""
    frames = []
    while True:
        start = buf.find(bytes([SOF]))
        if start < 0:
            return frames, bytearray()
        end = buf.find(bytes([EOF]), start)
        if end < 0:
            return frames, buf[start:]
        raw, out, i = buf[start + 1:end], bytearray(), 0
        while i < len(raw):
            if raw[i] == ESC and i + 1 < len(raw):
                i += 1
                out.append(raw[i] + SOF - 1)
            else:
                out.append(raw[i])
            i += 1
        frames.append(bytes(out))
        buf = buf[end + 1:]


def l2_encode(dst, src, data, ack_bits=0):
    body = bytearray([ADRO | ADRN | DL_CRC1 | ack_bits, dst, src, len(data)]) + data
    return bytes(body + bytes([(CRC_SEED + sum(body)) & 0xFF]))


def l2_decode(frame):
    """Returns (dst, src, data) of a frame with length and a good CRC, else None."""
    try:
        head, i = frame[0], 1
        if head & 0x80:
            i += 1
        dst = src = None
        if head & ADRO:
            dst, i = frame[i], i + 1
        if head & ADRN:
            src, i = frame[i], i + 1
        if (head >> 3) & 3 != 2:
            return None
        n = frame[i]
        data = frame[i + 1:i + 1 + n]
        if len(data) != n or (CRC_SEED + sum(frame[:i + 1 + n])) & 0xFF != frame[i + 1 + n]:
            return None
        return dst, src, data
    except IndexError:
        return None


def word(value):
    return bytes([value & 0xFF, (value >> 8) & 0xFF])


class Device:
    def __init__(self, addr, typ):
        self.addr, self.typ, self.muted = addr, typ, False
        t = bytearray(TABLE_SIZE)
        t[3], t[4] = addr, typ
        t[14] = 0x06                         # both main fuses whole
        t[17] = 230                          # mains voltage
        temperature = 400 if typ == 12 else 2500   # KBZB-38: 1/16 deg, others: 0.01 deg
        t[18:30] = word(27300) + word(1500) + word(27200) + word(300) + word(120) + word(temperature)
        t[31] = 2                            # aku mode: maintenance
        t[39], t[40], t[41], t[42] = (0, 1, 1, 17) if typ == 12 else (1, 0, 4, 17)
        self.table = t
        model = (0, 0x0101) if typ == 12 else (1, 0x0400)
        config = "%02X%02X" % (typ, model[0]) + "".join("%04X" % v for v in (
            model[1], 17000, 24000, 1000, 3662, 3662, 1000, 300, 30000, 21000, 23496,
            27408, 1500, 500, 28008, 2500, 3662, 200)) + "%02X" % 76
        self.strings = {STR_SERIALNO: "KB%02d%04d" % (typ, addr), STR_CPUID: "%08X" % (0x3A000000 + addr),
                        STR_USER: "Zasilacz %d" % addr, STR_CONFIGURATION: config}

    def answer(self, data):
        """Answer payload and ack bits for a request payload."""
        cmd, idx = data[0], data[1] if len(data) > 1 else 0
        if cmd == READ and idx < TABLE_SIZE:
            return bytes([ANSWER, idx, self.table[idx]]), 0
        if cmd == READBLOCK and len(data) > 2:
            return bytes([ANSWER, idx]) + bytes(self.table[idx:idx + data[2]]), 0
        if cmd == READSTRING:
            return bytes([ANSWER, idx]) + self.strings.get(idx, "").encode("latin-1"), 0
        if cmd == WRITE and idx < TABLE_SIZE and len(data) > 2:
            self.table[idx] = data[2]
            return bytes([ANSWER, idx]), ACKEX
        if cmd == WRITESTRING and len(data) > 1:
            self.strings[idx] = data[2:].decode("latin-1")
            say("written %d string %d: %s" % (self.addr, idx, self.strings[idx]))
            return bytes([ANSWER, idx]), ACKEX
        return bytes([ANSWER, idx]), ACKEX | POZ_NEG


devices = {}


def say(text):
    print(text, flush=True)


def handle(frame):
    """Answer to one decoded L1 frame, or None."""
    decoded = l2_decode(frame)
    if decoded is None or not decoded[2]:
        return None
    dst, src, data = decoded
    with lock:
        dev = devices.get(dst)
        if dev is None or dev.muted:
            return None
        payload, ack = dev.answer(data)
    return l1_encode(l2_encode(src or 0, dev.addr, payload, ack))


def serve_udp(sock):
    while True:
        packet, sender = sock.recvfrom(1024)
        for frame in l1_frames(bytearray(packet))[0]:
            out = handle(frame)
            if out:
                sock.sendto(out, sender)


def serve_pty(master):
    buf = bytearray()
    while True:
        select.select([master], [], [])
        buf += os.read(master, 1024)
        frames, buf = l1_frames(buf)
        for frame in frames:
            out = handle(frame)
            if out:
                os.write(master, out)


def commands():
    for line in sys.stdin:
        words = line.split()
        try:
            with lock:
                dev = devices[int(words[1])]
                if words[0] == "set":
                    dev.table[int(words[2])] = int(words[3], 0)
                elif words[0] in ("mute", "unmute"):
                    dev.muted = words[0] == "mute"
                else:
                    raise ValueError(words[0])
            say("ok " + line.strip())
        except (IndexError, KeyError, ValueError):
            say("? set ADDR INDEX VALUE | mute ADDR | unmute ADDR")


def main():
    parser = argparse.ArgumentParser(description="Stand-in for KBZB power supplies on a PKKB bus")
    parser.add_argument("--udp", metavar="HOST:PORT", help="answer as a KBI-01 converter over UDP")
    parser.add_argument("--pty", action="store_true", help="answer on a new pseudo-terminal")
    parser.add_argument("--dev", metavar="ADDR:TYPE", action="append", default=[], help="add a device")
    args = parser.parse_args()
    for spec in args.dev:
        addr, typ = (int(x) for x in spec.split(":"))
        devices[addr] = Device(addr, typ)
    if args.udp:
        host, port = args.udp.rsplit(":", 1)
        sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        sock.bind((host, int(port)))
        say("udp %s:%d" % sock.getsockname())
        target, arg = serve_udp, sock
    elif args.pty:
        master, slave = os.openpty()
        tty.setraw(master)
        tty.setraw(slave)
        say("pty " + os.ttyname(slave))
        target, arg = serve_pty, master
    else:
        parser.error("--udp HOST:PORT or --pty")
    threading.Thread(target=target, args=(arg,), daemon=True).start()
    commands()
    threading.Event().wait()


if __name__ == "__main__":
    main()
