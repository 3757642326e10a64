# Stand-in for the wayfinding part's venue sync server: lists the newest files of a licence's archive
# (GET /api/aws/getlast?key=<licence>/<platform>/<version>) and serves each file (GET /api/aws/get?key=<archive path>).
# The archive is sync.json: per licence, platform and version, a timestamp and the files (paths relative to this folder);
# config.json of an archive is computed from its files (size, md5, timestamp).
# GET /docs/<name> serves a document that the venue's UI config links (sync.json "documents": name -> path).
import hashlib, json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(os.environ.get("SYNC_SERVER_PORT", "8771"))
DATA = json.load(open(os.path.join(HERE, "sync.json")))


def archive(key):
    """The archive entry for 'licence/platform/version', or None."""
    parts = key.split("/")
    if len(parts) != 3:
        return None
    return DATA["archives"].get(parts[0], {}).get(parts[1], {}).get(parts[2])


def config_json(entry):
    files = {}
    for name, path in entry["files"].items():
        data = open(os.path.join(HERE, path), "rb").read()
        files[name] = {"timestamp": entry["timestamp"], "filesize": len(data), "md5hash": hashlib.md5(data).hexdigest()}
    return json.dumps({"files": files}).encode()


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("sync-server: " + (fmt % args) + "\n")

    def send(self, status, body, kind="application/json"):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        parts = urlsplit(self.path)
        key = parse_qs(parts.query).get("key", [""])[0]
        if parts.path == "/api/aws/getlast":
            entry = archive(key)
            if entry is None:
                return self.send(404, json.dumps({"error": "no archive for " + key}).encode())
            names = ["config.json"] + sorted(entry["files"])
            return self.send(200, json.dumps({"results": [key + "/" + n for n in names]}).encode())
        if parts.path == "/api/aws/get":
            prefix, _, name = key.rpartition("/")
            entry = archive(prefix)
            if entry is not None and name == "config.json":
                return self.send(200, config_json(entry))
            if entry is not None and name in entry["files"]:
                return self.send(200, open(os.path.join(HERE, entry["files"][name]), "rb").read(), "application/octet-stream")
            return self.send(404, json.dumps({"error": "no file " + key}).encode())
        if parts.path.startswith("/docs/"):
            name = parts.path[len("/docs/"):]
            if name in DATA.get("documents", {}):
                return self.send(200, open(os.path.join(HERE, DATA["documents"][name]), "rb").read(), "application/pdf")
            return self.send(404, json.dumps({"error": "no document " + name}).encode())
        self.send(404, json.dumps({"error": "no such endpoint: " + parts.path}).encode())


if __name__ == "__main__":
    httpd = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("http://127.0.0.1:%d/api/aws" % PORT, flush=True)
    httpd.serve_forever()
