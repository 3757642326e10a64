# Generated documents, as the PDF loader asks for them: GetGeneratedDocument gives a document of the
# patient (by DCS id) inline as base64, or a blob ticket when the document is not sent inline or the
# request does not take data inline; GetBlobResource gives the PDF bytes of a ticket of this session.
# The PDF is built from the document's lines (generateddocs.json).
import base64
import secrets

import server


def _patient(request):
    session = request.session()
    if not session or not session.get("username"):
        return None, None
    users = server.DATA.get("accounts", {}).get("users", [])
    account = next((u for u in users if u.get("username") == session.get("username")), None)
    if account is None:
        return session, None
    people = account.get("people", [])
    index = request.match.group(1)
    if index is None:
        return session, next((p for p in people if p.get("isUser")), None)
    return session, people[int(index)] if int(index) < len(people) else None


def _pdf(lines):
    text = "BT /F1 14 Tf 72 720 Td " + " ".join(
        "(%s) Tj 0 -20 Td" % l.replace("\\", "").replace("(", "").replace(")", "") for l in lines) + " ET"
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


def get_generated_document(request):
    session, person = _patient(request)
    if session is None:
        return 401, {"error": "not signed in"}
    if person is None:
        return 404, {"error": "no such patient on this account"}
    body = request.json()
    document = next((d for d in server.DATA["generateddocs"]["documents"]
                     if d["dcsId"] == body.get("DcsID") and d["personId"] == person.get("id")), None)
    if document is None:
        return 404, {"error": "no document %s for this patient" % body.get("DcsID")}
    attachment = {"DcsID": document["dcsId"], "Label": document["label"]}
    if document.get("inline") and body.get("IncludeData"):
        attachment["Data"] = base64.b64encode(_pdf(document["lines"])).decode()
    else:
        ticket = secrets.token_urlsafe(12)
        session.setdefault("blobTickets", {})[ticket] = document["dcsId"]
        attachment["BlobResourceTicket"] = ticket
    return 200, {"Attachment": attachment}


def get_blob_resource(request):
    session, person = _patient(request)
    if session is None:
        return 401, {"error": "not signed in"}
    dcs_id = session.get("blobTickets", {}).get(request.json().get("Ticket"))
    document = next((d for d in server.DATA["generateddocs"]["documents"] if d["dcsId"] == dcs_id), None)
    if document is None:
        return 404, {"error": "unknown ticket"}
    return 200, _pdf(document["lines"]), {"Content-Type": "application/pdf"}


ROUTES = [
    ("POST", r"/MyChart.*_2019(?:/(\d+))?/GetGeneratedDocument", get_generated_document),
    ("POST", r"/MyChart.*_2019(?:/(\d+))?/GetBlobResource", get_blob_resource),
]
