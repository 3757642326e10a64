# Stand-in for the wayfinding part's helpdesk: an anonymous token per hospital (GET /gen-token?hospital_id=),
# then a ticket (POST /api/v1/tickets/anonymous, multipart form) or a ticket with one attachment
# (POST /api/v1/tickets/attachments-anonymous). Tickets are kept in memory; helpdesk.json holds the hospitals
# and the allowed ticket types, priorities and statuses.
import email.parser, email.policy, json, os, sys, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(os.environ.get("HELPDESK_PORT", "8772"))
DATA = json.load(open(os.path.join(HERE, "helpdesk.json")))
TOKENS = {}
TICKETS = []


def multipart(headers, body):
    """Fields and files of a multipart/form-data body: {name: text}, {name: (filename, bytes)}."""
    boundary = headers["Content-Type"].split("boundary=", 1)[1].strip('"')
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b'Content-Type: multipart/form-data; boundary="' + boundary.encode() + b'"\r\n\r\n' + body)
    fields, files = {}, {}
    for part in message.iter_parts():
        name = part.get_param("name", header="content-disposition")
        if part.get_filename():
            files[name] = (part.get_filename(), part.get_payload(decode=True))
        else:
            fields[name] = part.get_payload(decode=True).decode("utf-8").strip()
    return fields, files


def create_ticket(fields, files, with_file):
    hospital = TOKENS.get((fields.get("token"), fields.get("sessionid")))
    if hospital is None:
        return 401, {"error": "unknown token or session"}
    for key, allowed in (("type", "types"), ("priority", "priorities"), ("status", "statuses")):
        if fields.get(key) not in DATA[allowed]:
            return 422, {"error": "%s must be one of %s" % (key, DATA[allowed])}
    if not fields.get("subject") or not fields.get("body"):
        return 422, {"error": "subject and body are required"}
    if with_file and "attachment" not in files:
        return 422, {"error": "attachment is required"}
    ticket = {"id": len(TICKETS) + 1, "hospital_id": hospital}
    ticket.update({k: fields[k] for k in ("type", "subject", "body", "priority", "status", "email") if k in fields})
    if with_file:
        ticket["attachments"] = [{"file_name": files["attachment"][0], "size": len(files["attachment"][1])}]
    TICKETS.append(ticket)
    return 201, {"data": ticket, "message": "ticket %d created" % ticket["id"]}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("helpdesk: " + (fmt % args) + "\n")

    def send(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        parts = urlsplit(self.path)
        if parts.path != "/gen-token":
            return self.send(404, {"error": "no such endpoint: " + parts.path})
        hospital = parse_qs(parts.query).get("hospital_id", [""])[0]
        if hospital not in DATA["hospitals"]:
            return self.send(404, {"error": "unknown hospital " + hospital})
        token, session = uuid.uuid4().hex, uuid.uuid4().hex
        TOKENS[(token, session)] = hospital
        self.send(200, {"data": token, "message": session})

    def do_POST(self):
        path = urlsplit(self.path).path
        if path not in ("/api/v1/tickets/anonymous", "/api/v1/tickets/attachments-anonymous"):
            return self.send(404, {"error": "no such endpoint: " + path})
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        fields, files = multipart(self.headers, body)
        self.send(*create_ticket(fields, files, path.endswith("attachments-anonymous")))


if __name__ == "__main__":
    httpd = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("http://127.0.0.1:%d/" % PORT, flush=True)
    httpd.serve_forever()
