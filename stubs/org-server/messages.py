# Message center endpoints: a person's inbox and sent folders (messages.json, under the person's id),
# paged; opening an inbox message marks it read, and a message can be removed from its folder.
# An inbox message may carry tasks (such as a scheduling ticket to book a visit), listed in its detail.
# A question goes to a recipient the server lists (the person's care team providers who take messages,
# careteam.json, and the pools of messages.json); a reply answers an inbox message that can be answered.
# Both land in the person's sent folder. Documents (attachments) are loaded by their id.
# The person is the one at ?PatientIndex= (or <PatientIndex>) of the signed-in account (accounts.json, the session).
import base64
import copy
import datetime
import itertools
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server

PAGE_SIZE = 10
STATE = {}  # person id -> this run's folders, started from messages.json
server.MESSAGE_FOLDERS = STATE  # read by alerts.py for the new-messages alert
_ids = itertools.count(1)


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
        body = ET.fromstring(request.body)
        index = int(request.query.get("PatientIndex") or body.findtext("PatientIndex") or "0")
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
        STATE[person["id"]]["person"] = person
    return STATE[person["id"]], body


def _folder(folders, body):
    name = body.findtext("Folder") or "Inbox"
    return folders.get(name) if name in ("Inbox", "Sent") else None


def _message(m, with_body):
    fields = [("ID", m["id"]), ("Subject", m["subject"]), ("From", m["from"]), ("To", m.get("to")), ("Date", m["date"]),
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


def _task(t):
    return "<Task>%s</Task>" % "".join(_el(k, v) for k, v in [
        ("Name", t["name"]), ("ObjectID", t.get("objectId")), ("Type", t.get("type", 0)),
        ("IsCompleted", t.get("completed", False)), ("TicketId", t.get("ticketId"))] if v is not None)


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
                    ("Read", m.get("read", True)), ("CanReply", m.get("canReply", False)), ("Body", m["body"]),
                    ("To", m.get("to")), ("PrefillReply", bool(m.get("replyText"))),
                    ("HasAttachments", bool(m.get("attachments"))), ("TasksEnabled", m.get("tasksEnabled", False))])
                            + "<Tasks>%s</Tasks>" % "".join(_task(t) for t in m.get("tasks", [])))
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


def _recipients(folders):
    """The providers of the person's care team who take messages, and the message pools."""
    team = server.DATA.get("careteam", {}).get("people", {}).get(folders["person"]["id"], [])
    providers = [{"id": p["ObjectID"], "name": p["Name"]} for p in team if p.get("CanMessage")]
    return providers, folders.get("Pools", [])


def _recipient_xml(r):
    return "<WPMessageRecipient>%s%s</WPMessageRecipient>" % (_el("ID", r["id"]), _el("Name", r["name"]))


def _attachment_settings(folders):
    settings = server.DATA.get("messages", {}).get("attachmentSettings", {})
    return "<AttachmentSettings>%s%s</AttachmentSettings>" % (
        _el("AllowAttachments", settings.get("allow", False)), _el("MaxAttachments", settings.get("max", 0)))


def medical_advice_recipients(request):
    folders, body = _request(request)
    if folders is None:
        return body
    providers, pools = _recipients(folders)
    return _xml("GetMedicalAdviceRecipientsResponse", "<ComposeSettings>%s<ProviderList>%s</ProviderList>"
                "<PoolList>%s</PoolList></ComposeSettings>" % (_attachment_settings(folders),
                "".join(_recipient_xml(r) for r in providers), "".join(_recipient_xml(r) for r in pools)))


def _sent(folders, subject, text, to, **extra):
    message = dict(id="MSG%d" % next(_ids), subject=subject, body=text, to=to, read=True,
                   date=datetime.datetime.now().strftime("%Y-%m-%dT%H:%M:%S"), **extra)
    message["from"] = folders["person"]["name"]
    folders["Sent"].append(message)
    return _xml("SendMessageResponse", _el("Success", True) + _el("MessageID", message["id"]))


def send_message(request):
    folders, body = _request(request)
    if folders is None:
        return body
    subject, text = (body.findtext("Subject") or "").strip(), (body.findtext("Body") or "").strip()
    if not subject or not text:
        return 400, {"error": "a message needs a subject and a body"}
    kind = body.findtext("MessageType")
    recipient_id = body.findtext("RecipientID") or None
    if kind == "MedicalAdvice":
        providers, pools = _recipients(folders)
        allowed = providers + pools
        recipient = next((r for r in allowed if r["id"] == recipient_id), None) if recipient_id else None
        if (recipient_id and recipient is None) or not allowed:
            return 403, {"error": "%s cannot be messaged for %s" % (recipient_id or "the care team", folders["person"]["id"])}
        to = recipient["name"] if recipient else "Care team"
    elif kind == "CustomerService":
        to = "Customer service"
    else:
        return 400, {"error": "unknown MessageType %r" % kind}
    viewers = [v.text for v in body.findall("Viewers/ObjectID")]
    return _sent(folders, subject, text, to, type=kind, recipient=recipient_id, viewers=viewers,
                 organization=body.findtext("OrganizationID") or None, info=body.findtext("MessageInfo") or None)


