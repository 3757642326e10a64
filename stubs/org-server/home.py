# Homepage feed: one section a person on the signed-in account, its items picked from the topics in
# home.json by what the device reports it can still set up; the audit of the header items shown; and
# the share-everywhere codes that let another person see one of the account's people's record.
# The users and their people are the login part's data: server.DATA["accounts"].
import datetime
import secrets

import server


def home():
    return server.DATA.setdefault("home", {})


def session_user(request):
    """The user of the request's session: by cookie, or by the app's "MyChart <token>" header."""
    session = request.session()
    if not session:
        return None
    username = (session.get("username") or "").lower()
    for user in server.DATA.get("accounts", {}).get("users", []):
        if user.get("username", "").lower() == username:
            return user
    return None


def topic_applies(topic, request, person_index):
    kind = topic.get("For", "person")
    if (kind == "account" and person_index != 0) or (kind == "other" and person_index == 0):
        return False
    if topic.get("When") and not request.get(topic["When"]):
        return False
    return not (topic.get("Unless") and request.get(topic["Unless"]))


def feed(request):
    user = session_user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    feed_request = request.json().get("FeedRequest") or {}
    sections = []
    for index, person in enumerate(user.get("people", [])):
        name = person.get("nickname") or person.get("name", "")
        items = [{"Identifier": "%s-%s" % (t["Key"], person["id"]), "TopicId": t["TopicId"],
                  "DisplayText": t["DisplayText"].replace("{name}", name)}
                 for t in home().get("topics", []) if topic_applies(t, feed_request, index)]
        section = {"Identifier": person["id"], "FeedItems": items}
        if index == 0:
            section["HeaderItem"] = {"AuditableItems": home().get("exploreMore", [])}
        sections.append(section)
    return 200, {"Sections": sections}


def audit(request):
    user = session_user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    body = request.json()
    ids = (body.get("CctIdsRequest") or {}).get("EncryptedCctIds") or []
    known = {item["EncryptedCctId"] for item in home().get("exploreMore", [])}
    people = {p["id"] for p in user.get("people", [])}
    person = body.get("PatientId") or user["people"][0]["id"]
    if person not in people or any(i not in known for i in ids):
        return 400, {"error": "unknown person or item"}
    home().setdefault("audits", []).extend(
        {"username": user["username"], "person": person, "cct": i} for i in ids)
    return 200, {"AuditedCount": len(ids)}


def share_token(request):
    user = session_user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    body = request.json()
    accessor = (body.get("AccessorName") or "").strip()
    if body.get("PatientId") not in {p["id"] for p in user.get("people", [])} or not accessor:
        return 400, {"error": "unknown person or no accessor name"}
    token = "".join(secrets.choice("ABCDEFGHJKLMNPQRSTUVWXYZ23456789") for _ in range(10))
    expiration = datetime.datetime.now(datetime.timezone.utc) + datetime.timedelta(minutes=home().get("shareTokenMinutes", 10))
    home().setdefault("shareTokens", []).append({"token": token, "person": body["PatientId"], "accessor": accessor,
                                                 "username": user["username"], "expiration": expiration.isoformat()})
    return 200, {"ShareEverywhereToken": token, "Expiration": expiration.strftime("%Y-%m-%dT%H:%M:%SZ")}


def menus(request):
    """The quick links and features of each person on the account, picked from home.json's menus: those for
    the person that need a security point the person holds."""
    user = session_user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    fields = ("Id", "Name", "LaunchUri", "Synonyms")
    result = []
    for index, person in enumerate(user.get("people", [])):
        entries = [m for m in home().get("menus", []) if topic_applies(m, {}, index)
                   and m["SecurityPoint"] in person.get("securityPoints", [])]
        result.append({"Identifier": person["id"],
                       "QuickLinks": [{k: m[k] for k in fields if k in m} for m in entries if m.get("QuickLink")],
                       "Features": [{k: m[k] for k in fields if k in m} for m in entries]})
    return 200, {"Menus": result}


def extensible_link(request):
    """The link an extensibility activity (home.json's extensibleLinks, by fdiID) opens for a person
    on the signed-in account, with that person's id in its query."""
    user = session_user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    people = user.get("people", [])
    index = int(request.match.group(1) or 0)
    if index >= len(people):
        return 404, {"error": "no patient %s on this account" % index}
    link = home().get("extensibleLinks", {}).get(request.json().get("fdiID") or "")
    if link is None:
        return 404, {"error": "no such activity"}
    url = link["Url"]
    if url.startswith("http"):
        url += ("&" if "?" in url else "?") + "patient=" + people[index]["id"]
    return 200, {"Url": url, "launchMode": link.get("launchMode", 2), "allowedHosts": link.get("allowedHosts", [])}


def validate_api_usage(request):
    """Whether a web page's client ID may use a named API: home.json's apiUsage lists the APIs
    each client ID is granted."""
    body = request.json()
    granted = home().get("apiUsage", {}).get(body.get("ClientID") or "", [])
    return 200, {"AllowUsage": (body.get("API") or "") in granted}


ROUTES = [
    ("POST", r"/MyChart/(?:.*/)?homepage/feed", feed),
    ("POST", r"/MyChart/(?:.*/)?homepage/audit", audit),
    ("GET", r"/MyChart/(?:.*/)?homepage/menus", menus),
    ("POST", r"/MyChart/(?:.*/)?shareeverywhere/token", share_token),
    ("POST", r"/MyChart.*_2019(?:/(\d+))?/GetExtensibleLink", extensible_link),
    ("POST", r"/MyChart.*_2025/ValidateMyChartApiUsage", validate_api_usage),
]
