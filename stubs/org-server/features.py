# Feature screens' endpoints (billing, messages, health summary, medications...): answers are computed
# from the signed-in account (accounts.json, the session's "username") and features.json.
import copy
import datetime
import decimal
import itertools
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server

FEATURES = server.DATA.get("features", {})
PAPERLESS = {}  # username -> this run's paperless billing state, started from features.json


def _user(request):
    """The signed-in user of accounts.json, from the request's session."""
    session = request.session()
    if not session or "username" not in session:
        return None
    for user in server.DATA.get("accounts", {}).get("users", []):
        if user.get("username") == session["username"]:
            return user
    return None


def _xml(tag, fields):
    inner = "".join("<%s>%s</%s>" % (k, escape(str(v).lower() if isinstance(v, bool) else str(v)), k)
                    for k, v in fields.items())
    return 200, "<%s>%s</%s>" % (tag, inner, tag), {"Content-Type": "text/xml; charset=utf-8"}


def _paperless(user):
    name = user["username"]
    if name not in PAPERLESS:
        accounts = FEATURES.get("paperless", {})
        PAPERLESS[name] = copy.deepcopy(accounts.get(name, accounts.get("default")))
    return PAPERLESS[name]


def _paperless_fields(state):
    return {"PaperlessStatus": state["status"], "PatientEmail": state["email"], "PatientPhone": state["phone"],
            "TicklerSignupRequired": state["noticeRequired"], "IsEmailAllowed": state["emailAllowed"],
            "IsPhoneAllowed": state["phoneAllowed"]}


def paperless_settings(request):
    user = _user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    state = _paperless(user)
    if state is None:
        return 404, {"error": "no billing account"}
    return _xml("GetPaperlessBillingSettingsResponse", _paperless_fields(state))


def paperless_signup(request):
    user = _user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    state = _paperless(user)
    if state is None:
        return 404, {"error": "no billing account"}
    # Only accounts that declined or never answered can sign up (-1 not eligible, 1 signed up).
    if state["status"] not in ("2", "3"):
        return 409, {"error": "paperless status is " + state["status"]}
    try:
        body = ET.fromstring(request.body)
    except ET.ParseError:
        return 400, {"error": "bad request body"}
    email = (body.findtext("EmailNotification") or "").lower() == "true" and state["emailAllowed"]
    phone = (body.findtext("PhoneNotification") or "").lower() == "true" and state["phoneAllowed"]
    if state["noticeRequired"] and not (email or phone):
        return 400, {"error": "a statement notice by email or text message is required"}
    state.update(status="1", emailNotice=email, phoneNotice=phone)
    return _xml("PaperlessBillingSignupResponse", _paperless_fields(state))


BALANCES = {}  # billing account id -> this run's balance, started from features.json
_confirmations = itertools.count(1001)


def _cards(user):
    billing = FEATURES.get("billing", {})
    return billing.get("cards", {}).get(user["username"], {"showStoredCards": False, "cards": []})


def stored_cards(request):
    user = _user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    cards = _cards(user)
    inner = "".join("<CreditCard>%s</CreditCard>" % "".join("<%s>%s</%s>" % (k, escape(str(v)), k)
                                                           for k, v in card.items() if k != "cvv")
                    for card in cards["cards"])
    body = ("<StoredCardsAndSettingsResponse><CreditCards>%s</CreditCards><ShowStoredCards>%s</ShowStoredCards>"
            "</StoredCardsAndSettingsResponse>" % (inner, str(cards["showStoredCards"]).lower()))
    return 200, body, {"Content-Type": "text/xml; charset=utf-8"}


def _balance(account_id):
    if account_id not in BALANCES:
        BALANCES[account_id] = decimal.Decimal(FEATURES["billing"]["accounts"][account_id]["balance"])
    return BALANCES[account_id]


def billing_accounts(request):
    """The billing accounts of the signed-in account's people, with this run's balances."""
    user = _user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    accounts = FEATURES.get("billing", {}).get("accounts", {})
    inner = "".join("<BillSummary><AccountID>%s</AccountID><Type>%s</Type><Name>%s</Name><Balance>%s</Balance></BillSummary>"
                    % (escape(p["id"]), accounts[p["id"]].get("type", "PB"), escape(p.get("name", "")), _balance(p["id"]))
                    for p in user.get("people", []) if p.get("id") in accounts)
    return 200, "<GetBillingAccountsResponse><Accounts>%s</Accounts></GetBillingAccountsResponse>" % inner, \
        {"Content-Type": "text/xml; charset=utf-8"}


STATEMENTS = {}  # billing account id -> this run's statements (viewed flags), started from features.json
PAYMENTS = {}  # billing account id -> payments made in this run, newest first


def _own_account(user, account_id):
    accounts = FEATURES.get("billing", {}).get("accounts", {})
    return account_id in accounts and account_id in [p.get("id") for p in user.get("people", [])]


def _statements(account_id):
    if account_id not in STATEMENTS:
        STATEMENTS[account_id] = copy.deepcopy(FEATURES["billing"]["accounts"][account_id].get("statements", []))
    return STATEMENTS[account_id]


