# Health summary endpoints of the organisation's stand-in, as the app sends them: healthsummary/currenthealthissues,
# healthsummary/allergies (?PatientIndex=) and (JSON) _2019/<patient index>/HealthSummary/GetScreenings.
# The issues, allergies and screenings are those of health.json for the person at that index of the signed-in account
# (accounts.json, the session's "username").
from xml.sax.saxutils import escape

import server


def _person(request):
    """The person at the request's patient index of the signed-in account, or None without a sign-in or that person."""
    session = request.session()
    username = session and session.get("username")
    index = int(request.query.get("PatientIndex") or (request.match.groups() or ("0",))[0])
    for user in server.DATA.get("accounts", {}).get("users", []):
        if username and user.get("username") == username:
            people = user.get("people", [])
            return people[index] if 0 <= index < len(people) else None
    return None


def _element(tag, value):
    return "<%s>%s</%s>" % (tag, escape(str(value).lower() if isinstance(value, bool) else str(value)), tag)


def _issue_xml(issue, organizations):
    body = _element("ID", issue["id"]) + _element("Name", issue["name"])
    if issue.get("noted"):
        body += _element("NotedDate", issue["noted"])
    external = bool(issue.get("organizations"))
    body += _element("IsExternal", external)
    for org_id in issue.get("organizations", []):
        org = organizations[org_id]
        body += "<Organization>%s%s%s</Organization>" % (
            _element("OrganizationID", org_id), _element("OrganizationName", org["name"]), _element("IsExternal", True))
    return "<CurrentHealthIssue>%s</CurrentHealthIssue>" % body


def current_health_issues(request):
    person = _person(request)
    if person is None:
        return 401, "<Error><Message>not signed in</Message></Error>", {"Content-Type": "text/xml"}
    data = server.DATA.get("health", {})
    issues = data.get("healthIssues", {}).get(person["id"], [])
    body = "".join(_issue_xml(i, data.get("organizations", {})) for i in issues)
    return 200, ("<CurrentHealthIssuesResponse><CurrentHealthIssues>%s</CurrentHealthIssues>"
                 "</CurrentHealthIssuesResponse>" % body), {"Content-Type": "text/xml"}


def allergies(request):
    person = _person(request)
    if person is None:
        return 401, "<Error><Message>not signed in</Message></Error>", {"Content-Type": "text/xml"}
    names = server.DATA.get("health", {}).get("allergies", {}).get(person["id"], [])
    body = "".join("<Allergy>%s</Allergy>" % _element("Name", n) for n in names)
    return 200, "<AllergiesResponse><Allergies>%s</Allergies></AllergiesResponse>" % body, {"Content-Type": "text/xml"}


def screenings(request):
    person = _person(request)
    if person is None:
        return 401, {"error": "not signed in"}
    names = server.DATA.get("health", {}).get("screenings", {}).get(person["id"], [])
    return 200, {"Screenings": [{"Name": n} for n in names]}


ROUTES = [
    ("POST", r".*/healthsummary/currenthealthissues", current_health_issues),
    ("POST", r".*/healthsummary/allergies", allergies),
    ("POST", r".*_2019/(\d+)/HealthSummary/GetScreenings", screenings),
]
