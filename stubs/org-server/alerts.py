# Alerts of a person (?PatientIndex= of the signed-in account): the new-messages alert counts the unread
# messages of the person's inbox (this run's folders of messages.py, else messages.json), the newest naming
# its subject and sender; the other alerts are the person's records in alerts.json.
from xml.sax.saxutils import escape

import server


def _el(name, value):
    return "<%s>%s</%s>" % (name, escape("" if value is None else str(value)), name)


def _alert(kind, count, priority, index, **info):
    fields = "".join(_el(k, v) for k, v in info.items() if v is not None)
    return "<Alert>%s%s%s%s<AlertInfo>%s</AlertInfo></Alert>" % (
        _el("Type", kind), _el("Count", count), _el("Priority", priority), _el("PatientIndex", index), fields)


def get_alerts(request):
    session = request.session()
    if not session or not session.get("username"):
        return 401, {"error": "not signed in"}
    users = server.DATA.get("accounts", {}).get("users", [])
    user = next((u for u in users if u.get("username") == session["username"]), None)
    if user is None:
        return 401, {"error": "unknown account"}
    try:
        index = int(request.query.get("PatientIndex", "0"))
    except ValueError:
        return 400, {"error": "bad PatientIndex"}
    people = user.get("people", [])
    if not 0 <= index < len(people):
        return 404, {"error": "no patient %d on this account" % index}
    person = people[index]
    alerts = []
    if "MESSAGING" in person.get("securityPoints", []):
        folders = getattr(server, "MESSAGE_FOLDERS", {}).get(person["id"]) \
            or server.DATA.get("messages", {}).get(person["id"], {})
        unread = sorted((m for m in folders.get("Inbox", []) if not m.get("read", True)),
                        key=lambda m: m["date"], reverse=True)
        if unread:
            alerts.append(_alert("NEW_MESSAGES", len(unread), 1, index, Key=unread[0]["id"],
                                 Subject=unread[0]["subject"], ProviderName=unread[0]["from"]))
    for a in server.DATA.get("alerts", {}).get(person["id"], []):
        alerts.append(_alert(a["type"], a["count"], a["priority"], index, Key=a.get("key"), Name=a.get("name"),
                             Date=a.get("date"), Account=a.get("account")))
    return 200, "<GetAlertsResponse><Alerts>%s</Alerts></GetAlertsResponse>" % "".join(alerts), \
        {"Content-Type": "text/xml; charset=utf-8"}


ROUTES = [
    ("POST", r".*/alerts/getalerts", get_alerts),
]