def _element(tag, fields):
    return "<%s>%s</%s>" % (tag, "".join("<%s>%s</%s>" % (k, escape(str(v).lower() if isinstance(v, bool) else str(v)), k)
                                          for k, v in fields.items()), tag)


def bill_details(request):
    user = _user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    try:
        account_id = ET.fromstring(request.body).findtext("BillingAccountID") or ""
    except ET.ParseError:
        return 400, {"error": "bad request body"}
    if not _own_account(user, account_id):
        return 404, {"error": "no billing account %s on this account" % account_id}
    account = FEATURES["billing"]["accounts"][account_id]
    person = next(p for p in user["people"] if p.get("id") == account_id)
    inner = _element("BillSummary", {"AccountID": account_id, "Type": account.get("type", "PB"),
                                     "Name": person.get("name", ""), "Balance": _balance(account_id)})
    inner += "".join(_element("Statement", s) for s in _statements(account_id))
    inner += "".join(_element("RecentPayment", p) for p in PAYMENTS.get(account_id, []) + account.get("payments", []))
    if account.get("paymentPlan"):
        inner += _element("PaymentPlan", {"MonthlyAmount": account["paymentPlan"]["MonthlyAmount"],
                                          "RemainingAmount": _balance(account_id)})
    return 200, "<GetBillDetailsResponse>%s</GetBillDetailsResponse>" % inner, {"Content-Type": "text/xml; charset=utf-8"}


def _statement(request, account_id, key, value):
    user = _user(request)
    if user is None:
        return None, (401, {"error": "not signed in"})
    if not _own_account(user, account_id):
        return None, (404, {"error": "no billing account %s on this account" % account_id})
    statement = next((s for s in _statements(account_id) if s[key] == value), None)
    if statement is None:
        return None, (404, {"error": "no statement %s on account %s" % (value, account_id)})
    return statement, None


def statement_viewed(request):
    try:
        body = ET.fromstring(request.body)
    except ET.ParseError:
        return 400, {"error": "bad request body"}
    statement, error = _statement(request, body.findtext("BillingAccountID") or "", "StatementID",
                                  body.findtext("StatementID") or "")
    if error:
        return error
    statement["IsViewed"] = True
    return _xml("StatementViewedStatusResponse", {"Success": True})


def statement_document(request):
    """A one-page PDF of the statement, fetched by the statement screen with the session cookie."""
    statement, error = _statement(request, request.query.get("BillingAccountID", ""), "DocumentID",
                                  request.query.get("DocumentID", ""))
    if error:
        return error
    text = "Statement %s of %s: %s due" % (statement["StatementID"], statement["StatementDate"], statement["Amount"])
    return 200, server.pdf([text]), {"Content-Type": "application/pdf"}


def make_bill_payment(request):
    """Pays a billing account of one of the account's people with a stored card and its security code;
    a card the account doesn't have or a wrong code is declined."""
    user = _user(request)
    if user is None:
        return 401, {"error": "not signed in"}
    try:
        body = ET.fromstring(request.body)
        amount = decimal.Decimal(body.findtext("{*}Amount") or "")
    except (ET.ParseError, decimal.InvalidOperation):
        return 400, {"error": "bad request body"}
    account_id = body.findtext("{*}BillingAccountID") or ""
    if not _own_account(user, account_id):
        return 404, {"error": "no billing account %s on this account" % account_id}
    if amount <= 0 or amount != amount.quantize(decimal.Decimal("0.01")):
        return 400, {"error": "bad amount %s" % amount}
    _balance(account_id)
    card = next((c for c in _cards(user)["cards"] if str(c["CardID"]) == (body.findtext("{*}CardID") or "")), None)
    fields = {"Status": "Declined", "RemainingBalance": BALANCES[account_id]}
    if card is not None and card["cvv"] == (body.findtext("{*}Cvv") or ""):
        BALANCES[account_id] -= amount
        fields = {"Status": "Success", "ConfirmationNumber": "C%d" % next(_confirmations),
                  "RemainingBalance": BALANCES[account_id]}
        PAYMENTS.setdefault(account_id, []).insert(0, {
            "PaymentDate": datetime.date.today().isoformat(), "Description": "Payment " + fields["ConfirmationNumber"],
            "Details": "%s ending in %s" % (card["CardType"], card["LastFourDigits"]), "Amount": amount})
    return _xml("PaymentResponse", fields)


ROUTES = [
    ("POST", r".*/billing/billingaccounts", billing_accounts),
    ("POST", r".*/billing/storedcards", stored_cards),
    ("POST", r".*/billing/billdetails", bill_details),
    ("POST", r".*/billing/statementviewed", statement_viewed),
    ("GET", r".*/billing/statementdocument", statement_document),
    ("POST", r".*/billing/makebillpayment", make_bill_payment),
    ("POST", r".*/billing/paperlessbillingsettings", paperless_settings),
    ("POST", r".*/billing/paperlessbillingsignup", paperless_signup),
]
