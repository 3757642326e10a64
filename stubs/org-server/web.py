# Web screens part: GetMyChartUrl (the app's web screens ask for the page of a target, the request's
# Mode, for the signed-in user or one of the account's patients) and the pages it hands out. A page
# URL carries a token that names the target, the patient and the parameters of the request; the page is a plain HTML page
# with the target's title, the patient's name and that patient's records for the target (web.json).
import html
import secrets

import server

PAGES = {}


def _account(session):
    users = server.DATA.get("accounts", {}).get("users", [])
    return next((u for u in users if u.get("username") == session.get("username")), None)


def get_mychart_url(request):
    session = request.session()
    if not session or not session.get("username"):
        return 401, {"error": "not signed in"}
    account = _account(session)
    if account is None:
        return 401, {"error": "unknown account"}
    people = account.get("people", [])
    index = request.match.group(1)
    if index is None:
        person = next((p for p in people if p.get("isUser")), None)
    elif int(index) < len(people):
        person = people[int(index)]
    else:
        return 404, {"error": "no patient %s on this account" % index}
    body = request.json()
    mode = body.get("Mode") or ""
    target = server.DATA["web"]["targets"].get(mode.lower())
    if target is None:
        return 404, {"error": "no web page for mode " + mode}
    params = {p.get("name"): p.get("value") for p in body.get("Parameters") or []}
    token = secrets.token_urlsafe(16)
    PAGES[token] = {"mode": mode.lower(), "person": person, "params": params}
    host = request.headers.get("Host") or "127.0.0.1:8787"
    return 200, {"RedirectURL": "http://%s/MyChart/mobile/page?token=%s" % (host, token),
                 "AllowedHosts": [host.split(":")[0]]}


def page(request):
    entry = PAGES.get(request.query.get("token", ""))
    if entry is None:
        return 403, "<html><body><h1>Session expired</h1></body></html>", {"Content-Type": "text/html"}
    target = server.DATA["web"]["targets"][entry["mode"]]
    person = entry["person"]
    records = server.DATA["web"]["people"].get(person["id"], {})
    items = []
    if target["records"] == "questionnaires":
        wanted = entry["params"].get("questionnaireID")
        items = [name for qid, name in records.get("questionnaires", {}).items() if wanted in (None, qid)]
    elif target["records"]:
        items = records.get(target["records"], [])
    items += ["%s: %s" % (k, v) for k, v in entry["params"].items()
              if k not in ("GenericMOViewVersion", "lang", "theme", "questionnaireID")]
    rows = "".join("<li>%s</li>" % html.escape(str(i)) for i in items) or "<li>Nothing to show</li>"
    title = html.escape(target["title"])
    body = ("<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p><ul>%s</ul></body></html>"
            % (title, title, html.escape(person["name"]), rows))
    return 200, body, {"Content-Type": "text/html; charset=utf-8"}


ROUTES = [
    ("POST", r"/MyChart.*_20(?:15|21)(?:/(\d+))?/GetMyChartUrl", get_mychart_url),
    ("GET", r"/MyChart/mobile/page", page),
]
