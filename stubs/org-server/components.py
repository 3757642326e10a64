# Endpoints of the components part (education titles, COVID status, MyChart Now, treatment team, happening soon).
# Requests come as the library's web services send them: POST <Interconnect>_<year>/<patient index>/<Area>/<Action>
# with the parameters as one JSON object. The patient index picks a person of the signed-in account
# (server.DATA["accounts"], the session's "username"); the records are in components.json under that person's id.
import datetime

import server

PREFIX = r"/MyChart/(?:.*/)?[^/]*"


def _person(request):
    """(person id, records) of the patient named by the path's index, or an error answer."""
    session = request.session()
    if not session or not session.get("username"):
        return None, (401, {"error": "not signed in"})
    users = server.DATA.get("accounts", {}).get("users", [])
    user = next((u for u in users if u.get("username") == session["username"]), None)
    if user is None:
        return None, (401, {"error": "unknown account"})
    index = int(request.match.group(1))
    people = user.get("people", [])
    if index >= len(people):
        return None, (404, {"error": "no patient %d on this account" % index})
    person_id = people[index]["id"]
    records = server.DATA["components"]["people"].get(person_id)
    if records is None:
        return None, (404, {"error": "no records for " + person_id})
    return person_id, records


def _encounter(records, body):
    csn = body.get("NowEncounterCSN")
    if not csn:
        return None, None
    encounter = records.get("encounters", {}).get(csn)
    if encounter is None or encounter.get("UniqueContactIdentifier") != body.get("NowEncounterUCI"):
        return None, (404, {"error": "no such encounter"})
    return encounter, None


def _required_encounter(records, body):
    """The encounter of the request's NowEncounterCSN, which the request must name."""
    encounter, error = _encounter(records, body)
    if encounter is None and error is None:
        error = (400, {"error": "NowEncounterCSN is required"})
    return encounter, error


def education_titles(request):
    _, records = _person(request)
    if _ is None:
        return records
    body = request.json()
    titles = records.get("educationTitles", [])
    if body.get("NowEncounterCSN"):
        encounter, error = _encounter(records, body)
        if error:
            return error
        titles = [t for t in titles if t.get("EncounterCSN") == body["NowEncounterCSN"]]
    elif body.get("Category"):
        titles = [t for t in titles if t.get("Category") == body["Category"]]
    keys = ("ID", "Title", "AssignedDate", "CompletedDate", "IsComplete")
    titles = sorted(titles, key=lambda t: t.get("AssignedDate") or "", reverse=True)
    return 200, {"TitleList": {"Titles": [dict({k: t[k] for k in keys if k in t}, SortDate=t.get("CompletedDate") or t.get("AssignedDate")) for t in titles]}}


def covid_status(request):
    _, records = _person(request)
    if _ is None:
        return records
    if not request.json().get("AppVersion"):
        return 400, {"error": "AppVersion is required"}
    status = records.get("covidStatus")
    if status is None:
        return 404, {"error": "no infection control status"}
    return 200, status


def now_current_context(request):
    _, records = _person(request)
    if _ is None:
        return records
    include_all = bool(request.json().get("IncludeNonOriginalFeatures"))
    # The current encounter is the latest one that has started; a person with none gets no encounter.
    encounters = sorted(records.get("encounters", {}).items(), key=lambda e: e[1].get("StartInstant") or "")
    if not encounters:
        return 200, {"Encounter": None, "OnboardingMessage": None}
    csn, e = encounters[-1]
    features = [f for f in e.get("features", []) if include_all or f.get("Type") != 3]
    keys = ("UniqueContactIdentifier", "LocationName", "DepartmentName", "NowContextID", "StartInstant")
    encounter = dict({k: e[k] for k in keys if k in e}, ContactSerialNumber=csn, Features=features)
    return 200, {"Encounter": encounter, "OnboardingMessage": e.get("OnboardingMessage")}


def now_badge_count(request):
    _, records = _person(request)
    if _ is None:
        return records
    body = request.json()
    encounter, error = _required_encounter(records, body)
    if error:
        return error
    feature = next((f for f in encounter.get("features", []) if f.get("Activity") == body.get("Name")), None)
    if feature is None:
        return 404, {"error": "no activity " + str(body.get("Name"))}
    return 200, {"Count": feature.get("BadgeCount") or 0}


