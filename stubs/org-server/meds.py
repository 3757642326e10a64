# Medication refills: the refill options of the selected medications (the pharmacies in meds.json) and the
# refill request, which is recorded in DATA["meds"]["requests"] and marks the medications in screens.json as
# requested. Medications are those of the signed-in account's people (screens.json, by ID or OrderID).
import datetime
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

import server


def _xml(tag, inner):
    return 200, "<%s>%s</%s>" % (tag, inner, tag), {"Content-Type": "text/xml; charset=utf-8"}


def _el(name, value):
    if isinstance(value, bool):
        value = str(value).lower()
    return "<%s>%s</%s>" % (name, escape("" if value is None else str(value)), name)


def _local(tag):
    return tag.rsplit("}", 1)[-1]


def _find_all(root, name):
    return [e for e in root.iter() if _local(e.tag) == name]


def _text(root, name):
    found = _find_all(root, name)
    return (found[0].text or "").strip() if found else ""


def _account(request):
    """(user's people, parsed body) or (None, error answer)."""
    session = request.session()
    if not session or not session.get("username"):
        return None, (401, {"error": "not signed in"})
    users = server.DATA.get("accounts", {}).get("users", [])
    user = next((u for u in users if u.get("username") == session["username"]), None)
    if user is None:
        return None, (401, {"error": "unknown account"})
    try:
        return user.get("people", []), ET.fromstring(request.body)
    except ET.ParseError:
        return None, (400, {"error": "bad request body"})


def _medication(people, key, value):
    """(person, medication) of the account whose medication has key == value, or (None, None)."""
    meds = server.DATA["screens"]["medications"]
    for person in people:
        if "MEDICATIONS" not in person.get("securityPoints", []):
            continue
        for m in meds.get(person["id"], []):
            if m.get(key) == value and m.get("Active", True):
                return person, m
    return None, None


def _pharmacy_xml(p):
    methods = "".join("<DeliveryMethod>%s</DeliveryMethod>" % _el("Type", t) for t in p["DeliveryMethods"])
    return "<Pharmacy>%s%s%s%s<DeliveryMethods>%s</DeliveryMethods></Pharmacy>" % (
        _el("ID", p["ID"]), _el("Name", p["Name"]), _el("Hours", p.get("Hours")),
        _el("PickupAvailable", p.get("PickupAvailable", False)), methods)


def refill_options(request):
    people, body = _account(request)
    if people is None:
        return body
    ids = [(e.text or "").strip() for e in _find_all(body, "string")]
    if not ids:
        return 400, {"error": "no medication selected"}
    for med_id in ids:
        person, med = _medication(people, "ID", med_id)
        if med is None:
            return 404, {"error": "no medication %s on this account" % med_id}
        if not med.get("Refillable") or med.get("RefillRequested"):
            return 409, {"error": "medication %s can't be refilled" % med_id}
    data = server.DATA["meds"]
    return _xml("MedicationRefillOptions", "<Pharmacies>%s</Pharmacies>%s%s%s" % (
        "".join(_pharmacy_xml(p) for p in data["pharmacies"]),
        _el("AllowFreeTextPharmacy", data.get("allowFreeTextPharmacy", False)),
        _el("PickupEnabled", data.get("pickupEnabled", False)),
        _el("IncludesFillPharmacies", False)))


def refill_request(request):
    people, body = _account(request)
    if people is None:
        return body
    data = server.DATA["meds"]
    orders = []
    for item in _find_all(body, "MedicationForRefill"):
        order_id = _text(item, "OrderID")
        person, med = _medication(people, "OrderID", order_id)
        if med is None:
            return 404, {"error": "no order %s on this account" % order_id}
        if not med.get("Refillable") or med.get("RefillRequested"):
            return 409, {"error": "order %s can't be refilled" % order_id}
        if _text(item, "LastUpdateInstant") != med.get("LastUpdateInstant", ""):
            return 409, {"error": "order %s changed since it was read" % order_id}
        orders.append((person, med, _text(item, "Comment")))
    if not orders:
        return 400, {"error": "no medication selected"}
    pharmacy_id, pharmacy_name = _text(body, "PharmacyID"), _text(body, "PharmacyName")
    if pharmacy_id:
        pharmacy = next((p for p in data["pharmacies"] if p["ID"] == pharmacy_id), None)
        if pharmacy is None:
            return 404, {"error": "no pharmacy %s" % pharmacy_id}
        pharmacy_name = pharmacy["Name"]
    elif not (pharmacy_name and data.get("allowFreeTextPharmacy")):
        return 400, {"error": "no pharmacy chosen"}
    now = datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")
    data["requests"].append({
        "username": request.session()["username"], "orders": [m["OrderID"] for _, m, _ in orders],
        "people": sorted({p["id"] for p, _, _ in orders}), "comments": [c for _, _, c in orders],
        "pharmacyId": pharmacy_id, "pharmacyName": pharmacy_name, "date": _text(body, "Date"),
        "time": _text(body, "Time"), "notes": _text(body, "Comments"), "deliveryMethod": _text(body, "DeliveryMethod"),
        "at": now})
    meds = ""
    for _, med, _ in orders:
        med.update({"RefillRequested": True, "Refillable": False, "LastUpdateInstant": now,
                    "RefillStatus": "Requested", "RefillStatusMessage": "Refill requested at %s" % pharmacy_name})
        meds += "<Medication>%s</Medication>" % "".join(_el(k, med.get(k)) for k in (
            "ID", "OrderID", "LastUpdateInstant", "RefillStatus", "RefillRequested", "RefillStatusMessage"))
    return _xml("MedicationRefillResponse", "<Medications>%s</Medications>" % meds)


ROUTES = [
    ("POST", r".*/medication/refilloptions", refill_options),
    ("POST", r".*/medication/refillRequest", refill_request),
]
