#!/usr/bin/env python3
"""Stand-in for the two servers the app calls, which can't be had: the street-cleaning lookup
server (lookup.py, userchanges.py) and the crash-report server (php/services/crash_report.php).

    python3 stubs/server.py [port, default 8765] [data folder, default target/server-data]

lookup.py       form address, code -> one line: "Street cleaning: <times>", "No info: <reason>" or
                "Error: <reason>". The address is the one the app builds ("<number> <street> , <city> ,
                <state> , <country>"), looked up in stubs/data/sf_blocks.csv, unless a user's correction
                for that address is stored.
userchanges.py  form address, no_parking, user_name, code -> stores the correction in
                <data folder>/corrections.json; later lookups of that address answer with it.
php/services/crash_report.php  any form -> appends the report, all its fields, as one JSON line to
                <data folder>/crash_reports.jsonl.
The app is pointed here with the system property calraria.server=http://127.0.0.1:<port>/.
"""
import csv
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PASS_CODE = os.environ.get('CALRARIA_PASS_CODE', 'PASS_CODE_PLACEHOLDER')
DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join('target', 'server-data')
BLOCKS = list(csv.DictReader(open(os.path.join(HERE, 'data', 'sf_blocks.csv'))))
LOCK = threading.Lock()


def corrections():
    path = os.path.join(DATA, 'corrections.json')
    return json.load(open(path)) if os.path.exists(path) else {}


def lookup(address):
    parts = [p.strip() for p in address.split(',')]
    if len(parts) < 2 or not parts[0]:
        return 'Error: the address is not "<street line> , <city> , <state> , <country>"'
    stored = corrections().get(address)
    if stored is not None:
        return 'Street cleaning: ' + stored
    if parts[1].lower() != 'san francisco':
        return 'No info: %s is outside San Francisco' % parts[1]
    words = parts[0].split(None, 1)
    if len(words) < 2 or not words[0].isdigit():
        return 'No info: no house number in "%s"' % parts[0]
    number, street = int(words[0]), words[1].lower()
    for block in BLOCKS:
        if block['street'].lower() == street and int(block['from']) <= number <= int(block['to']):
            return 'Street cleaning: ' + (block['cleaning'] or 'No known street cleaning on this block')
    return 'No info: no street cleaning data for %s' % parts[0]


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        path = self.path.split('?')[0]
        if path == '/lookup.py':
            answer = 'Error: wrong pass code' if form.get('code') != PASS_CODE else lookup(form.get('address', ''))
        elif path == '/userchanges.py':
            if form.get('code') != PASS_CODE:
                answer = 'Error: wrong pass code'
            elif not form.get('address') or not form.get('no_parking', '').strip():
                answer = 'Error: address and no_parking are needed'
            else:
                with LOCK:
                    stored = corrections()
                    stored[form['address']] = form['no_parking'].strip()
                    json.dump(stored, open(os.path.join(DATA, 'corrections.json'), 'w'), indent=1)
                answer = 'Saved'
        elif path == '/php/services/crash_report.php':
            with LOCK, open(os.path.join(DATA, 'crash_reports.jsonl'), 'a') as f:
                f.write(json.dumps(form) + '\n')
            answer = 'OK'
        else:
            self.send_error(404)
            return
        data = (answer + '\n').encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.command, self.path))


if __name__ == '__main__':
    os.makedirs(DATA, exist_ok=True)
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()
