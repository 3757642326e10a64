# Organisation card part: the token logins the login code sends (LoginWebServiceAPI, AuthType TOKEN
# and OAUTH_TOKEN). A login token or OAuth code from orgcard.json names its account, is used once,
# and an OAuth code is accepted only with the code verifier it was issued for (none for a code
# issued without one, as a token-login link carries it).
import server
from login import _answer, _find_account, _refused, FAILED


def _redeem(kind, body, accept):
    grants = server.DATA["orgcard"][kind]
    grant = next((g for g in grants if g["value"] == body.get("Token") and accept(g)), None)
    account = grant and _find_account(grant["username"])
    if account is None:
        return None
    grants.remove(grant)
    return account


def authenticate_token(request):
    body = request.json()
    account = _redeem("loginTokens", body, lambda g: True)
    return _answer(request, account, body) if account else _refused(FAILED)


def authenticate_oauth_code(request):
    body = request.json()
    account = _redeem("oauthCodes", body, lambda g: g.get("codeVerifier") == body.get("CodeVerifier"))
    return _answer(request, account, body) if account else _refused(FAILED)


ROUTES = [
    ("POST", r"/[^/_]+_20(16|21)/token/authenticate", authenticate_token),
    ("POST", r"/MyChart_2021/oauthtoken/authenticate", authenticate_oauth_code),
]
