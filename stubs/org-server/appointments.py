# Appointments, scheduling and arrival endpoints of the organisation's stand-in, as the app's code sends them
# (feature names after the web-service root): linkedAppointments (GET and POST), cancelAppointment(Request), scheduling/slots,
# Visits/CheckInAppointment. Answers come from appointments.json and the signed-in account in accounts.json.
import datetime
import re
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server


def _xml(tag, body):
    return 200, "<%s>%s</%s>" % (tag, body, tag), {"Content-Type": "text/xml"}


def _error(status, message):
    return status, "<Error><Message>%s</Message></Error>" % escape(message), {"Content-Type": "text/xml"}


def _parse(request):
    """The request's XML with namespaces dropped, or None when the body is no XML."""
    try:
        root = ET.fromstring(request.body.decode("utf-8") or "<x/>")
    except ET.ParseError:
        return None
    for e in root.iter():
        e.tag = e.tag.split("}", 1)[-1]
    return root


def _people(request):
    """The people on the signed-in account (accounts.json users[].people), or None without a sign-in."""
    session = request.session()
    username = session and session.get("username")
    for user in server.DATA.get("accounts", {}).get("users", []):
        if username and user.get("username") == username:
            return user.get("people", [])
    return None


def _visits(person_id):
    return server.DATA["appointments"]["appointments"].setdefault(person_id, [])


def _find(people, key, value):
    for person in people:
        for appt in _visits(person["id"]):
            if appt.get(key) == value:
                return person, appt
    return None, None


def _appointment_xml(appt, person):
    body = "".join("<%s>%s</%s>" % (k, escape(str(v)), k) for k, v in appt.items() if not isinstance(v, list))
    body += "<PatientName>%s</PatientName>" % escape(person.get("name", ""))
    return "<Appointment>%s</Appointment>" % body


def _linked_reply(people, appt_id):
    person, appt = _find(people, "ID", appt_id)
    if appt is None:
        return _error(404, "no such appointment")
    linked = [a for a in _visits(person["id"]) if a.get("ID") in appt.get("LinkedTo", []) and a.get("Status") == "Scheduled"]
    rules = server.DATA["appointments"]["cancel"]
    reasons = "".join("<CancelReason><ID>%s</ID><DisplayName>%s</DisplayName></CancelReason>" % (escape(r["id"]), escape(r["name"]))
                      for r in rules["reasons"])
    return _xml("LinkedAppointments", "<Appointments>%s</Appointments><CancelReasons>%s</CancelReasons>"
                "<IsCommentAllowed>%s</IsCommentAllowed><IsReasonRequired>%s</IsReasonRequired>"
                % ("".join(_appointment_xml(a, person) for a in linked), reasons,
                   str(rules["commentAllowed"]).lower(), str(rules["reasonRequired"]).lower()))


def linked_appointments(request):
    people = _people(request)
    if people is None:
        return _error(401, "not signed in")
    return _linked_reply(people, request.match.group(1))


def linked_appointments_post(request):
    people = _people(request)
    if people is None:
        return _error(401, "not signed in")
    root = _parse(request)
    if root is None or not root.findtext("AppointmentID"):
        return _error(400, "no AppointmentID")
    return _linked_reply(people, root.findtext("AppointmentID"))


def cancel(direct):
    def handler(request):
        people = _people(request)
        if people is None:
            return _error(401, "not signed in")
        root = _parse(request)
        if root is None:
            return _error(400, "the request is no XML")
        dats = [e.text for e in root.iter("Dat") if e.text]
        if not dats:
            return _error(400, "no appointment to cancel")
        found = []
        for dat in dats:
            person, appt = _find(people, "Dat", dat)
            if appt is None or appt.get("Status") != "Scheduled":
                return _xml("boolean", "false")
            if direct and appt.get("AllowsDirectCancel") != "true":
                return _xml("boolean", "false")
            found.append((person, appt))
        rules = server.DATA["appointments"]["cancel"]
        reason = root.findtext("Reason") or ""
        if rules["reasonRequired"] and reason not in [r["id"] for r in rules["reasons"]]:
            return _xml("boolean", "false")
        for person, appt in found:
            if direct:
                # A cancelled visit leaves the patient's list.
                _visits(person["id"]).remove(appt)
            else:
                appt["CancelRequested"] = "true"
                appt["CancelReason"] = reason
                appt["CancelComment"] = (root.findtext("Comment") or "")
        return _xml("boolean", "true")
    return handler