def treatment_team(request):
    _, records = _person(request)
    if _ is None:
        return records
    body = request.json()
    encounter, error = _required_encounter(records, body)
    if error:
        return error
    bios = ("RoleDescription", "AboutMeStatement", "AboutMeQuestions")
    team = encounter.get("treatmentTeam", [])
    if not body.get("IncludeBios"):
        team = [{k: v for k, v in p.items() if k not in bios} for p in team]
    return 200, {"Providers": team}


def treatment_team_provider(request):
    _, records = _person(request)
    if _ is None:
        return records
    body = request.json()
    encounter, error = _required_encounter(records, body)
    if error:
        return error
    provider = next((p for p in encounter.get("treatmentTeam", []) if p["ObjectID"] == body.get("ProviderID")), None)
    if provider is None:
        return 404, {"error": "provider %s is not on this treatment team" % body.get("ProviderID")}
    return 200, {"Provider": provider}


def _schedule_event(request):
    """(encounter, event) named by the request body, or (None, error answer)."""
    _, records = _person(request)
    if _ is None:
        return None, records
    body = request.json()
    encounter, error = _required_encounter(records, body)
    if error:
        return None, error
    event = next((e for e in encounter.get("scheduleEvents", []) if e["EventId"] == body.get("EventID")), None)
    if event is None:
        return None, (404, {"error": "no event %s in this encounter" % body.get("EventID")})
    return event, None


def _instant(text):
    return datetime.datetime.fromisoformat(text.replace("Z", "+00:00"))


def schedule_events(request):
    _, records = _person(request)
    if _ is None:
        return records
    body = request.json()
    encounter, error = _required_encounter(records, body)
    if error:
        return error
    try:
        start, end = _instant(body["StartInstant"]), _instant(body["EndInstant"])
    except (KeyError, TypeError, ValueError):
        return 400, {"error": "StartInstant and EndInstant must be ISO times"}
    if end <= start:
        return 400, {"error": "EndInstant must come after StartInstant"}
    keys = ("EventId", "DisplayName", "Type", "Precision", "StartISOTime", "EndISOTime", "CreatingUserName", "IsPtEditedEvent")
    events = [{k: e[k] for k in keys if k in e} for e in encounter.get("scheduleEvents", [])
              if start <= _instant(e["StartISOTime"]) < end]
    return 200, {"Schedule": {"Events": events}}


def _event_details(kind, key, answer):
    def handler(request):
        event, error = _schedule_event(request)
        if error:
            return error
        if event["Type"] != kind:
            return 400, {"error": "event %s is not of type %s" % (event["EventId"], kind)}
        details = event.get(key)
        return 200, {answer: {"BodyText": details} if key == "BodyText" else details}
    return handler


ROUTES = [
    ("POST", PREFIX + r"_2019/(\d+)/Education/GetTitles", education_titles),
    ("POST", PREFIX + r"_2021/(\d+)/InfectionControl/GetCovidStatus", covid_status),
    ("POST", PREFIX + r"_2018/(\d+)/Now/GetCurrentContext", now_current_context),
    ("POST", PREFIX + r"_2019/(\d+)/Now/GetBadgeCount", now_badge_count),
    ("POST", PREFIX + r"_20(?:17|19)/(\d+)/CareTeam/GetTreatmentTeam", treatment_team),
    ("POST", PREFIX + r"_20(?:17|19)/(\d+)/CareTeam/GetTreatmentTeamProvider", treatment_team_provider),
    ("POST", PREFIX + r"_2019/(\d+)/HappeningSoon/GetScheduleEvents", schedule_events),
    ("POST", PREFIX + r"_2019/(\d+)/HappeningSoon/GetAppointmentDetails", _event_details("APPOINTMENT", "Details", "EventDetails")),
    ("POST", PREFIX + r"_2019/(\d+)/HappeningSoon/GetSurgeryDetails", _event_details("SURGERY", "SurgeryDetails", "SurgeryDetails")),
    ("POST", PREFIX + r"_2019/(\d+)/HappeningSoon/GetUserEventDetails", _event_details("USER_EVENT", "BodyText", "UserEventDetails")),
    ("POST", PREFIX + r"_2019/(\d+)/HappeningSoon/GetEventDetails", _event_details("NURSING_TASK", "TaskDetails", "TaskDetails")),
]
