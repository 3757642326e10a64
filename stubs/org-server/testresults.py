# Endpoints of the test results part: the list of a patient's results, a page at a time, all of them or an encounter's.
# TestResultsServiceProvider sends POST <Interconnect>_2017/<patient index>/TestResults/List (JSON parameters,
# paged by each organisation's NextItemID in "nextLabMaps") and GET <Interconnect><patient index>/testList/<page>
# (the page is the NextLabLink of the last answer, "(null)" for the first). The results are the person's
# "testResults" in components.json, which the result detail screen (screens.py) shares; testresults.json holds the page size.
import server
from components import PREFIX, _person, _encounter

KEYS = ("ObjectID", "Name", "DAT", "OrderedBy", "Status", "IsAbnormal", "ResultType", "Read", "ResultDate")


def _page(results, after):
    """(page, rest) of the results that follow the result named by after, or None for an unknown one."""
    if after:
        ids = [r["ObjectID"] for r in results]
        if after not in ids:
            return None
        results = results[ids.index(after) + 1:]
    size = server.DATA["testresults"]["pageSize"]
    return results[:size], results[size:]


def results_list(request):
    _, records = _person(request)
    if _ is None:
        return records
    body = request.json()
    results = records.get("testResults", [])
    if body.get("NowEncounterCSN"):
        encounter, error = _encounter(records, body)
        if error:
            return error
        results = [r for r in results if r.get("EncounterCSN") == body["NowEncounterCSN"]]
    after = next((p.get("NextItemID") for p in body.get("nextLabMaps") or [] if p.get("NextItemID")), None)
    paged = _page(results, after)
    if paged is None:
        return 400, {"error": "unknown NextItemID " + after}
    page, rest = paged
    next_id = page[-1]["ObjectID"] if page and rest else ""
    return 200, {"TestList": [{k: r[k] for k in KEYS if k in r} for r in page],
                 "nextLabMap": [{"NextItemID": next_id, "Done": not rest}],
                 "NextLabLink": next_id, "ResultVisibility": "All"}


def results_page(request):
    _, records = _person(request)
    if _ is None:
        return records
    after = request.match.group(2)
    paged = _page(records.get("testResults", []), None if after == "(null)" else after)
    if paged is None:
        return 400, {"error": "unknown page " + after}
    page, rest = paged
    return 200, {"TestList": [{k: r[k] for k in KEYS if k in r} for r in page],
                 "NextLabLink": page[-1]["ObjectID"] if page and rest else ""}


ROUTES = [
    ("POST", PREFIX + r"_2017/(\d+)/TestResults/List", results_list),
    ("GET", r"/MyChart/(?:.*/)?(\d+)/testList/([^/]*)", results_page),
]
