# Video-visit endpoints of the organisation's stand-in, as the app's TelemedicineRequests send them (XML posted to
# telemedicine/initVideo, providerStatus, endVideo and telehealthLink, the visit named by its Csn), and the
# organisation videos that VideoResponseViewModel asks for (JSON to _2019/Video/GetVideoLink and LogVideoView).
# Visits are the signed-in account's appointments (appointments.json); conferences, waiting rooms and videos are in
# telemedicine.json. Open sessions and waiting-room polls are kept in memory.
import uuid
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server


def _xml(tag, body, status=200):
    return status, "<%s>%s</%s>" % (tag, body, tag), {"Content-Type": "text/xml"}


def _data():
    return server.DATA["telemedicine"]


def _user(request):
    """The signed-in account (accounts.json), or None."""
    session = request.session()
    username = session and session.get("username")
    return next((u for u in server.DATA.get("accounts", {}).get("users", []) if username and u.get("username") == username), None)


def _visit(request):
    """(account, person, appointment, request XML) of the visit the request's Csn names; the appointment is None when
    no visit of the account has that Csn; the account is None without a sign-in."""
    user = _user(request)
    try:
        root = ET.fromstring(request.body.decode("utf-8") or "<x/>")
    except ET.ParseError:
        root = ET.Element("x")
    for e in root.iter():
        e.tag = e.tag.split("}", 1)[-1]
    if user is None:
        return None, None, None, root
    csn = root.findtext("Csn")
    for person in user.get("people", []):
        for appt in server.DATA["appointments"]["appointments"].get(person["id"], []):
            if csn and appt.get("Csn") == csn:
                return user, person, appt, root
    return user, None, None, root


def _open_sessions(csn):
    return [s for s in _data()["sessions"].values() if s["csn"] == csn]


def _refused(status, error_type=None, message=None):
    error = ""
    if error_type:
        error = "<Error><Type>%s</Type><Message>%s</Message></Error>" % (error_type, escape(message or ""))
    return _xml("InitVideoResponse", "<Status>%s</Status>%s" % (status, error))


def init_video(request):
    user, person, appt, _ = _visit(request)
    if user is None:
        return _xml("Error", "<Message>not signed in</Message>", 401)
    if appt is None or appt.get("VisitType") != "VideoVisit" or appt.get("Status") != "Scheduled":
        return _refused("FAILED", "Unknown", "No scheduled video visit has this number.")
    conference = _data()["conferences"].get(appt["Csn"])
    if conference is None:
        return _refused("FAILED", "Unknown", "This visit has no video conference.")
    if appt.get("IsECheckInEnabled") == "true" and appt.get("ECheckInStatus") != "Completed":
        return _refused("ECHECK_IN_INCOMPLETE")
    if appt.get("IsInVideoWindow") != "true":
        return _refused("OUTSIDE_WINDOW")
    sessions = _open_sessions(appt["Csn"])
    if any(s["username"] == user["username"] for s in sessions):
        return _refused("FAILED", "PatientAlreadyConnected", "You're already connected to this visit on another device.")
    # The provider and other guests already in the room count against the room's size.
    if len(conference.get("inRoom", [])) + len(sessions) >= conference["capacity"]:
        return _refused("CONFERENCE_FULL")
    session_id = uuid.uuid4().hex
    _data()["sessions"][session_id] = {"csn": appt["Csn"], "username": user["username"]}
    return _xml("InitVideoResponse", "<Status>SUCCESS</Status><SessionID>%s</SessionID><Conference>%s</Conference>"
                "<DisplayName>%s</DisplayName>" % (session_id, escape(conference["room"]), escape(person.get("name", ""))))


def provider_status(request):
    user, _, appt, _ = _visit(request)
    if user is None:
        return _xml("Error", "<Message>not signed in</Message>", 401)
    conference = _data()["conferences"].get(appt["Csn"]) if appt else None
    if conference is None or not conference.get("waitingRoom"):
        return _xml("Error", "<Message>This visit has no waiting room.</Message>", 404)
    # The provider arrives after the room's number of status checks; then the provider is in the room.
    polls = _data()["polls"][appt["Csn"]] = _data()["polls"].get(appt["Csn"], 0) + 1
    if polls > conference["pollsBeforeProviderJoins"] and "provider" not in conference["inRoom"]:
        conference["inRoom"].append("provider")
    return _xml("GetProviderStatusResponse", "<ProviderJoined>%s</ProviderJoined>" % str("provider" in conference["inRoom"]).lower())


def end_video(request):
    user, _, appt, root = _visit(request)
    if user is None:
        return _xml("Error", "<Message>not signed in</Message>", 401)
    session = _data()["sessions"].get(root.findtext("SessionID") or "")
    if appt is None or session is None or session["csn"] != appt["Csn"] or session["username"] != user["username"]:
        return _xml("Error", "<Message>No such video session is open.</Message>", 404)
    del _data()["sessions"][root.findtext("SessionID")]
    return _xml("EndVideoResponse", "<Ended>true</Ended>")


def telehealth_link(request):
    user, _, appt, _ = _visit(request)
    if user is None:
        return _xml("Error", "<Message>not signed in</Message>", 401)
    if appt is None or appt.get("IsTelehealth") != "true" or appt.get("Status") != "Scheduled":
        return _xml("Error", "<Message>No scheduled telehealth visit has this number.</Message>", 404)
    return _xml("TelehealthLinkResponse", "<Url>%s</Url>" % escape(_data()["telehealthUrl"].replace("{csn}", appt["Csn"])))


def video_link(request):
    if _user(request) is None:
        return 401, {"error": "not signed in"}
    url = _data()["videos"].get(request.json().get("VideoKey") or "")
    if url is None:
        return 404, {"error": "no video has this key"}
    return 200, {"VideoURL": url}


def log_video_view(request):
    user = _user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    key = request.json().get("VideoKey") or ""
    if key not in _data()["videos"]:
        return 404, {"error": "no video has this key"}
    views = _data()["views"].setdefault(user["username"], [])
    views.append(key)
    return 200, {"Views": views.count(key)}


ROUTES = [
    ("POST", r".*/telemedicine/initVideo", init_video),
    ("POST", r".*/telemedicine/providerStatus", provider_status),
    ("POST", r".*/telemedicine/endVideo", end_video),
    ("POST", r".*/telemedicine/telehealthLink", telehealth_link),
    ("POST", r"/MyChart/(?:.*/)?[^/]*_2019/Video/GetVideoLink", video_link),
    ("POST", r"/MyChart/(?:.*/)?[^/]*_2019/Video/LogVideoView", log_video_view),
]
