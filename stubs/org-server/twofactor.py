# Login part, two-factor authentication: the code a login (or an opt-in from account settings) asks
# for. An account's two-factor settings are its accounts.json "twoFactor" entry (where codes may go,
# whether login requires one, the devices it trusts); the codes sent are kept in memory per session
# and "sent" by printing them on this server's output.
import secrets, time

import server

# Status values the app reads (SendCodeStatus, ValidateCodeStatus, OptInStatus)
SENT, SEND_FAILED, TOO_MANY_CODES = "1", "2", "3"
VALID, INVALID, EXPIRED, TOO_MANY_ATTEMPTS = "1", "2", "3", "4"
OPT_IN_SUCCESS, OPT_IN_FAILED = "1", "2"

CODES = {}


def _settings():
    return server.DATA["twofactor"]


def mask(value, kind):
    """What the screens show of a destination, e.g. j***@example.org or ***-0142."""
    if not value:
        return None
    if kind == "email":
        name, _, domain = value.partition("@")
        return name[:1] + "***@" + domain
    return "***-" + value[-4:]


def _signed_in(request):
    session = request.session()
    if session is None or "accountId" not in session:
        return None, None, None
    account = next((a for a in server.DATA["accounts"]["users"] if a["accountId"] == session["accountId"]), None)
    return session, account, (account or {}).get("twoFactor")


def _destinations(two_factor):
    return [kind for kind, key in (("email", "email"), ("sms", "phone")) if (two_factor or {}).get(key)]


def get_info(request):
    session, account, two_factor = _signed_in(request)
    if account is None:
        return 401, {"error": "not signed in"}
    destinations = _destinations(two_factor)
    return 200, {"SystemDeliveryMethods": ["email", "sms"], "UserDeliveryMethods": destinations,
                 "Email": mask((two_factor or {}).get("email"), "email"),
                 "Phone": mask((two_factor or {}).get("phone"), "sms"),
                 "CanTrustDevice": bool((two_factor or {}).get("allowTrustedDevices")),
                 "AllowOptIn": bool(destinations), "IsOptedIn": bool((two_factor or {}).get("required"))}


def send_code(request):
    session, account, two_factor = _signed_in(request)
    if account is None:
        return 401, {"error": "not signed in"}
    destination = (request.json().get("Destination") or "").lower()
    if destination not in _destinations(two_factor):
        return 200, {"SendCodeStatus": SEND_FAILED}
    sent = CODES.get(session["id"], {}).get("sent", 0)
    if sent >= _settings()["maxCodesPerSession"]:
        return 200, {"SendCodeStatus": TOO_MANY_CODES}
    digits = _settings()["codeDigits"]
    code = str(secrets.randbelow(10 ** digits)).zfill(digits)
    CODES[session["id"]] = {"code": code, "sent": sent + 1, "attempts": 0,
                            "expires": time.time() + _settings()["codeLifetimeSeconds"]}
    address = two_factor["email"] if destination == "email" else two_factor["phone"]
    print("twofactor: code %s sent by %s to %s" % (code, destination, address), flush=True)
    return 200, {"SendCodeStatus": SENT}


def validate_code(request):
    session, account, two_factor = _signed_in(request)
    if account is None:
        return 401, {"error": "not signed in"}
    body = request.json()
    pending = CODES.get(session["id"])
    if pending is None or "code" not in pending:
        return 200, {"ValidateCodeStatus": INVALID}
    if time.time() > pending["expires"]:
        return 200, {"ValidateCodeStatus": EXPIRED}
    if pending["attempts"] >= _settings()["maxAttempts"]:
        return 200, {"ValidateCodeStatus": TOO_MANY_ATTEMPTS}
    if str(body.get("Code") or "") != pending["code"]:
        pending["attempts"] += 1
        return 200, {"ValidateCodeStatus": INVALID}
    del pending["code"]
    session["twoFactorVerified"] = True
    device_id = (body.get("Device") or {}).get("ID")
    if body.get("TrustThisDevice") and device_id and two_factor.get("allowTrustedDevices"):
        trusted = two_factor.setdefault("trustedDevices", [])
        if device_id not in trusted:
            trusted.append(device_id)
    return 200, {"ValidateCodeStatus": VALID}


def update_opt_in_status(request):
    """After a code was verified in this session, turns the account's two-factor login on or off."""
    session, account, two_factor = _signed_in(request)
    if account is None:
        return 401, {"error": "not signed in"}
    if not session.pop("twoFactorVerified", False) or not _destinations(two_factor):
        return 200, {"OptInStatus": OPT_IN_FAILED}
    two_factor["required"] = not two_factor.get("required")
    return 200, {"OptInStatus": OPT_IN_SUCCESS}


ROUTES = [
    ("POST", r".*_2019/TwoFactorAuthentication/GetInfo", get_info),
    ("POST", r".*_2019/TwoFactorAuthentication/SendCode", send_code),
    ("POST", r".*_2015/auth/twofactor/sendcode", send_code),
    ("POST", r".*_2019/TwoFactorAuthentication/ValidateCode", validate_code),
    ("POST", r".*_2015/auth/twofactor/validatecode", validate_code),
    ("POST", r".*_2019/TwoFactorAuthentication/UpdateOptInStatus", update_opt_in_status),
]
