# Native scheduling endpoints of the organisation's stand-in (feature names after the web-service root):
# scheduling/reasons (reasons for visit and the providers open to self-scheduling), scheduling/preference (the
# visit type and the dates a reason can be booked in), scheduling/slotdetails and scheduling/appointment (booking
# a slot). The slots themselves are the appointments part's (scheduling/slots, appointments.json); a booked visit
# is written into server.DATA["appointments"]. Reasons come from sched.json.
import datetime
from xml.sax.saxutils import escape

import appointments
import server


def _reason(root):
    index = root.findtext("ReasonForVisitIndex") if root is not None else None
    return next((r for r in server.DATA["sched"]["reasons"] if r["id"] == (index or "").strip()), None)


def _slot_ok(provider_id, dep_id, day, time):
    """Whether the provider works in the department at that day and time and the time is still free."""
    provider = server.DATA["appointments"]["slots"]["providers"].get(provider_id)
    today = datetime.date.today()
    return (provider is not None and dep_id in provider["departments"] and day.weekday() in provider["days"]
            and time in provider["times"] and today < day <= today + datetime.timedelta(days=server.DATA["sched"]["allowedDays"])
            and not appointments._booked(provider_id, dep_id, day, time))


def _person(root, people):
    """The person at the request's PatientIndex; -1 is the account's own person."""
    try:
        index = int(root.findtext("PatientIndex") or "-1") if root is not None else -2
    except ValueError:
        return None
    if index == -1:
        return next((p for p in people if p.get("isUser")), people[0] if people else None)
    return people[index] if 0 <= index < len(people) else None


def _when(root):
    try:
        day = datetime.date.fromisoformat((root.findtext("Date") or "")[:10])
    except ValueError:
        return None, None
    return day, (root.findtext("Time") or "")[:5]


def reasons(request):
    if appointments._people(request) is None:
        return appointments._error(401, "not signed in")
    out = "".join("<ReasonForVisit><ID>%s</ID><Name>%s</Name></ReasonForVisit>" % (escape(r["id"]), escape(r["name"]))
                  for r in server.DATA["sched"]["reasons"])
    providers = ""
    for provider_id, provider in sorted(server.DATA["appointments"]["slots"]["providers"].items()):
        deps = "".join("<SlotDepartment><ID>%s</ID><Name>%s</Name></SlotDepartment>" % (escape(d), escape(n))
                       for d, n in sorted(provider["departments"].items()))
        providers += "<SlotRequestProvider><ProviderID>%s</ProviderID><Departments>%s</Departments></SlotRequestProvider>" % (
            escape(provider_id), deps)
    return appointments._xml("SchedulingReasonsResponse", "<ReasonsForVisit>%s</ReasonsForVisit><ProviderDepartments>%s</ProviderDepartments>"
                             % (out, providers))


def preference(request):
    if appointments._people(request) is None:
        return appointments._error(401, "not signed in")
    reason = _reason(appointments._parse(request))
    if reason is None:
        return appointments._error(400, "no such reason for visit")
    today = datetime.date.today()
    end = today + datetime.timedelta(days=server.DATA["sched"]["allowedDays"])
    return appointments._xml("SchedulingPreference", "<VisitType><ID>%s</ID><Name>%s</Name><CanSchedule>%s</CanSchedule>"
                             "<AllowedStartDate>%s</AllowedStartDate><AllowedEndDate>%s</AllowedEndDate></VisitType>"
                             % (escape(reason["visitTypeId"]), escape(reason["visitTypeName"]), str(reason["canSchedule"]).lower(),
                                (today + datetime.timedelta(days=1)).isoformat(), end.isoformat()))


def slot_details(request):
    if appointments._people(request) is None:
        return appointments._error(401, "not signed in")
    root = appointments._parse(request)
    reason = _reason(root)
    if reason is None:
        return appointments._error(400, "no such reason for visit")
    day, time = _when(root)
    provider_id, dep_id = root.findtext("ProviderID"), root.findtext("DepartmentID")
    if day is None or not _slot_ok(provider_id, dep_id, day, time):
        return appointments._xml("SlotDetails", "<ErrorCode>SlotUnavailable</ErrorCode>")
    provider = server.DATA["appointments"]["slots"]["providers"][provider_id]
    return appointments._xml("SlotDetails", "<Date>%s</Date><Time>%s:00</Time><Length>%d</Length><CommentsRequired>%s</CommentsRequired>"
                             "<ReasonForVisit><ID>%s</ID><Name>%s</Name></ReasonForVisit><VisitType><ID>%s</ID><Name>%s</Name></VisitType>"
                             "<SchedulingInstructions>%s</SchedulingInstructions><Warnings>%s</Warnings>"
                             "<Resources><AppointmentResourceWithDepartmentDetails><ID>%s</ID><Name>%s</Name><DepartmentID>%s</DepartmentID>"
                             "<DepartmentName>%s</DepartmentName></AppointmentResourceWithDepartmentDetails></Resources>"
                             % (day.isoformat(), time, server.DATA["appointments"]["slots"]["length"], str(reason["commentsRequired"]).lower(),
                                escape(reason["id"]), escape(reason["name"]), escape(reason["visitTypeId"]), escape(reason["visitTypeName"]),
                                escape(reason["instructions"]), "".join("<string>%s</string>" % escape(w) for w in reason["warnings"]),
                                escape(provider_id), escape(provider["name"]), escape(dep_id), escape(provider["departments"][dep_id])))


def post_appointment(request):
    people = appointments._people(request)
    if people is None:
        return appointments._error(401, "not signed in")
    root = appointments._parse(request)
    reason = _reason(root)
    person = _person(root, people)
    if reason is None or person is None:
        return appointments._error(400, "no such reason for visit or patient")
    day, time = _when(root)
    provider_id, dep_id = root.findtext("ProviderID"), root.findtext("DepartmentID")
    comments = (root.findtext("Comments") or "").strip()
    # A slot taken meanwhile, a reason that can't be self-scheduled or missing required comments fail the booking.
    if (day is None or not reason["canSchedule"] or (reason["commentsRequired"] and not comments)
            or not _slot_ok(provider_id, dep_id, day, time)):
        return appointments._xml("PostAppointmentInformation", "<Status>Failed</Status>")
    provider = server.DATA["appointments"]["slots"]["providers"][provider_id]
    number = 3000 + sum(len(v) for v in server.DATA["appointments"]["appointments"].values())
    while appointments._find(people, "ID", str(number))[1] is not None:
        number += 1
    visit = {"ID": str(number), "Dat": "D%d" % number, "Csn": "C%d" % number, "Date": "%sT%s:00" % (day.isoformat(), time),
             "TimeZone": "America/New_York", "VisitType": "Standard", "VisitTypeName": reason["visitTypeName"], "Status": "Scheduled",
             "Duration": str(server.DATA["appointments"]["slots"]["length"]), "Location": provider["departments"][dep_id],
             "ProviderID": provider_id, "ProviderName": provider["name"], "DepartmentID": dep_id, "AllowsDirectCancel": "true",
             "ArrivalStatus": "DEFAULT", "Comments": comments}
    appointments._visits(person["id"]).append(visit)
    return appointments._xml("PostAppointmentInformation", "<Status>Scheduled</Status><Result>%s</Result>" % visit["Csn"])


ROUTES = [
    ("POST", r".*/scheduling/reasons", reasons),
    ("POST", r".*/scheduling/preference", preference),
    ("POST", r".*/scheduling/slotdetails", slot_details),
    ("POST", r".*/scheduling/appointment", post_appointment),
]
