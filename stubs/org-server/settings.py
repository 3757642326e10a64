# Settings part: changing the signed-in user's password (PasswordService), checked against the
# account's current password and the organisation's rules in settings.json, and saving the e-mail and
# phone the account's notifications go to (AddDeviceService.saveNotificationPreferences), and saving
# this device's notification and push settings (AddDeviceService.save), and listing the account's
# devices with its notification contacts for the account settings screen (AddDeviceService.getDevices).
import re
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server

# PasswordResetResponse.PasswordStatus codes the app reads
SUCCESS, INCORRECT_OLD, LENGTH, ALPHANUMERIC, CASE, CONTAINS_ID, TOO_MANY = 1, 2, 3, 4, 5, 7, 8
XML = {"Content-Type": "text/xml"}


def _fields(request):
    try:
        root = ET.fromstring(request.body.decode("utf-8"))
    except ET.ParseError:
        return None
    return {e.tag.split("}", 1)[-1]: (e.text or "") for e in root.iter()}


def _account(session):
    """The account of the session: by its account id, or by the username it signed in with."""
    for account in server.DATA["accounts"]["users"]:
        if session and ((session.get("accountId") and account.get("accountId") == session["accountId"])
                        or account["username"].lower() == (session.get("username") or "").lower()):
            return account
    return None


def _password_answer(status):
    rules = server.DATA["settings"]["passwordRules"]
    return 200, ("<SetPasswordResponse><Status>%d</Status><MinLength>%d</MinLength><MaxLength>%d</MaxLength>"
                 "</SetPasswordResponse>" % (status, rules["minLength"], rules["maxLength"])), XML


def _check_new(account, password):
    rules = server.DATA["settings"]["passwordRules"]
    if not rules["minLength"] <= len(password) <= rules["maxLength"]:
        return LENGTH
    if rules.get("letterAndDigit") and not (re.search(r"[A-Za-z]", password) and re.search(r"\d", password)):
        return ALPHANUMERIC
    if rules.get("mixedCase") and (password.lower() == password or password.upper() == password):
        return CASE
    if account["username"].lower() in password.lower():
        return CONTAINS_ID
    return SUCCESS


def change_password(request, expired=False):
    session = request.session()
    account = _account(session)
    fields = _fields(request)
    if account is None or fields is None:
        return 401, "<Error><Message>not signed in</Message></Error>", XML
    if not expired:
        rules = server.DATA["settings"]["passwordRules"]
        if session.get("wrongOldPassword", 0) >= rules["maxWrongOldPassword"]:
            return _password_answer(TOO_MANY)
        if fields.get("OldPassword") != account["password"]:
            session["wrongOldPassword"] = session.get("wrongOldPassword", 0) + 1
            return _password_answer(TOO_MANY if session["wrongOldPassword"] >= rules["maxWrongOldPassword"] else INCORRECT_OLD)
    status = _check_new(account, fields.get("NewPassword") or "")
    if status == SUCCESS:
        account["password"] = fields["NewPassword"]
        session.pop("wrongOldPassword", None)
    return _password_answer(status)


def save_notification_contacts(request):
    account = _account(request.session())
    fields = _fields(request)
    if account is None or fields is None:
        return 401, "<Error><Message>not signed in</Message></Error>", XML
    email, phone = fields.get("Email", "").strip(), fields.get("Phone", "").strip()
    ok = (not email or re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email)) and \
         (not phone or len(re.sub(r"\D", "", phone)) >= 7)
    if ok:
        server.DATA["settings"]["notificationContacts"][account.get("accountId", account["username"])] = {"email": email, "phone": phone}
        title, message = "Contact information updated", "Notifications will be sent to your new contact information."
    else:
        title, message = "Not saved", "Enter a valid e-mail address and a phone number of at least 7 digits."
    saved = server.DATA["settings"]["notificationContacts"].get(account.get("accountId", account["username"]), {})
    return 200, ("<PreferencesReviewAlertResponse><Success>%s</Success><Email>%s</Email><Phone>%s</Phone>"
                 "<AlertTitle>%s</AlertTitle><AlertMessage>%s</AlertMessage></PreferencesReviewAlertResponse>"
                 % ("true" if ok else "false", escape(saved.get("email", "")), escape(saved.get("phone", "")),
                    escape(title), escape(message))), XML


def save_device(request):
    """Saves one of the signed-in account's devices (AddDeviceService.save): whether it gets the
    account's notifications and push notifications; push needs the device's push token."""
    account = _account(request.session())
    fields = _fields(request)
    if account is None or fields is None:
        return 401, "<Error><Message>not signed in</Message></Error>", XML
    device = {k: fields.get(k, "") for k in ("DeviceID", "Name", "Status", "PushStatus", "PushToken")}
    ok = bool(device["DeviceID"]) and (device["PushStatus"] != "ON" or bool(device["PushToken"]))
    if ok:
        devices = account.setdefault("devices", [])
        devices[:] = [d for d in devices if d["DeviceID"] != device["DeviceID"]] + [device]
    return 200, "<SaveDeviceResponse><Success>%s</Success></SaveDeviceResponse>" % ("true" if ok else "false"), XML


def get_devices(request):
    """The signed-in account's devices (AddDeviceService.getDevices): those registered for its
    secondary login and those saved with saveDevice, less the ones turned off, with the e-mail and
    phone its notifications go to."""
    account = _account(request.session())
    if account is None:
        return 401, "<Error><Message>not signed in</Message></Error>", XML
    saved = {d["DeviceID"]: d for d in account.get("devices", [])}
    for token in account.get("deviceTokens", []):
        saved.setdefault(token["deviceId"], {"DeviceID": token["deviceId"], "Name": "", "Status": "ON", "PushStatus": "OFF"})
    devices = "".join("<Device><DeviceID>%s</DeviceID><Name>%s</Name><Status>%s</Status><PushStatus>%s</PushStatus></Device>"
                      % (escape(d["DeviceID"]), escape(d["Name"]), d["Status"] or "ON", d["PushStatus"] or "OFF")
                      for d in saved.values() if d["Status"] != "OFF")
    contacts = server.DATA["settings"]["notificationContacts"].get(account.get("accountId", account["username"]), {})
    return 200, ("<GetDevicesResponse><Devices>%s</Devices><Email>%s</Email><Phone>%s</Phone></GetDevicesResponse>"
                 % (devices, escape(contacts.get("email", "")), escape(contacts.get("phone", "")))), XML


ROUTES = [
    ("POST", r".*/changePassword", change_password),
    ("POST", r".*/changeExpiredPassword", lambda request: change_password(request, expired=True)),
    ("POST", r".*/preferencesReviewAlert", save_notification_contacts),
    ("POST", r".*/saveDevice", save_device),
    ("POST", r".*/getDevices", get_devices),
]
