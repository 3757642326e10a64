# Appointments, scheduling and arrival endpoints of the organisation's stand-in, as the app's code sends them
# (feature names after the web-service root): linkedAppointments (GET and POST), cancelAppointment(Request), scheduling/slots,
# Visits/CheckInAppointment, appointments (the list), appointmentDetails, pastAppointment (a past visit with its
# summary), respondToOffer (a wait-list offer's answer), visitGuide and the web scheduling page
# (inside.asp?mode=makeappt). Answers come from appointments.json and the signed-in account in accounts.json.
import base64
import datetime
import re
import xml.etree.ElementTree as ET
from urllib.parse import urlencode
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
    body = "".join("<%s>%s</%s>" % (k, escape(str(v)), k) for k, v in appt.items() if not isinstance(v, (list, dict)))
    body += "<PatientName>%s</PatientName>" % escape(person.get("name", ""))
    # Every visit names the organisation it is held by (the data's home organisation here).
    org = server.DATA["appointments"]["organization"]
    body += "<Organization><OrganizationID>%s</OrganizationID><OrganizationName>%s</OrganizationName><IsExternal>false</IsExternal></Organization>" % (
        escape(org["id"]), escape(org["name"]))
    # A visit on a wait list carries its entry, with the offer of an earlier time while one is made.
    if appt.get("WaitListEntry"):
        body += _element("WaitListEntry", appt["WaitListEntry"])
    return "<Appointment>%s</Appointment>" % body


def _element(tag, value):
    """A value of the data as XML: its text, or one element per key of a dict."""
    if isinstance(value, dict):
        return "<%s>%s</%s>" % (tag, "".join(_element(k, v) for k, v in value.items()), tag)
    return "<%s>%s</%s>" % (tag, escape(str(value)), tag)


def _linked_reply(people, appt_id):
    person, appt = _find(people, "ID", appt_id)
    if appt is None:
        return _error(404, "no such appointment")
    # Only the linked visits that can be cancelled along with it (the cancel screen loads them for a direct cancel).
    linked = [a for a in _visits(person["id"]) if a.get("ID") in appt.get("LinkedTo", []) and a.get("Status") == "Scheduled"
              and a.get("AllowsDirectCancel") == "true"]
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
            person, appt = _find(people, "ID", dat)
            if appt is None or appt.get("Status") != "Scheduled":
                return _xml("boolean", "false")
            if direct and appt.get("AllowsDirectCancel") != "true":
                return _xml("boolean", "false")
            found.append((person, appt))
        rules = server.DATA["appointments"]["cancel"]
        reason = root.findtext("Reason") or ""
        # Reasons are offered (and required) for direct cancels only; a request carries the patient's comment.
        if direct and rules["reasonRequired"] and reason not in [r["id"] for r in rules["reasons"]]:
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


def _person_at(request, people):
    root = _parse(request)
    try:
        index = int(root.findtext("PatientIndex") or "0") if root is not None else -1
    except ValueError:
        index = -1
    return people[index] if 0 <= index < len(people) else None


def appointment_list(request):
    people = _people(request)
    if people is None:
        return _error(401, "not signed in")
    person = _person_at(request, people)
    if person is None:
        return _error(400, "no patient at that index")
    visits = sorted(_visits(person["id"]), key=lambda a: a.get("Date", ""))
    return _xml("AppointmentsResponse", "<SchedulingMode>%s</SchedulingMode>%s"
                % (server.DATA["appointments"]["scheduling"]["mode"], "".join(_appointment_xml(a, person) for a in visits)))


def appointment_details(request):
    people = _people(request)
    if people is None:
        return _error(401, "not signed in")
    root = _parse(request)
    person, appt = _find(people, "Csn", root.findtext("Csn") if root is not None else None)
    # An unknown visit comes back without an ID, which the app reads as a failed load.
    if appt is None:
        return _xml("GetAppointmentDetailsResponse", "<Appointment/>")
    # The visits still scheduled with it come inside it (the details show the group of visits).
    linked = [a for a in _visits(person["id"]) if a.get("ID") in appt.get("LinkedTo", []) and a.get("Status") == "Scheduled"]
    body = _appointment_xml(appt, person)
    if linked:
        body = body[:-len("</Appointment>")] + "<LinkedAppointments>%s</LinkedAppointments></Appointment>" % "".join(
            _appointment_xml(a, person) for a in linked)
    return _xml("GetAppointmentDetailsResponse", body)


