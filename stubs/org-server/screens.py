# Endpoints of the screens the component bridge opens (test result detail, track my health,
# health advisories, medications). Requests are the library's XML posts; <PatientIndex> picks a person
# of the signed-in account (accounts.json, the session's "username"); the records are in screens.json under
# that person's id, and test results and the care team in components.json.
import datetime
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server



def _xml(tag, inner):
    return 200, "<%s>%s</%s>" % (tag, inner, tag), {"Content-Type": "text/xml; charset=utf-8"}


def _el(name, value):
    if isinstance(value, bool):
        value = str(value).lower()
    return "<%s>%s</%s>" % (name, escape("" if value is None else str(value)), name)


def _request(request, security_point=None):
    """(user, person, body) of the request, or (None, error answer, None)."""
    session = request.session()
    if not session or not session.get("username"):
        return None, (401, {"error": "not signed in"}), None
    users = server.DATA.get("accounts", {}).get("users", [])
    user = next((u for u in users if u.get("username") == session["username"]), None)
    if user is None:
        return None, (401, {"error": "unknown account"}), None
    try:
        body = ET.fromstring(request.body)
        index = int(body.findtext("PatientIndex") or "0")
    except (ET.ParseError, ValueError):
        return None, (400, {"error": "bad request body"}), None
    people = user.get("people", [])
    if not 0 <= index < len(people):
        return None, (404, {"error": "no patient %d on this account" % index}), None
    person = people[index]
    if security_point and security_point not in person.get("securityPoints", []):
        return None, (403, {"error": "%s may not use %s" % (person["id"], security_point)}), None
    return user, person, body


def medications(request):
    user, person, _ = _request(request, "MEDICATIONS")
    if user is None:
        return person
    meds = server.DATA["screens"]["medications"].get(person["id"], [])
    return _xml("GetMedicationsResponse", "".join(
        "<Medication>%s%s%s%s</Medication>" % (_el("Name", m["Name"]), _el("Instructions", m["Instructions"]),
                                             _el("Prescriber", m.get("Prescriber")),
                                             "".join(_el(k, m[k]) for k in ("ID", "OrderID", "Refillable", "LastUpdateInstant",
                                                                            "RefillRequested", "RefillStatusMessage") if k in m))
        for m in meds if m.get("Active", True)))


def flowsheets(request):
    user, person, _ = _request(request)
    if user is None:
        return person
    items = []
    for sheet in server.DATA["screens"]["flowsheets"].get(person["id"], []):
        last = max(sheet.get("Readings", []), key=lambda r: r["Date"], default=None)
        items.append("<Flowsheet>%s%s%s%s</Flowsheet>" % (
            _el("Name", sheet["Name"]), _el("Units", sheet.get("Units")),
            _el("LastValue", last["Value"] if last else None), _el("LastDate", last["Date"] if last else None)))
    return _xml("GetFlowsheetsResponse", "".join(items))


def result_details(request):
    user, person, body = _request(request, "TEST_RESULTS")
    if user is None:
        return person
    result_id = body.findtext("ResultID") or ""
    records = server.DATA["components"]["people"].get(person["id"], {})
    result = next((r for r in records.get("testResults", []) if r["ObjectID"] == result_id), None)
    if result is None:
        return 404, {"error": "no result %s for %s" % (result_id, person["id"])}
    details = server.DATA["screens"]["resultDetails"].get(result_id, {})
    if (body.findtext("MarkAsRead") or "").lower() == "true":
        # The list of results (components.py) shows the result read from now on.
        result["Read"] = True
    components = "".join("<Component>%s%s%s%s%s</Component>" % (
        _el("Name", c["Name"]), _el("Value", c["Value"]), _el("Units", c.get("Units")),
        _el("ReferenceRange", c.get("ReferenceRange")), _el("IsAbnormal", c.get("IsAbnormal", False)))
        for c in details.get("Components", []))
    return _xml("GetResultDetailsResponse", _el("Name", result["Name"]) + _el("Status", result.get("Status"))
                + _el("OrderedBy", result.get("OrderedBy")) + _el("Narrative", details.get("Narrative")) + components)


def mark_advisory_complete(request):
    user, person, body = _request(request)
    if user is None:
        return person
    topic_id = body.findtext("TopicID") or ""
    topics = server.DATA["screens"]["healthAdvisories"].get(person["id"], [])
    topic = next((t for t in topics if t["TopicID"] == topic_id), None)
    if topic is None or topic.get("EpicKey") != (body.findtext("EpicKey") or ""):
        return 404, {"error": "no health advisory %s for %s" % (topic_id, person["id"])}
    try:
        done = datetime.date.fromisoformat(body.findtext("CompletedDate") or "")
    except ValueError:
        return 400, {"error": "bad CompletedDate"}
    if done > datetime.date.today():
        return 400, {"error": "a completion date cannot be in the future"}
    topic.update(Status="Completed", CompletedDate=done.isoformat())
    return _xml("MarkHealthAdvisoryCompleteResponse", _el("Success", True) + _el("Status", topic["Status"]))


ROUTES = [
    ("POST", r".*/medication/medicationslist", medications),
    ("POST", r".*/trackmyhealth/flowsheets", flowsheets),
    ("POST", r".*/testresults/resultdetails", result_details),
    ("POST", r".*/healthadvisories/markcomplete", mark_advisory_complete),
]
