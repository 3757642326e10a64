# Deep-link part: the organisation's short links (e.g. a shared ECG report) that the app resolves before it opens
# them (DeepLinkManager.checkMismatchedOrganization). A short link of deeplinks.json redirects to its
# organisation's login page, which names the organisation (orgId) and, when the link has one, the page to open
# after login (postloginurl).
from urllib.parse import urlencode

import server


def short_link(request):
    link = server.DATA["deeplinks"]["links"].get(request.match.group(1))
    if link is None:
        return 404, {"error": "no such link"}
    org = next((o for o in server.DATA["prelogin"]["phonebook"] if o["orgId"] == link["orgId"]), None)
    if org is None:
        return 404, {"error": "no such organisation"}
    query = {"orgId": org["orgId"]}
    if "postloginurl" in link:
        query["postloginurl"] = link["postloginurl"]
    target = "/" + org["url"].split("/", 3)[3] + "Authentication/Login?" + urlencode(query)
    return 302, "", {"Location": target}


ROUTES = [
    ("GET", r"/MyChart/link/([^/]+)", short_link),
]