def _names(tag, item, names):
    return "<%s>%s</%s>" % (tag, "".join("<%s><Name>%s</Name></%s>" % (item, escape(n), item) for n in names), tag)


def past_appointment(request):
    people = _people(request)
    if people is None:
        return _error(401, "not signed in")
    root = _parse(request)
    person, appt = _find(people, "ID", root.findtext("ID") if root is not None else None)
    # A visit still to come has no summary; an unknown or upcoming visit comes back without an ID.
    if appt is None or appt.get("Status") == "Scheduled":
        return _xml("GetPastAppointmentResponse", "<PastAppointment/>")
    body = _appointment_xml(appt, person)[len("<Appointment>"):-len("</Appointment>")]
    summary = appt.get("Summary")
    if summary is None or appt.get("IsVisitSummaryAvailable") != "true":
        body += "<IsSummarySuppressed>true</IsSummarySuppressed>"
    else:
        body += _names("Sections", "Section", summary.get("Sections", []))
        body += _names("ReasonsForVisit", "Reason", summary.get("ReasonsForVisit", []))
        body += _names("Diagnoses", "Diagnosis", summary.get("Diagnoses", []))
        for key in ("PatientInstructions", "FollowUpInstructions"):
            body += "<%s>%s</%s>" % (key, escape(summary.get(key, "")), key)
        body += "<Medications>%s</Medications>" % "".join(
            "<Medication><Name>%s</Name><IsPossibleDuplicate>%s</IsPossibleDuplicate></Medication>"
            % (escape(m["Name"]), m.get("IsPossibleDuplicate", "false")) for m in summary.get("Medications", []))
        body += "<Vitals>%s</Vitals>" % "".join("<%s>%s</%s>" % (k, escape(v), k) for k, v in summary.get("Vitals", {}).items())
    return _xml("GetPastAppointmentResponse", "<PastAppointment>%s</PastAppointment>" % body)



def visit_guide(request):
    people = _people(request)
    if people is None:
        return _error(401, "not signed in")
    session = request.session()
    person = next((p for p in people if p.get("isUser")), people[0])
    upcoming = sorted((a for a in _visits(person["id"]) if a.get("Status") == "Scheduled"), key=lambda a: a.get("Date", ""))
    if not upcoming:
        return _xml("GetVisitGuideResponse", "<Status>FAILED</Status>")
    # The guide is built on the first request and is ready after the data's number of polls.
    polls = session["visitGuidePolls"] = session.get("visitGuidePolls", 0) + 1
    guide = server.DATA["appointments"]["visitGuide"]
    if polls <= guide["pollsBeforeReady"]:
        return _xml("GetVisitGuideResponse", "<Status>INPROGRESS</Status>")
    session["visitGuidePolls"] = 0
    lines = [guide["title"]] + ["%s %s %s" % (a["Date"].replace("T", " ")[:16], a.get("VisitTypeName", ""), a.get("Location", "")) for a in upcoming]
    return _xml("GetVisitGuideResponse", "<Status>SUCCESS</Status><Document>%s</Document>" % base64.b64encode(server.pdf(lines)).decode())


def _page(title, body):
    return 200, ("<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1>%s</body></html>"
                 % (escape(title), escape(title), body)), {"Content-Type": "text/html"}


