# Login part, passkeys: the options and checks the passkey code sends (BannerActionListener). Each
# account's registered passkeys are kept in memory on its accounts.json entry ("passkeys").
import base64, json, os, secrets
import server


def _b64(data):
    return base64.b64encode(data).decode()


def _b64url_decode(text):
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def _accounts():
    return server.DATA["accounts"]["users"]


def _account_of(username):
    return next((a for a in _accounts() if a["username"].lower() == (username or "").lower()), None)


def _signed_in_account(request):
    session = request.session()
    if session is None or "accountId" not in session:
        return None, None
    return session, next((a for a in _accounts() if a["accountId"] == session["accountId"]), None)


def _client_data(base64_text, expected_type, challenge):
    """The client data when it is of the expected type and answers the challenge; None otherwise."""
    try:
        data = json.loads(base64.b64decode(base64_text or ""))
        answered = _b64url_decode(data.get("challenge", ""))
    except (ValueError, TypeError):
        return None
    if data.get("type") != expected_type or challenge is None or answered != base64.b64decode(challenge):
        return None
    return data


def _rp_id(request):
    return (request.headers.get("Host") or "127.0.0.1").split(":")[0]


def generate_get_params(request):
    body = request.json()
    account = _account_of(body.get("LoginIdentifier")) if body.get("LoginIdentifier") else None
    challenge = _b64(secrets.token_bytes(32))
    session = request.session(create=True)
    session["passkeyChallenge"] = challenge
    allowed = account.get("passkeys", []) if account else []
    return 200, {"Challenge": challenge, "RpId": _rp_id(request), "Timeout": 60000, "UserVerification": "preferred",
                 "AllowCredentials": [{"Id": p["id"], "Type": "public-key"} for p in allowed]}


def authenticate_passkey(request):
    credential = request.json().get("Credential") or {}
    session = request.session()
    response = credential.get("Response") or {}
    if session is None or _client_data(response.get("ClientDataJSON"), "webauthn.get", session.pop("passkeyChallenge", None)) is None:
        return 401, {"error": "the assertion does not answer this session's challenge"}
    owner = next((a for a in _accounts() if any(p["id"] == credential.get("RawId") for p in a.get("passkeys", []))), None)
    if owner is None:
        return 401, {"error": "no account holds this passkey"}
    session["passkeyAccountId"] = owner["accountId"]
    return 200, {}, {"Set-Cookie": "AFFINITY=" + session["id"] + "; Path=/"}


def generate_create_params(request):
    session, account = _signed_in_account(request)
    if account is None:
        return 200, {"AuthExpired": True}
    user = next(p for p in account["people"] if p.get("isUser"))
    challenge = _b64(secrets.token_bytes(32))
    session["passkeyChallenge"] = challenge
    return 200, {"Attestation": "none", "Challenge": challenge, "Timeout": 60000, "AuthExpired": False,
                 "AuthenticatorSelection": {"ResidentKey": "required", "RequireResidentKey": True, "UserVerification": "preferred"},
                 "PubKeyCredParams": [{"Type": "public-key", "Alg": -7}, {"Type": "public-key", "Alg": -257}],
                 "Rp": {"Id": _rp_id(request), "Name": session.get("websiteName") or "MyChart"},
                 "User": {"Id": _b64(account["accountId"].encode()), "Name": account["username"], "DisplayName": user["name"]},
                 "ExcludeCredentials": [{"Id": p["id"], "Type": "public-key"} for p in account.get("passkeys", [])]}


def create_passkey(request):
    session, account = _signed_in_account(request)
    if account is None:
        return 200, {"Success": False, "AuthExpired": True}
    body = request.json()
    if not body.get("RawId") or not body.get("AttestationObject") \
            or _client_data(body.get("ClientDataJSON"), "webauthn.create", session.pop("passkeyChallenge", None)) is None:
        return 200, {"Success": False, "AuthExpired": False}
    account.setdefault("passkeys", []).append({"id": body["RawId"], "deviceName": body.get("DeviceName")})
    return 200, {"Success": True, "AuthExpired": False}


ROUTES = [
    ("POST", r"/MyChart_2025/Passkey/GeneratePasskeyGetParams", generate_get_params),
    ("POST", r"/MyChart/Passkey/AuthenticatePasskey", authenticate_passkey),
    ("POST", r"/.*_2025/Passkey/GeneratePasskeyCreateParams", generate_create_params),
    ("POST", r"/.*_2025/Passkey/CreatePasskey", create_passkey),
]
