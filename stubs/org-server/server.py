# Stand-in for the organisation's web services: a small HTTP server on this machine, data in memory.
# Each other *.py in this folder is one part's endpoints: it defines ROUTES = [(method, path regex, handler)],
# where handler(request) returns (status, body) or (status, body, headers); a dict or list body is sent as JSON.
import datetime, glob, importlib.util, json, os, re, sys, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(os.environ.get("ORG_SERVER_PORT", "8787"))
TODAY = datetime.datetime.now(datetime.timezone.utc).date()


def dated(text):
    """The data's dates count from today (UTC), so that it keeps its place in time: "D-2T13:00:00Z" is two days
    ago at 13:00, "D+1" is tomorrow."""
    return re.sub(r'"D([+-]\d+)(?=[T"])', lambda m: '"' + (TODAY + datetime.timedelta(days=int(m.group(1)))).isoformat(), text)


# Each *.json in this folder is one part's data, under its file name: DATA["accounts"] from accounts.json.
DATA = {os.path.basename(p)[:-5]: json.loads(dated(open(p).read())) for p in sorted(glob.glob(os.path.join(HERE, "*.json")))}
SESSIONS = {}
ROUTES = []


def pdf(lines):
    """A one-page PDF that shows the lines, one under another (backslashes and parentheses dropped)."""
    text = "BT /F1 14 Tf 72 720 Td " + " ".join(
        "(%s) Tj 0 -20 Td" % re.sub(r"[\\()]", "", l) for l in lines) + " ET"
    objs = ["<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
            " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text),
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out, offsets = "%PDF-1.4\n", []
    for i, o in enumerate(objs):
        offsets.append(len(out))
        out += "%d 0 obj\n%s\nendobj\n" % (i + 1, o)
    xref = len(out)
    out += "xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1) + "".join("%010d 00000 n \n" % o for o in offsets)
    out += "trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)
    return out.encode("latin-1")


class Request:
    def __init__(self, handler, method):
        parts = urlsplit(handler.path)
        self.method = method
        self.path = parts.path
        self.query = {k: v[0] for k, v in parse_qs(parts.query).items()}
        self.headers = handler.headers
        length = int(handler.headers.get("Content-Length") or 0)
        self.body = handler.rfile.read(length) if length else b""
        self.cookies = dict(c.strip().split("=", 1) for c in (handler.headers.get("Cookie") or "").split(";") if "=" in c)
        self.set_cookies = []

    def json(self):
        return json.loads(self.body or b"{}")

    def form(self):
        return {k: v[0] for k, v in parse_qs(self.body.decode()).items()}

    def session(self, create=False):
        """The session of this request's cookie or bearer token; a new one when create is set."""
        # The app signs its requests "Authorization: MyChart <token>" (its TokenType); a cookie does as well.
        for key in (self.cookies.get("ORGSESSION"), (self.headers.get("Authorization") or "").split(" ")[-1]):
            if key in SESSIONS:
                return SESSIONS[key]
        if not create:
            return None
        key = uuid.uuid4().hex
        SESSIONS[key] = {"id": key}
        self.set_cookies.append("ORGSESSION=" + key + "; Path=/")
        return SESSIONS[key]


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("org-server: " + (fmt % args) + "\n")

    def handle_method(self, method):
        request = Request(self, method)
        for m, pattern, handler in ROUTES:
            match = re.fullmatch(pattern, request.path)
            if m == method and match:
                request.match = match
                result = handler(request)
                break
        else:
            result = (404, {"error": "no such endpoint: " + method + " " + request.path})
        status, body = result[0], result[1]
        headers = result[2] if len(result) > 2 else {}
        if isinstance(body, (dict, list)):
            body = json.dumps(body)
            headers.setdefault("Content-Type", "application/json")
        data = body.encode() if isinstance(body, str) else body
        self.send_response(status)
        for k, v in headers.items():
            self.send_header(k, v)
        for c in request.set_cookies:
            self.send_header("Set-Cookie", c)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_method("GET")

    def do_POST(self):
        self.handle_method("POST")

    def do_PUT(self):
        self.handle_method("PUT")

    def do_DELETE(self):
        self.handle_method("DELETE")


def load_parts():
    sys.modules["server"] = sys.modules[__name__]
    for path in sorted(glob.glob(os.path.join(HERE, "*.py"))):
        name = os.path.basename(path)[:-3]
        if name == "server":
            continue
        spec = importlib.util.spec_from_file_location(name, path)
        module = importlib.util.module_from_spec(spec)
        spec.loader.exec_module(module)
        ROUTES.extend(getattr(module, "ROUTES", []))


if __name__ == "__main__":
    load_parts()
    httpd = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("http://127.0.0.1:%d/MyChart/" % PORT, flush=True)
    httpd.serve_forever()
