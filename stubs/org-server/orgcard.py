# Organisation card part: the token logins the login code sends (LoginWebServiceAPI, AuthType TOKEN
# and OAUTH_TOKEN). A login token or OAuth code from orgcard.json names its account, is used once,
# and an OAuth code is accepted only with the code verifier it was issued for (none for a code
# issued without one, as a token-login link carries it).
# The login information each organisation's card loads (OrganizationLoginLoader) from orgcard.json's
# "loginInformation", in the language the request names, and the pre-login pages its features open.
from urllib.parse import quote
from xml.sax.saxutils import escape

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


def _text(value, language):
    """A text of the data: one string, or one per language ("en" when the request's is not there)."""
    return value if isinstance(value, str) else value.get(language, value["en"])


def login_information(request):
    prefix = request.match.group(1) + "/"
    org = next((o for o in server.DATA["prelogin"]["phonebook"] if o["url"].split("/", 3)[3] == prefix), None)
    if org is None:
        return 404, {"error": "no such organisation"}
    info = server.DATA["orgcard"]["loginInformation"].get(org["orgId"], {})
    language = (request.headers.get("X-Epic-Locale") or "en").split("-")[0].lower()
    here = "http://" + (request.headers.get("Host") or "127.0.0.1:%d" % server.PORT)
    uris = {"sso": lambda v: "epichttp://oidcinternal?oidcurl=" + quote(here + v, safe=""),
            "page": lambda v: "epichttp://preloginpage?url=" + quote(here + "/" + prefix + "prelogin/" + v, safe=""),
            "notice": lambda v: "epichttp://longstring?string=" + quote(_text(v, language), safe="")}

    def item(entry):
        kind = next(k for k in uris if k in entry)
        return {"Name": _text(entry["name"], language), "Uri": uris[kind](entry[kind])}
    return 200, {"PreloginFeatures": info.get("preloginFeatures", []),
                 "LoginMethods": [item(m) for m in info.get("loginMethods", [])],
                 "LoginFeatures": [item(f) for f in info.get("loginFeatures", [])]}


def prelogin_page(request):
    page = server.DATA["orgcard"]["pages"].get(request.match.group(1))
    if page is None:
        return 404, "<html><body>no such page</body></html>", {"Content-Type": "text/html"}
    language = (request.query.get("lang") or "en").split("-")[0].lower()
    return 200, ("<html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>"
                 % (escape(_text(page["title"], language)), escape(_text(page["title"], language)),
                    escape(_text(page["text"], language)))), {"Content-Type": "text/html"}


ROUTES = [
    ("POST", r"/[^/_]+_20(16|21)/token/authenticate", authenticate_token),
    ("POST", r"/MyChart_2021/oauthtoken/authenticate", authenticate_oauth_code),
    ("POST", r"/([^/_]+)_2021/GetLoginInformation", login_information),
    ("GET", r"/[^/]+/prelogin/([\w-]+)", prelogin_page),
]
