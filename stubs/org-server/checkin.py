# Check-in part: the login token with which the app's web workflows (e-check-in, On My Way, a past visit's
# After Visit Summary) open a page of the organisation's site in the signed-in session (GetMyChartLoginToken,
# an XML request), and the page the token opens. The token belongs to the session that asked for it and opens
# one page once. Arrival check-in (Visits/CheckInAppointment) is answered by appointments.py.
import html
import secrets
import xml.etree.ElementTree as ET
from urllib.parse import quote
from xml.sax.saxutils import escape

import server

TOKENS = {}


def _xml_error(status, message):
    return status, "<Error><Message>%s</Message></Error>" % escape(message), {"Content-Type": "text/xml"}


def _account(session):
    users = server.DATA.get("accounts", {}).get("users", [])
    return next((u for u in users if session and u.get("username") == session.get("username")), None)


def _visits(person):
    return server.DATA.get("appointments", {}).get("appointments", {}).get(person["id"], [])


def login_token(request):
    session = request.session()
    account = _account(session)
    if account is None:
        return _xml_error(401, "not signed in")
    try:
        root = ET.fromstring(request.body.decode("utf-8"))
    except ET.ParseError:
        return _xml_error(400, "not a GetMyChartLoginTokenRequest")
    for e in root.iter():
        e.tag = e.tag.split("}", 1)[-1]
    mode = (root.findtext("Mode") or "").lower()
    target = server.DATA["checkin"]["modes"].get(mode)
    if target is None:
        return _xml_error(404, "no web workflow for mode %s" % mode)
    people = account.get("people", [])
    try:
        index = int(root.findtext("PatientIndex") or "-1")
    except ValueError:
        index = -1
    if not 0 <= index < len(people):
        return _xml_error(404, "no patient at index %s on this account" % index)
    person = people[index]
    params = {p.findtext("Name"): p.findtext("Value") or "" for p in root.iter("Parameter")}
    if target["needsVisit"]:
        # The visit is named by its CSN (e-check-in) or its DAT (a past visit's summary).
        key = target.get("visitKey", "Csn")
        visit_id = params.get(key.lower())
        if not any(v.get(key) == visit_id and v.get("Status") in target["statuses"] for v in _visits(person)):
            return _xml_error(404, "no visit %s for %s of %s" % (visit_id, mode, person["name"]))
    token = secrets.token_urlsafe(16)
    TOKENS[token] = {"session": session["id"], "mode": mode, "person": person, "params": params}
    host = request.headers.get("Host") or "127.0.0.1:%d" % server.PORT
    body = ("<LoginURL>%s</LoginURL><AllowedHosts><string>%s</string></AllowedHosts><IsSSOPost>false</IsSSOPost>"
            % (escape("http://%s/MyChart/mobile/checkin/page?token=%s" % (host, token)), escape(host.split(":")[0])))
    return 200, "<GetMyChartLoginTokenResponse>%s</GetMyChartLoginTokenResponse>" % body, {"Content-Type": "text/xml"}


def _row(text, link=None):
    text = html.escape(text)
    return "<li><a href=\"%s\">%s</a></li>" % (html.escape(link), text) if link else "<li>%s</li>" % text


def page(request):
    entry = TOKENS.pop(request.query.get("token", ""), None)
    # A token opens one page, and only while the session that asked for it is signed in.
    if entry is None or entry["session"] not in server.SESSIONS:
        return 403, "<html><body><h1>Session expired</h1></body></html>", {"Content-Type": "text/html"}
    target = server.DATA["checkin"]["modes"][entry["mode"]]
    person = entry["person"]
    visits = [v for v in _visits(person) if v.get("Status") in target["statuses"]]
    if target["needsVisit"]:
        key = target.get("visitKey", "Csn")
        visit = next(v for v in visits if v.get(key) == entry["params"].get(key.lower()))
        rows = _row("%s, %s at %s" % (visit.get("VisitTypeName", ""), visit.get("Date", ""), visit.get("Location", "")))
        if target.get("finish"):
            rows += _row(target["finish"], "?moworkflow=complete&csn=" + quote(visit["Csn"]))
        elif visit.get("IsVisitSummaryAvailable") == "true":
            summary = visit.get("Summary", {})
            rows += "".join(_row(text) for text in summary.get("Diagnoses", []) + [summary.get("PatientInstructions", "")] if text)
    else:
        rows = "".join(_row("Directions to %s (%s)" % (v.get("Location", ""), v.get("Date", "")),
                            "?destination=" + quote("%s,%s" % (v.get("Latitude"), v.get("Longitude"))))
                       for v in visits if v.get("Latitude") and v.get("Longitude")) or _row("No upcoming visits")
    title = html.escape(target["title"])
    body = ("<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p><ul>%s</ul></body></html>"
            % (title, title, html.escape(person["name"]), rows))
    return 200, body, {"Content-Type": "text/html; charset=utf-8"}


ROUTES = [
    ("POST", r".*/GetMyChartLoginToken", login_token),
    ("GET", r"/MyChart/mobile/checkin/page", page),
]
