# Single sign-on part: the organisation's sign-in page that the card's SSO method opens in the app
# (SSOLoginActivity, an epichttp://oidcinternal?oidcurl=... link). The page's form is checked against
# the accounts in accounts.json; a user who signs in is sent to the app's token login
# (epichttp://tokenlogin) with a one-time login token, which orgcard.py redeems.
import secrets
from html import escape
from urllib.parse import urlencode

import server
from login import _find_account


def _page(request, message=""):
    action = request.path + ("?" + urlencode(request.query) if request.query else "")
    return ("<html><body><h1>Sign in</h1>%s<form method=\"post\" action=\"%s\">"
            "<label>Username <input name=\"username\"></label>"
            "<label>Password <input name=\"password\" type=\"password\"></label>"
            "<input type=\"submit\" value=\"Sign in\"></form></body></html>"
            % ("<p>%s</p>" % escape(message) if message else "", escape(action)))


def authorize_page(request):
    return 200, _page(request), {"Content-Type": "text/html"}


def authorize(request):
    form = request.form()
    account = _find_account(form.get("username"))
    if account is None or form.get("password") != account["password"]:
        return 200, _page(request, "The username or password is incorrect."), {"Content-Type": "text/html"}
    token = "lt-" + secrets.token_hex(8)
    server.DATA["orgcard"]["loginTokens"].append({"value": token, "username": account["username"]})
    query = {"orgId": account.get("orgId", "NYPPATIENT"), "username": account["username"], "authtoken": token}
    return 302, "", {"Location": "epichttp://tokenlogin?" + urlencode(query)}


ROUTES = [
    ("GET", r"/MyChart/sso/authorize", authorize_page),
    ("POST", r"/MyChart/sso/authorize", authorize),
]