def slots(request):
    if _people(request) is None:
        return _error(401, "not signed in")
    root = _parse(request)
    if root is None:
        return _error(400, "the request is no XML")
    try:
        start = datetime.date.fromisoformat((root.findtext("StartDate") or "")[:10])
        end = datetime.date.fromisoformat((root.findtext("EndDate") or "")[:10])
    except ValueError:
        return _error(400, "StartDate and EndDate must be dates")
    data = server.DATA["appointments"]["slots"]
    out = []
    day = start
    while day <= end:
        for req in root.iter("SlotRequestProvider"):
            provider_id = req.findtext("ProviderID")
            provider = data["providers"].get(provider_id)
            if provider is None or day.weekday() not in provider["days"]:
                continue
            for dep in req.iter("SlotDepartment"):
                dep_id = dep.findtext("ID")
                if dep_id not in provider["departments"]:
                    continue
                for time in provider["times"]:
                    if _booked(provider_id, dep_id, day, time):
                        continue
                    out.append("<Slot><Date>%s</Date><Time>%s</Time><Length>%d</Length><ProviderID>%s</ProviderID>"
                               "<ProviderName>%s</ProviderName><DepartmentID>%s</DepartmentID><DepartmentName>%s</DepartmentName>"
                               "</Slot>" % (day.isoformat(), time, data["length"], escape(provider_id), escape(provider["name"]),
                                            escape(dep_id), escape(provider["departments"][dep_id])))
        day += datetime.timedelta(days=1)
    return _xml("SlotsResponse", "<Slots>%s</Slots>" % "".join(out))


def _booked(provider_id, dep_id, day, time):
    stamp = "%sT%s:00" % (day.isoformat(), time)
    for visits in server.DATA["appointments"]["appointments"].values():
        for a in visits:
            if a.get("ProviderID") == provider_id and a.get("DepartmentID") == dep_id and a.get("Date") == stamp:
                return True
    return False


def check_in(request):
    people = _people(request)
    if people is None:
        return _error(401, "not signed in")
    root = _parse(request)
    if root is None:
        return _error(400, "the request is no XML")
    csn = root.findtext("CSN") or ""
    try:
        index = int(root.findtext("PatientIndex") or "0")
    except ValueError:
        index = -1
    if not 0 <= index < len(people):
        return _check_in_error("No patient at index %s on this account." % index)
    appt = next((a for a in _visits(people[index]["id"]) if a.get("Csn") == csn), None)
    if appt is None or appt.get("Status") != "Scheduled":
        return _check_in_error("This visit can't be checked in.")
    if appt.get("ArrivalAllowedStatus") == "NO":
        return _check_in_error("Check in at the front desk for this visit.")
    if appt.get("ArrivalStatus") == "CHECKEDIN":
        return _check_in_error("You're already checked in.")
    appt["ArrivalStatus"] = "CHECKEDIN"
    appt["SelfArrivalMechanism"] = root.findtext("SelfArrivalMechanism") or "1"
    # Where the patient goes next is the department's arrival rule.
    return _xml("CheckInAppointmentResponse", "<Status>%s</Status>" % ("SIT_DOWN" if appt.get("SitDownOnArrival") == "true" else "FRONT_DESK"))


def _check_in_error(message):
    return _xml("CheckInAppointmentResponse", "<Status>ERROR</Status><ErrorMessage>%s</ErrorMessage>" % escape(message))


ROUTES = [
    ("GET", r".*/linkedAppointments/([^/]+)", linked_appointments),
    ("POST", r".*/linkedAppointments", linked_appointments_post),
    ("POST", r".*/cancelAppointment", cancel(True)),
    ("POST", r".*/cancelAppointmentRequest", cancel(False)),
    ("POST", r".*/scheduling/slots", slots),
    ("POST", r".*/Visits/CheckInAppointment", check_in),
]
