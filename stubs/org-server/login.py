# Login part: the authenticate web services the login code sends (LoginWebServiceAPI), checked
# against the accounts in accounts.json; a successful login opens the session other parts read.
# addDevice (AddDeviceService) gives this device a token for secondary (passcode, biometric) login.
import secrets
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import prelogin
import server

# LoginStatus values the app reads (LoginStatus.kt)
SUCCESS, FAILED = "1", "2"
SECONDARY_LOGIN_INVALID_AUTH_TOKEN, SECONDARY_LOGIN_DEVICE_NOT_FOUND = "5", "8"


def _find_account(username):
    for account in server.DATA["accounts"]["users"]:
        if account["username"].lower() == (username or "").lower():
            return account
    return None


def _find_device_account(name):
    """The account a device is registered for: the app names it by its username, or by the account
    id of its user (SessionUtil.getAccountId)."""
    return _find_account(name) or next((a for a in server.DATA["accounts"]["users"]
                                        if any(p.get("isUser") and p["id"] == name for p in a["people"])), None)


def _person_json(person):
    """The person as the app reads them, with the colour and photo saved by SavePersonalPreferences."""
    answer = {"AccountID": person["id"], "Name": person["name"], "Nickname": person["nickname"],
              "SecurityPoints": person["securityPoints"]}
    answer.update({key: person[field] for key, field in (("Color", "color"), ("Photo", "photo")) if field in person})
    return answer


def _answer(request, account, body):
    """The response for an accepted login: opens the session and describes the user."""
    user = next(p for p in account["people"] if p.get("isUser"))
    session = request.session(create=True)
    session.update({"accountId": account["accountId"], "username": account["username"],
                    "id": user["id"], "deviceId": body.get("DeviceID"),
                    "websiteName": body.get("WebsiteName") or request.headers.get("X-Epic-WebsiteName")})
    user_data = _person_json(user)
    user_data.update({"Username": account["username"], "IsPatient": True, "SelectedEncryptionMethod": "1",
                      "Available2017Features": ["PASSWORD_SERVICES"], "Available2019Features": ["HomePage"],
                      "Available2024Features": []})
    # Two-factor is required by the account's "twoFactor" entry, unless it trusts this device.
    two_factor = account.get("twoFactor") or {}
    login_data = {"TwoFactorStatus": "2", "AccessVersion": 1}
    if two_factor.get("required") and body.get("DeviceID") not in two_factor.get("trustedDevices", []):
        login_data.update({"TwoFactorStatus": "3", "AllowTrustedDevices": bool(two_factor.get("allowTrustedDevices")),
                           "TwoFactorAllowedDestinations": ",".join(
                               kind for kind, key in (("email", "email"), ("sms", "phone")) if two_factor.get(key))})
    return 200, {"LoginStatus": SUCCESS,
                 "ServerData": {"ReadOnlyServer": False, "ShowTerms": str(prelogin.terms_status(account["username"]))},
                 "UserData": user_data,
                 "LoginData": login_data}


def _refused(status):
    return 200, {"LoginStatus": status, "ServerData": {"ReadOnlyServer": False, "ShowTerms": "0"},
                 "UserData": {}, "LoginData": {}}


def _org_of(request):
    """The organisation whose server the request was sent to: the phonebook entry with that URL path."""
    return next((o["orgId"] for o in server.DATA["prelogin"]["phonebook"]
                 if o["url"].split("/", 3)[3] == request.path.split("/")[1] + "/"), None)


def authenticate_password(request):
    body = request.json()
    account = _find_account(body.get("Username"))
    # An account is held by its organisation's server ("orgId"; the app's own organisation when it names none).
    if account is None or account.get("orgId", "NYPPATIENT") != _org_of(request) or body.get("Password") != account["password"]:
        return _refused(FAILED)
    return _answer(request, account, body)


def authenticate_device(request):
    body = request.json()
    account = _find_device_account(body.get("Username"))
    if account is None:
        return _refused(FAILED)
    devices = [d for d in account.get("deviceTokens", []) if d["deviceId"] == body.get("DeviceID")]
    if not devices:
        return _refused(SECONDARY_LOGIN_DEVICE_NOT_FOUND)
    if devices[0]["token"] != body.get("DeviceToken"):
        return _refused(SECONDARY_LOGIN_INVALID_AUTH_TOKEN)
    return _answer(request, account, body)


# AddDeviceResponse status codes the app reads (AddDeviceResponse.Status)
ADD_DEVICE_SUCCEEDED, INVALID_PASSWORD, NOT_ALLOWED = "1", "3", "4"


def _add_device_answer(status, token=""):
    return 200, ("<AddDeviceResponse><Status>%s</Status><Token>%s</Token></AddDeviceResponse>"
                 % (status, escape(token))), {"Content-Type": "text/xml"}


def add_device(request):
    """Registers the sender's device for secondary login: a device token for the account, checked by
    the account's password, or (with an empty password) by the session of the same user."""
    try:
        root = ET.fromstring(request.body.decode("utf-8"))
    except ET.ParseError:
        return 400, "<Error><Message>not an AddDeviceRequest</Message></Error>", {"Content-Type": "text/xml"}
    fields = {e.tag.split("}", 1)[-1]: (e.text or "") for e in root.iter()}
    account = _find_device_account(fields.get("Username"))
    if account is None:
        return _add_device_answer(INVALID_PASSWORD)
    if fields.get("Password"):
        if fields["Password"] != account["password"]:
            return _add_device_answer(INVALID_PASSWORD)
    else:
        session = request.session()
        if not session or session.get("username", "").lower() != account["username"].lower():
            return _add_device_answer(NOT_ALLOWED)
    device_id = fields.get("DeviceID")
    if not device_id:
        return _add_device_answer(NOT_ALLOWED)
    token = secrets.token_hex(16)
    devices = account.setdefault("deviceTokens", [])
    devices[:] = [d for d in devices if d["deviceId"] != device_id]
    devices.append({"deviceId": device_id, "token": token})
    return _add_device_answer(ADD_DEVICE_SUCCEEDED, token)

def get_patient_accesses(request):
    """The people, other than the user, whose records the signed-in user may see."""
    session = request.session()
    account = next((a for a in server.DATA["accounts"]["users"]
                    if session and a["accountId"] == session.get("accountId")), None)
    if account is None:
        return 401, {"error": "not signed in"}
    user = next(p for p in account["people"] if p.get("isUser"))
    if "PROXYACCESS" not in user["securityPoints"]:
        return 403, {"error": "no proxy access"}
    return 200, [_person_json(p) for p in account["people"] if not p.get("isUser")]


ROUTES = [
    ("POST", r"/[^/_]+/authenticate", authenticate_password),
    ("POST", r"/MyChart_2015/auth/device/authenticate", authenticate_device),
    ("POST", r".*/addDevice", add_device),
    ("POST", r"/MyChart_2015/GetPatientAccesses", get_patient_accesses),
]
