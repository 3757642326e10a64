# Login part: the authenticate web services the login code sends (LoginWebServiceAPI), checked
# against the accounts in accounts.json; a successful login opens the session other parts read.
import server

# LoginStatus values the app reads (LoginStatus.kt)
SUCCESS, FAILED = "1", "2"
SECONDARY_LOGIN_INVALID_AUTH_TOKEN, SECONDARY_LOGIN_DEVICE_NOT_FOUND = "5", "8"


def _find_account(username):
    for account in server.DATA["accounts"]["accounts"]:
        if account["username"].lower() == (username or "").lower():
            return account
    return None


def _person_json(person):
    return {"AccountID": person["personId"], "Name": person["name"], "Nickname": person["nickname"],
            "SecurityPoints": person["securityPoints"]}


def _answer(request, account, body):
    """The response for an accepted login: opens the session and describes the user."""
    user = next(p for p in account["people"] if p.get("isUser"))
    session = request.session(create=True)
    session.update({"accountId": account["accountId"], "username": account["username"],
                    "personId": user["personId"], "deviceId": body.get("DeviceID"),
                    "websiteName": body.get("WebsiteName") or request.headers.get("X-Epic-WebsiteName")})
    user_data = _person_json(user)
    user_data.update({"Username": account["username"], "IsPatient": True, "SelectedEncryptionMethod": "1",
                      "Available2017Features": ["PASSWORD_SERVICES"], "Available2019Features": ["HomePage"],
                      "Available2024Features": []})
    return 200, {"LoginStatus": SUCCESS,
                 "ServerData": {"ReadOnlyServer": False, "ShowTerms": "0"},
                 "UserData": user_data,
                 "LoginData": {"TwoFactorStatus": "2", "AccessVersion": 1}}


def _refused(status):
    return 200, {"LoginStatus": status, "ServerData": {"ReadOnlyServer": False, "ShowTerms": "0"},
                 "UserData": {}, "LoginData": {}}


def authenticate_password(request):
    body = request.json()
    account = _find_account(body.get("Username"))
    if account is None or body.get("Password") != account["password"]:
        return _refused(FAILED)
    return _answer(request, account, body)


def authenticate_device(request):
    body = request.json()
    account = _find_account(body.get("Username"))
    if account is None:
        return _refused(FAILED)
    devices = [d for d in account.get("deviceTokens", []) if d["deviceId"] == body.get("DeviceID")]
    if not devices:
        return _refused(SECONDARY_LOGIN_DEVICE_NOT_FOUND)
    if devices[0]["token"] != body.get("DeviceToken"):
        return _refused(SECONDARY_LOGIN_INVALID_AUTH_TOKEN)
    return _answer(request, account, body)


ROUTES = [
    ("POST", r"/MyChart/authenticate", authenticate_password),
    ("POST", r"/MyChart_2015/auth/device/authenticate", authenticate_device),
]
