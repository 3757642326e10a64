# Endpoint of the spine's community lookup (OrganizationLookup): whether the organisations linked to the
# signed-in account are still loading their data for a feature. POST <Interconnect>_2019/Community/GetLoadingStatus
# with {"FeatureId": "47"}. Each linked organisation in refutil.json loads for a number of status checks of the
# session ("checksUntilLoaded" per feature); once they are counted down it reports IsLoading false.
import server

PREFIX = r"/MyChart/(?:.*/)?[^/]*"


def loading_status(request):
    session = request.session()
    if not session or not session.get("username"):
        return 401, {"error": "not signed in"}
    data = server.DATA["refutil"]
    feature = str(request.json().get("FeatureId", ""))
    if feature not in data["features"]:
        return 400, {"error": "unknown FeatureId " + feature}
    checks = session.setdefault("communityStatusChecks", {})
    checks[feature] = checks.get(feature, 0) + 1
    organizations = []
    for org in data["linkedOrganizations"].get(session["username"], []):
        needed = org.get("checksUntilLoaded", {}).get(feature, 0)
        organizations.append({"OrganizationID": org["OrganizationID"], "Name": org["Name"],
                              "IsLoading": checks[feature] < needed})
    return 200, {"Organizations": organizations}


ROUTES = [
    ("POST", PREFIX + r"_2019/Community/GetLoadingStatus", loading_status),
]