def message_viewers(request):
    """Who may read a new message about the person: the account holders who have the person on their account."""
    folders, body = _request(request)
    if folders is None:
        return body
    person = folders["person"]
    users = server.DATA.get("accounts", {}).get("users", [])
    holders = [next(p for p in u["people"] if p.get("isUser")) for u in users
               if any(p["id"] == person["id"] for p in u.get("people", [])) and any(p.get("isUser") for p in u["people"])]
    session_user = next(u for u in users if u["username"] == request.session()["username"])
    user_person = next((p for p in session_user["people"] if p.get("isUser")), {})
    settings = server.DATA.get("messages", {}).get("viewerSettings", {})
    viewers = "".join("<MessageViewer>%s%s</MessageViewer>" % (_el("Name", h["name"]), _el("ObjectID", h["id"]))
                      for h in holders)
    return _xml("GetMessageViewersResponse", "<Viewers>%s</Viewers>" % viewers
                + _el("ViewerSetting", settings.get("viewerSetting", 0))
                + _el("ConfidentialitySetting", settings.get("confidentialitySetting", 1))
                + _el("UserWPR", user_person.get("id")) + _el("PatientWPR", person["id"]))


def messaging_organizations(request):
    """The organisations the person can write to (messages.json)."""
    folders, body = _request(request)
    if folders is None:
        return body
    organizations = folders.get("Organizations", [])
    return _xml("GetMessagingOrganizationsResponse", "".join(
        "<Organization>%s%s%s</Organization>" % (_el("ID", o["id"]), _el("Name", o["name"]), _el("IsExternal", o["external"]))
        for o in organizations))


def _answerable(folders, message_id):
    return next((m for m in folders.get("Inbox", []) if m["id"] == message_id and m.get("canReply")), None)


def check_reply(request):
    folders, body = _request(request)
    if folders is None:
        return body
    original = _answerable(folders, body.findtext("MessageID"))
    return _xml("CheckMessageReplyResponse", _el("Status", 1 if original else 0))


def reply_settings(request):
    folders, body = _request(request)
    if folders is None:
        return body
    original = _answerable(folders, body.findtext("MessageID"))
    if original is None:
        return 404, {"error": "no message %s to answer" % body.findtext("MessageID")}
    return _xml("GetMessageReplySettingsResponse", _attachment_settings(folders) + _el("ReplyText", original.get("replyText")))


def send_reply(request):
    folders, body = _request(request)
    if folders is None:
        return body
    original = _answerable(folders, body.findtext("OriginalMessageID"))
    if original is None:
        return 403, {"error": "message %s cannot be answered" % body.findtext("OriginalMessageID")}
    subject, text = (body.findtext("Subject") or "").strip(), (body.findtext("Body") or "").strip()
    if not subject or not text:
        return 400, {"error": "a reply needs a subject and a body"}
    return _sent(folders, subject, text, original["from"], inReplyTo=original["id"])


def _document_xml(tag, document):
    with open(server.os.path.join(server.HERE, document["file"]), "rb") as f:
        content = base64.b64encode(f.read()).decode()
    return "<%s>%s%s%s%s</%s>" % (tag, _el("DocumentID", document["id"]), _el("FileName", document["name"]),
                                  _el("Extension", document.get("extension")), _el("Content", content), tag)


def load_document(request):
    folders, body = _request(request)
    if folders is None:
        return body
    document_id = body.findtext("DocumentID")
    document = next((d for d in folders.get("Documents", []) if d["id"] == document_id), None)
    if document is None:
        return 404, {"error": "no document %s for %s" % (document_id, folders["person"]["id"])}
    return _xml("LoadDocumentResponse", _document_xml("Document", document))


def message_attachments(request):
    """The documents attached to a message of the person's folders, as an Attachment listing them."""
    folders, body = _request(request)
    if folders is None:
        return body
    message_id = body.findtext("MessageID")
    message = next((m for name in ("Inbox", "Sent") for m in folders.get(name, []) if m["id"] == message_id), None)
    if message is None:
        return 404, {"error": "no message %s" % message_id}
    documents = [d for d in folders.get("Documents", []) if d["id"] in message.get("attachments", [])]
    return _xml("Attachment", "<Attachments>%s</Attachments>" % "".join(_document_xml("Attachment", d) for d in documents))


ROUTES = [
    ("POST", r".*/messages/messagelist", message_list),
    ("POST", r".*/messages/messagedetail", message_detail),
    ("POST", r".*/messages/deletemessage", delete_message),
    ("POST", r".*/messages/medicaladvicerecipients", medical_advice_recipients),
    ("POST", r".*/messages/sendmessage", send_message),
    ("POST", r".*/messages/messageviewers", message_viewers),
    ("POST", r".*/messages/organizations", messaging_organizations),
    ("POST", r".*/messages/checkreply", check_reply),
    ("POST", r".*/messages/replysettings", reply_settings),
    ("POST", r".*/messages/sendreply", send_reply),
    ("POST", r".*/messages/attachments", message_attachments),
    ("POST", r".*/documentcenter/loaddocument", load_document),
]
