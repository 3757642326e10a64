# Pre-login part: the organisation's terms and conditions (LoginStatus.loadTermsConditions) and the
# signed-in account's acceptance of them (LoginFlow.completeTerms), against prelogin.json: the current
# terms version and the version each username last accepted; the login's answer says whether the
# terms are to be shown (terms_status). The phonebook the organisation list loads
# (WebServerRepository.loadWebServers) is prelogin.json's "phonebook".
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server

XML = {"Content-Type": "text/xml"}
# TermsConditionsStatus codes the app reads
DO_NOT_SHOW, SHOW, UPDATED, PROXY_DISCLAIMER_ONLY = 0, 1, 2, 3


def _username(request):
    session = request.session()
    return (session or {}).get("username")


def terms_status(username):
    """Whether the account must see the terms: never accepted, an older version accepted, or current.
    The login's answer carries it (ShowTerms), so a login of such an account reaches the terms step."""
    data = server.DATA["prelogin"]
    accepted = data["acceptedVersions"].get(username.lower())
    if accepted is None:
        return SHOW
    return UPDATED if accepted < data["terms"]["version"] else DO_NOT_SHOW


def get_terms(request):
    username = _username(request)
    if not username:
        return 401, "<Error><Message>not signed in</Message></Error>", XML
    terms = server.DATA["prelogin"]["terms"]
    status = terms_status(username)
    return 200, ("<TermsConditions><Status>%d</Status><Version>%d</Version><Text>%s</Text></TermsConditions>"
                 % (status, terms["version"], escape(terms["text"]))), XML


def accept_terms(request):
    username = _username(request)
    if not username:
        return 401, "<Error><Message>not signed in</Message></Error>", XML
    try:
        root = ET.fromstring(request.body.decode("utf-8"))
    except ET.ParseError:
        return 400, "<Error><Message>not an AcceptTermsConditionsRequest</Message></Error>", XML
    if root.tag != "AcceptTermsConditionsRequest":
        return 400, "<Error><Message>not an AcceptTermsConditionsRequest</Message></Error>", XML
    data = server.DATA["prelogin"]
    data["acceptedVersions"][username.lower()] = data["terms"]["version"]
    return 200, "<AcceptTermsConditionsResponse><Success>true</Success></AcceptTermsConditionsResponse>", XML


def phonebook(request):
    """The phonebook as WebServer.parse reads it: one WebServer element per organisation."""
    fields = (("OrgID", "orgId"), ("name", "name"), ("MyChartBrandName", "brandName"), ("country", "country"),
              ("locations", "locations"), ("url", "url"), ("WebsiteName", "websiteName"))
    servers = "".join("<WebServer>%s</WebServer>" % "".join("<%s>%s</%s>" % (tag, escape(org[key]), tag)
                                                           for tag, key in fields if key in org)
                      for org in server.DATA["prelogin"]["phonebook"])
    return 200, "<WebServers>%s</WebServers>" % servers, XML


ROUTES = [
    ("GET", r".*/getTermsConditions", get_terms),
    ("POST", r".*/acceptTermsConditions", accept_terms),
    ("GET", r"/MyChart/phonebook\.xml", phonebook),
]