def web_scheduling(request):
    people = _people(request)
    if people is None:
        return _error(401, "not signed in")
    q = request.query
    if q.get("mode", "").lower() != "makeappt":
        return _page("Not found", "<p>No such page.</p>")
    if q.get("moworkflow"):
        return _page("Scheduled", "<p>Your visit is scheduled.</p>")
    person = next((p for p in people if p.get("isUser")), people[0])
    old = None
    if q.get("csn"):
        old = next((a for a in _visits(person["id"]) if a.get("Csn") == q["csn"] and a.get("Status") == "Scheduled"), None)
        if old is None:
            return _page("Schedule", '<p class="error">This visit can\'t be rescheduled.</p>')
    data = server.DATA["appointments"]["slots"]
    if q.get("book"):
        provider_id, dep_id, stamp = (q["book"].split("|") + ["", "", ""])[:3]
        provider = data["providers"].get(provider_id)
        try:
            when = datetime.datetime.fromisoformat(stamp)
        except ValueError:
            when = None
        if (provider is None or dep_id not in provider["departments"] or when is None or when.weekday() not in provider["days"]
                or when.strftime("%H:%M") not in provider["times"] or _booked(provider_id, dep_id, when.date(), when.strftime("%H:%M"))):
            return _page("Schedule", '<p class="error">That time is no longer available.</p>')
        number = 3000 + sum(len(v) for v in server.DATA["appointments"]["appointments"].values())
        while _find(people, "ID", str(number))[1] is not None:
            number += 1
        visit = {"ID": str(number), "Dat": "D%d" % number, "Csn": "C%d" % number, "Date": when.strftime("%Y-%m-%dT%H:%M:00"),
                 "TimeZone": "America/New_York", "VisitType": "Standard", "Status": "Scheduled", "Duration": str(data["length"]),
                 "VisitTypeName": q.get("visittype") or server.DATA["appointments"]["scheduling"]["visitTypeName"],
                 "Location": provider["departments"][dep_id], "ProviderID": provider_id, "ProviderName": provider["name"],
                 "DepartmentID": dep_id, "AllowsDirectCancel": "true", "ArrivalStatus": "DEFAULT"}
        if old is not None:
            _visits(person["id"]).remove(old)
        _visits(person["id"]).append(visit)
        return 302, "", {"Location": "inside.asp?mode=makeappt&moworkflow=scheduled&csn=" + visit["Csn"]}
    days = server.DATA["appointments"]["scheduling"]["days"]
    today = datetime.date.today()
    links = []
    for offset in range(1, days + 1):
        day = today + datetime.timedelta(days=offset)
        for provider_id, provider in sorted(data["providers"].items()):
            if q.get("provider") and q["provider"] != provider_id or day.weekday() not in provider["days"]:
                continue
            for dep_id, dep_name in sorted(provider["departments"].items()):
                if q.get("department") and q["department"] != dep_id:
                    continue
                for time in provider["times"]:
                    if not _booked(provider_id, dep_id, day, time):
                        params = {"mode": "makeappt", "book": "%s|%s|%sT%s" % (provider_id, dep_id, day.isoformat(), time)}
                        for k in ("csn", "visittype"):
                            if q.get(k):
                                params[k] = q[k]
                        links.append('<a href="inside.asp?%s">%s %s, %s, %s</a>' % (escape(urlencode(params)), day.isoformat(), time,
                                                                                 escape(provider["name"]), escape(dep_name)))
    body = '<div id="calendar">%s</div>' % "<br>".join(links) if links else '<p class="error">No times are open.</p>'
    return _page("Schedule an appointment", body)


def respond_to_offer(request):
    """The patient's answer to the offer on a wait-list entry: accepting moves the visit to the offered time and takes it off
    the wait list; declining drops the offer and keeps the visit on the wait list. An offer no longer open is refused
    with its state."""
    people = _people(request)
    if people is None:
        return _error(401, "not signed in")
    root = _parse(request)
    if root is None or not root.findtext("WaitListEntryID"):
        return _error(400, "no WaitListEntryID")
    entry_id = root.findtext("WaitListEntryID")
    accept = (root.findtext("Accept") or "").strip().lower() == "true"
    for person in people:
        for appt in _visits(person["id"]):
            entry = appt.get("WaitListEntry")
            if not entry or entry.get("ID") != entry_id:
                continue
            offer = entry.get("Offer") or {}
            status = offer.get("Status", "Unknown")
            if status != "Active":
                return _xml("RespondToOfferResponse", "<Result>Failure</Result><OfferStatus>%s</OfferStatus>" % escape(status))
            if not accept:
                del entry["Offer"]
                return _xml("RespondToOfferResponse", "<Result>Success</Result><OfferStatus>Declined</OfferStatus>")
            appt.update(offer.get("OfferedAppointment", {}))
            del appt["WaitListEntry"]
            return _xml("RespondToOfferResponse", "<Result>Success</Result><OfferStatus>Accepted</OfferStatus>%s"
                        % _appointment_xml(appt, person))
    return _error(404, "no such wait-list entry")


ROUTES = [
    ("POST", r".*/respondToOffer", respond_to_offer),
    ("GET", r".*/linkedAppointments/([^/]+)", linked_appointments),
    ("POST", r".*/linkedAppointments", linked_appointments_post),
    ("POST", r".*/cancelAppointment", cancel(True)),
    ("POST", r".*/cancelAppointmentRequest", cancel(False)),
    ("POST", r".*/scheduling/slots", slots),
    ("POST", r".*/Visits/CheckInAppointment", check_in),
    ("POST", r".*/appointments", appointment_list),
    ("POST", r".*/appointmentDetails", appointment_details),
    ("POST", r".*/pastAppointment", past_appointment),
    ("POST", r".*/visitGuide", visit_guide),
    ("GET", r".*/inside\.asp", web_scheduling),
]
