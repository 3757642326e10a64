# Feature screens' endpoints (billing, messages, health summary, medications...): answers are computed
# from the signed-in account (accounts.json, the session's "username") and features.json.
import copy
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server

FEATURES = server.DATA.get("features", {})
PAPERLESS = {}  # username -> this run's paperless billing state, started from features.json


def _user(request):
    """The signed-in user of accounts.json, from the request's session."""
    session = request.session()
    if not session or "username" not in session:
        return None
    for user in server.DATA.get("accounts", {}).get("users", []):
        if user.get("username") == session["username"]:
            return user
    return None


def _xml(tag, fields):
    inner = "".join("<%s>%s</%s>" % (k, escape(str(v).lower() if isinstance(v, bool) else str(v)), k)
                    for k, v in fields.items())
    return 200, "<%s>%s</%s>" % (tag, inner, tag), {"Content-Type": "text/xml; charset=utf-8"}


def _paperless(user):
    name = user["username"]
    if name not in PAPERLESS:
        accounts = FEATURES.get("paperless", {})
        PAPERLESS[name] = copy.deepcopy(accounts.get(name, accounts.get("default")))
    return PAPERLESS[name]


def _paperless_fields(state):
    return {"PaperlessStatus": state["status"], "PatientEmail": state["email"], "PatientPhone": state["phone"],
            "TicklerSignupRequired": state["noticeRequired"], "IsEmailAllowed": state["emailAllowed"],
            "IsPhoneAllowed": state["phoneAllowed"]}


def paperless_settings(request):
    user = _user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    state = _paperless(user)
    if state is None:
        return 404, {"error": "no billing account"}
    return _xml("GetPaperlessBillingSettingsResponse", _paperless_fields(state))


def paperless_signup(request):
    user = _user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    state = _paperless(user)
    if state is None:
        return 404, {"error": "no billing account"}
    # Only accounts that declined or never answered can sign up (-1 not eligible, 1 signed up).
    if state["status"] not in ("2", "3"):
        return 409, {"error": "paperless status is " + state["status"]}
    try:
        body = ET.fromstring(request.body)
    except ET.ParseError:
        return 400, {"error": "bad request body"}
    email = (body.findtext("EmailNotification") or "").lower() == "true" and state["emailAllowed"]
    phone = (body.findtext("PhoneNotification") or "").lower() == "true" and state["phoneAllowed"]
    if state["noticeRequired"] and not (email or phone):
        return 400, {"error": "a statement notice by email or text message is required"}
    state.update(status="1", emailNotice=email, phoneNotice=phone)
    return _xml("PaperlessBillingSignupResponse", _paperless_fields(state))


ROUTES = [
    ("POST", r".*/billing/paperlessbillingsettings", paperless_settings),
    ("POST", r".*/billing/paperlessbillingsignup", paperless_signup),
]
