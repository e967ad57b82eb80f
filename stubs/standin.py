#!/usr/bin/env python3
"""Stand-in for the app's update server, its mirror, the WARP relay and the DoH resolver,
for runs and tests on this machine (the real servers can't be reached here).

One HTTPS server (HTTP/1.1, keep-alive, Content-Length on every response):
  GET /dns-query?name=NAME&type=A  DoH JSON answers from the hosts file (re-read per query)
  GET /relay?url=URL               fetches URL with urllib and returns its status, type and body
  GET/HEAD anything else           static file ROOT/<Host header without port>/<path>, with Range
Usage: python3 stubs/standin.py [--bind 127.0.0.1] [--port 443] [--root DIR] [--hosts FILE]
                                [--cert FILE] [--key FILE]          (stdlib only)
"""
import argparse, email.utils, ipaddress, json, mimetypes, os, re, ssl, sys, urllib.error, urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
CHUNK = 64 * 1024
for _t, _e in (("application/vnd.android.package-archive", ".apk"), ("text/plain", ".txt"), ("video/mp4", ".mp4")):
    mimetypes.add_type(_t, _e)


def read_hosts(path):
    """Parse an /etc/hosts style file into {name: [(rrtype, ip), ...]} (1 = A, 28 = AAAA)."""
    table = {}
    try:
        with open(path, encoding="utf-8") as f:
            for fields in (line.split("#", 1)[0].split() for line in f):
                try:
                    rr = (1 if ipaddress.ip_address(fields[0]).version == 4 else 28, fields[0])
                except (IndexError, ValueError):
                    continue
                for name in fields[1:]:
                    table.setdefault(name.lower().rstrip("."), []).append(rr)
    except OSError as e:
        sys.stderr.write(f"standin: cannot read hosts file: {e}\n")
    return table


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "standin/1"
    timeout = 60  # drop idle keep-alive connections

    def log_request(self, code="-", size="-"):
        if isinstance(code, int) and code >= 500:
            self.log_message('"%s" %s', self.requestline, code)

    def log_message(self, fmt, *args):
        sys.stderr.write("standin: %s %s\n" % (self.client_address[0], fmt % args))

    def reply(self, code, body=b"", ctype="text/plain; charset=utf-8", headers=()):
        if isinstance(body, str):
            body = body.encode()
        self.head(code, ctype, len(body), headers)
        if self.command != "HEAD":
            self.wfile.write(body)

    def head(self, code, ctype, length, headers=()):
        self.send_response(code)
        for k, v in [("Content-Type", ctype), ("Content-Length", str(length)), *headers]:
            self.send_header(k, v)
        self.end_headers()

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/dns-query":
            return self.dns(parse_qs(url.query))
        if url.path == "/relay":
            return self.relay(parse_qs(url.query))
        self.static(url.path)

    def do_HEAD(self):
        path = urlsplit(self.path).path
        if path in ("/dns-query", "/relay"):
            return self.reply(405, "method not allowed\n", headers=[("Allow", "GET")])
        self.static(path)

    def dns(self, q):
        name = (q.get("name") or [""])[0].strip().lower().rstrip(".")
        qtype = (q.get("type") or ["A"])[0].upper()
        if not name:
            return self.reply(400, "missing name\n")
        want = {"A": 1, "1": 1, "AAAA": 28, "28": 28}.get(qtype)
        rrs = read_hosts(self.server.hosts).get(name)
        answer = [{"name": name + ".", "type": t, "TTL": 60, "data": ip} for t, ip in rrs or [] if t == want]
        res = {"Status": 3} if rrs is None else {"Status": 0, "Answer": answer} if answer else {"Status": 0}
        self.reply(200, json.dumps(res, separators=(",", ":")), "application/dns-json")

    def relay(self, q):
        target = (q.get("url") or [""])[0]
        if urlsplit(target).scheme not in ("http", "https"):
            return self.reply(400, "url must be http or https\n")
        try:
            with urllib.request.urlopen(target, timeout=20) as r:
                code, ctype, body = r.status, r.headers.get("Content-Type"), r.read()
        except urllib.error.HTTPError as e:
            code, ctype, body = e.code, e.headers.get("Content-Type"), e.read()
        except Exception as e:
            return self.reply(502, f"relay failed: {e}\n")
        self.reply(code, body, ctype or "application/octet-stream")

    def static(self, path):
        host = (self.headers.get("Host") or "").strip().lower()
        host = host[1:host.find("]")] if host.startswith("[") else host.split(":")[0]
        parts = [p for p in unquote(path).split("/") if p]
        if not host or any(p in ("..", ".") or "\\" in p or "/" in p for p in [host.rstrip(".")] + parts):
            return self.reply(404, "not found\n")
        root = os.path.realpath(self.server.root)
        full = os.path.realpath(os.path.join(root, host.rstrip("."), *parts))
        if not full.startswith(root + os.sep) or not os.path.isfile(full):
            return self.reply(404, "not found\n")
        size = os.path.getsize(full)
        start, end, code = 0, size - 1, 200
        headers = [("Accept-Ranges", "bytes"),
                   ("Last-Modified", email.utils.formatdate(os.path.getmtime(full), usegmt=True))]
        rng = self.headers.get("Range")
        m = re.fullmatch(r"\s*bytes=(\d*)-(\d*)\s*", rng or "")
        if m and (m[1] or m[2]):
            if m[1]:
                start = int(m[1])
                end = min(int(m[2]), size - 1) if m[2] else size - 1
            else:  # suffix range: last N bytes
                start = max(0, size - int(m[2]))
            if start >= size or end < start:
                return self.reply(416, "range not satisfiable\n",
                                  headers=[("Content-Range", f"bytes */{size}")])
            code = 206
            headers.append(("Content-Range", f"bytes {start}-{end}/{size}"))
        length = end - start + 1
        self.head(code, mimetypes.guess_type(full)[0] or "application/octet-stream", length, headers)
        if self.command == "HEAD":
            return
        with open(full, "rb") as f:
            f.seek(start)
            while length > 0:
                chunk = f.read(min(CHUNK, length))
                if not chunk:
                    break
                self.wfile.write(chunk)
                length -= len(chunk)


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        exc = sys.exc_info()[1]
        if not isinstance(exc, (ConnectionError, ssl.SSLError, TimeoutError)):
            sys.stderr.write(f"standin: {client_address[0]}: {exc!r}\n")


def main():
    ap = argparse.ArgumentParser(description="HTTPS stand-in: update server, mirror, relay, DoH")
    ap.add_argument("--bind", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--root", default=os.path.join(HERE, "www"))
    ap.add_argument("--hosts", default=os.path.join(HERE, "hosts"))
    ap.add_argument("--cert", default=os.path.join(HERE, "standin-cert.pem"))
    ap.add_argument("--key", default=os.path.join(HERE, "standin-key.pem"))
    a = ap.parse_args()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(a.cert, a.key)
    srv = Server((a.bind, a.port), Handler)
    # handshake lazily in the handler thread, so a silent client can't block accept()
    srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    srv.root, srv.hosts = a.root, a.hosts
    print(f"standin ready on https://{a.bind}:{srv.server_address[1]}", flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        srv.server_close()


if __name__ == "__main__":
    main()
