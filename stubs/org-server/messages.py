# Message center endpoints: a person's inbox and sent folders (messages.json, under the person's id),
# paged; opening an inbox message marks it read, and a message can be removed from its folder.
# The person is the one at ?PatientIndex= of the signed-in account (accounts.json, the session).
import copy
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server

PAGE_SIZE = 10
STATE = {}  # person id -> this run's folders, started from messages.json


def _xml(tag, inner):
    return 200, "<%s>%s</%s>" % (tag, inner, tag), {"Content-Type": "text/xml; charset=utf-8"}


def _el(name, value):
    if isinstance(value, bool):
        value = str(value).lower()
    return "<%s>%s</%s>" % (name, escape("" if value is None else str(value)), name)


def _request(request):
    """(folders of the person, body) of the request, or (None, error answer)."""
    session = request.session()
    if not session or not session.get("username"):
        return None, (401, {"error": "not signed in"})
    users = server.DATA.get("accounts", {}).get("users", [])
    user = next((u for u in users if u.get("username") == session["username"]), None)
    if user is None:
        return None, (401, {"error": "unknown account"})
    try:
        index = int(request.query.get("PatientIndex", "0"))
        body = ET.fromstring(request.body)
    except (ET.ParseError, ValueError):
        return None, (400, {"error": "bad request"})
    people = user.get("people", [])
    if not 0 <= index < len(people):
        return None, (404, {"error": "no patient %d on this account" % index})
    person = people[index]
    if "MESSAGING" not in person.get("securityPoints", []):
        return None, (403, {"error": "%s may not use MESSAGING" % person["id"]})
    if person["id"] not in STATE:
        STATE[person["id"]] = copy.deepcopy(server.DATA.get("messages", {}).get(person["id"], {"Inbox": [], "Sent": []}))
    return STATE[person["id"]], body


def _folder(folders, body):
    name = body.findtext("Folder") or "Inbox"
    return folders.get(name) if name in ("Inbox", "Sent") else None


def _message(m, with_body):
    fields = [("ID", m["id"]), ("Subject", m["subject"]), ("From", m["from"]), ("Date", m["date"]),
              ("Read", m.get("read", True)), ("CanReply", m.get("canReply", False))]
    if with_body:
        fields.append(("Body", m["body"]))
    return "<Message>%s</Message>" % "".join(_el(k, v) for k, v in fields)


def message_list(request):
    folders, body = _request(request)
    if folders is None:
        return body
    folder = _folder(folders, body)
    if folder is None:
        return 400, {"error": "unknown folder %r" % body.findtext("Folder")}
    ordered = sorted(folder, key=lambda m: m["date"], reverse=True)
    token = body.findtext("PageToken") or "0"
    if not token.isdigit() or int(token) > len(ordered):
        return 400, {"error": "bad page token %r" % token}
    start = int(token)
    page = ordered[start:start + PAGE_SIZE]
    more = start + PAGE_SIZE < len(ordered)
    tracker = "<IncrementalLoadingTracker>%s%s</IncrementalLoadingTracker>" % (
        _el("PageToken", start + PAGE_SIZE if more else ""), _el("HasMore", more))
    return _xml("GetMessageListResponse", "<Messages>%s</Messages>" % "".join(_message(m, False) for m in page)
                + "<PagingInfo>%s</PagingInfo>" % tracker + _el("LoadMoreForAllOrgs", False))


def message_detail(request):
    folders, body = _request(request)
    if folders is None:
        return body
    message_id = body.findtext("MessageID")
    for name in ("Inbox", "Sent"):
        for m in folders.get(name, []):
            if m["id"] == message_id:
                if name == "Inbox":
                    m["read"] = True
                return _xml("MessageDetail", "".join(_el(k, v) for k, v in [
                    ("ID", m["id"]), ("Subject", m["subject"]), ("From", m["from"]), ("Date", m["date"]),
                    ("Read", m.get("read", True)), ("CanReply", m.get("canReply", False)), ("Body", m["body"])]))
    return 404, {"error": "no message %s" % message_id}


def delete_message(request):
    folders, body = _request(request)
    if folders is None:
        return body
    folder = _folder(folders, body)
    message_id = body.findtext("MessageID")
    found = [m for m in (folder or []) if m["id"] == message_id]
    if not found:
        return 404, {"error": "no message %s in %s" % (message_id, body.findtext("Folder"))}
    folder.remove(found[0])
    return _xml("DeleteMessageResponse", _el("Success", True))


ROUTES = [
    ("POST", r".*/messages/messagelist", message_list),
    ("POST", r".*/messages/messagedetail", message_detail),
    ("POST", r".*/messages/deletemessage", delete_message),
]
