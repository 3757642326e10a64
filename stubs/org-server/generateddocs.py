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
        attachment["Data"] = base64.b64encode(server.pdf(document["lines"])).decode()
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
    return 200, server.pdf(document["lines"]), {"Content-Type": "application/pdf"}


ROUTES = [
    ("POST", r"/MyChart.*_2019(?:/(\d+))?/GetGeneratedDocument", get_generated_document),
    ("POST", r"/MyChart.*_2019(?:/(\d+))?/GetBlobResource", get_blob_resource),
]
