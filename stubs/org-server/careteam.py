# Endpoints of the care team part: the patient's outpatient care team and hiding or showing one of its providers.
# Requests come as CareTeamServiceFactory sends them: POST <Interconnect>_2019/<patient index>/CareTeam/<Action>
# with the parameters as one JSON object; the teams are in careteam.json under the person's id. A provider with a
# photo (providerphotos.py) is given its PhotoURL on this server.
import providerphotos
import server
from components import PREFIX, _person

HIDDEN, NO_STATUS = 1, 0


def _team(request):
    person_id, error = _person(request)
    if person_id is None:
        return None, error
    team = server.DATA["careteam"]["people"].get(person_id)
    if team is None:
        return None, (404, {"error": "no care team for " + person_id})
    return team, None


def care_team(request):
    team, error = _team(request)
    if error:
        return error
    body = request.json()
    wanted = set(body.get("ProviderIDs") or [])
    members = [p for p in team
               if (body.get("IncludeHidden") or p.get("ProviderCareTeamStatus") != HIDDEN)
               and (not wanted or p["ObjectID"] in wanted)]
    url = "http://%s/MyChart/providerphoto/" % request.headers.get("Host")
    return 200, {"Providers": [dict(p, PhotoURL=url + p["ObjectID"]) if providerphotos.photo(p["ObjectID"]) else p for p in members]}


def update_care_team_status(request):
    team, error = _team(request)
    if error:
        return error
    body = request.json()
    provider = next((p for p in team if p["ObjectID"] == body.get("ProviderID")), None)
    if provider is None:
        return 404, {"error": "provider %s is not on this care team" % body.get("ProviderID")}
    if body.get("Status") not in (HIDDEN, NO_STATUS):
        return 400, {"error": "unknown care team status %s" % body.get("Status")}
    if body["Status"] == HIDDEN and not provider.get("CanHideProvider"):
        return 403, {"error": "this provider cannot be hidden"}
    provider["ProviderCareTeamStatus"] = body["Status"]
    return 200, {}


ROUTES = [
    ("POST", PREFIX + r"_2019/(\d+)/CareTeam/GetCareTeam", care_team),
    ("POST", PREFIX + r"_2019/(\d+)/CareTeam/UpdateCareTeamStatus", update_care_team_status),
]
