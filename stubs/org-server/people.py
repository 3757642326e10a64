# People on the account: saving each person's nickname, colour and photo (SavePersonalPreferences),
# and the pre-login account pages (sign up, recover password, recover username) that the app opens
# in a web view. The users and their people are the login part's data: server.DATA["accounts"].
import html
import uuid
from urllib.parse import quote

import server


def users():
    return server.DATA.setdefault("accounts", {}).setdefault("users", [])


def find_user(username):
    for user in users():
        if user.get("username", "").lower() == (username or "").strip().lower():
            return user
    return None


def session_user(request):
    """The user of the request's session: by cookie, or by the app's "MyChart <token>" header."""
    session = request.session()
    return find_user(session.get("username")) if session else None


def save_personal_preferences(request):
    user = session_user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    people = {p.get("id"): p for p in user.get("people", [])}
    updates = request.json().get("UpdatedPersonalPreferencesList") or []
    # All or nothing: a person not on this account or a colour outside 1-7 refuses the whole save.
    for update in updates:
        color = update.get("Color")
        if update.get("PersonID") not in people or (color is not None and not 1 <= color <= 7):
            return 200, {"Success": False}
    for update in updates:
        person = people[update["PersonID"]]
        if "Nickname" in update:
            person["nickname"] = update["Nickname"]
        if update.get("Color") is not None:
            person["color"] = update["Color"]
        if update.get("Photo"):
            person["photo"] = update["Photo"]
        elif update.get("DeletePhoto"):
            person.pop("photo", None)
    return 200, {"Success": bool(updates)}


def page(title, fields, error=""):
    inputs = "".join('<p><label>%s <input name="%s" type="%s"></label></p>' % (label, name, kind)
                     for label, name, kind in fields)
    err = '<p class="error">%s</p>' % html.escape(error) if error else ""
    return ("<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1>%s"
            '<form method="post">%s<button type="submit">Continue</button></form></body></html>'
            % (title, title, err, inputs))


def redirect(request, workflow):
    return 303, "", {"Location": request.path + "?moworkflow=" + quote(workflow)}


SIGNUP_FIELDS = [("Your name", "name", "text"), ("Username", "username", "text"), ("Password", "password", "password")]
RESET_FIELDS = [("Username", "username", "text"), ("New password", "password", "password")]
RECOVER_FIELDS = [("Your name", "name", "text")]


def signup(request):
    if request.method == "GET":
        return 200, page("Sign up", SIGNUP_FIELDS), {"Content-Type": "text/html"}
    form = request.form()
    if not all(form.get(k, "").strip() for k in ("name", "username", "password")):
        return 200, page("Sign up", SIGNUP_FIELDS, "Fill in every field."), {"Content-Type": "text/html"}
    if find_user(form["username"]):
        return 200, page("Sign up", SIGNUP_FIELDS, "That username is taken."), {"Content-Type": "text/html"}
    users().append({"username": form["username"].strip(), "password": form["password"],
                    "people": [{"id": uuid.uuid4().hex[:8], "name": form["name"].strip()}]})
    return redirect(request, "signupcomplete")


def password_reset(request):
    if request.method == "GET":
        return 200, page("Reset password", RESET_FIELDS), {"Content-Type": "text/html"}
    form = request.form()
    user = find_user(form.get("username"))
    if user is None or not form.get("password"):
        return 200, page("Reset password", RESET_FIELDS, "No account has that username."), {"Content-Type": "text/html"}
    user["password"] = form["password"]
    return redirect(request, "passwordresetcomplete")


def recover_username(request):
    if request.method == "GET":
        return 200, page("Recover username", RECOVER_FIELDS), {"Content-Type": "text/html"}
    name = (request.form().get("name") or "").strip().lower()
    found = [u["username"] for u in users() if u.get("people") and u["people"][0].get("name", "").lower() == name]
    if not found:
        return 200, page("Recover username", RECOVER_FIELDS, "No account has that name."), {"Content-Type": "text/html"}
    body = ("<!DOCTYPE html><html><body><p>Your username is %s.</p><a href=\"?moworkflow=completeandclose\">Done</a>"
            "</body></html>" % html.escape(found[0]))
    return 200, body, {"Content-Type": "text/html"}


ROUTES = [
    ("POST", r"/MyChart/?_2019/Preferences/SavePersonalPreferences", save_personal_preferences),
    ("GET", r"/MyChart/Signup", signup),
    ("POST", r"/MyChart/Signup", signup),
    ("GET", r"/MyChart/PasswordReset", password_reset),
    ("POST", r"/MyChart/PasswordReset", password_reset),
    ("GET", r"/MyChart/RecoverUsername", recover_username),
    ("POST", r"/MyChart/RecoverUsername", recover_username),
]
