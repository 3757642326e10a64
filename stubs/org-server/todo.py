# Endpoints of the To Do component (ToDoComponentApi): the task list, the To Do items, task status, the changes to
# the list, reminder groups and times, the reminder time zone and notification settings.
# Requests: POST <Interconnect>_2019/<patient index>/ToDo/<Action>, parameters as one JSON object.
# An occurrence is not done before its day (UTC); the occurrences the patient saw are recorded.
# The patient index picks a person of the signed-in account; the records are in todo.json under
# that person's id.
import datetime

import server

PREFIX = r"/MyChart/(?:.*/)?[^/]*_2019/(\d+)/ToDo/"
STATUSES = (1, 2, 3)  # Task.TaskStatus: incomplete, completed, skipped


def _records(request):
    """The To Do records of the patient named by the path's index, or (None, error answer)."""
    session = request.session()
    if not session or not session.get("username"):
        return None, (401, {"error": "not signed in"})
    user = next((u for u in server.DATA.get("accounts", {}).get("users", []) if u.get("username") == session["username"]), None)
    if user is None:
        return None, (401, {"error": "unknown account"})
    index = int(request.match.group(1))
    people = user.get("people", [])
    if index >= len(people):
        return None, (404, {"error": "no patient %d on this account" % index})
    records = server.DATA["todo"]["people"].get(people[index]["id"])
    if records is None:
        return None, (404, {"error": "no To Do list for " + people[index]["id"]})
    return records, None


def _handler(action):
    def handle(request):
        records, error = _records(request)
        if error:
            return error
        return action(records, request.json())
    return handle


def task_details(records, body):
    return 200, {"Tasks": [{k: v for k, v in t.items() if k != "Instances"} for t in records.get("tasks", [])]}


CATEGORIES = ("1", "2", "3", "4")  # ToDoCategory: appointments, health advisories, upcoming orders, tasks


def todo_items(records, body):
    """The items of the asked categories: appointments, health advisories, and tasks with their open and done
    occurrences (a medication's occurrence names its reminder group)."""
    categories = body.get("Categories")
    if not isinstance(categories, list):
        return 400, {"error": "Categories must be a list"}
    unknown = [c for c in categories if str(c) not in CATEGORIES]
    if unknown:
        return 400, {"error": "unknown categories %s" % unknown}
    asked = [str(c) for c in categories]
    answer = {"Appointments": records.get("appointments", []) if "1" in asked else [],
              "HealthAdvisories": records.get("healthAdvisories", []) if "2" in asked else [], "Tasks": []}
    if "4" in asked:
        answer["Tasks"] = [dict({k: v for k, v in t.items() if k != "Instances"},
                                Instances=[dict({"TaskInstant": i["TaskInstant"], "TaskStatus": {"Value": i["TaskStatus"]},
                                                 "IsActionable": True}, **({"GroupID": i["GroupID"]} if "GroupID" in i else {}))
                                           for i in t.get("Instances", [])])
                           for t in records.get("tasks", [])]
    return 200, answer


def update_task_status(records, body):
    task = next((t for t in records.get("tasks", []) if t["ID"] == body.get("TaskID")), None)
    if task is None:
        return 404, {"error": "no task %s" % body.get("TaskID")}
    instance = next((i for i in task.get("Instances", []) if i["TaskInstant"] == body.get("TaskInstant")), None)
    if instance is None:
        return 404, {"error": "task %s has no instance at %s" % (task["ID"], body.get("TaskInstant"))}
    if body.get("Status") not in STATUSES:
        return 400, {"error": "unknown status %s" % body.get("Status")}
    if body["Status"] == 2 and instance["TaskInstant"][:10] > datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%d"):
        return 400, {"error": "task %s is not due before %s" % (task["ID"], instance["TaskInstant"][:10])}
    instance["TaskStatus"] = body["Status"]
    instance["MissedReason"] = body.get("MissedReason") or 0
    return 200, {"Success": True}


def task_events(records, body):
    """Records the occurrences the patient saw (EventType 1), each once."""
    events = body.get("Events")
    if not isinstance(events, list):
        return 400, {"error": "Events must be a list"}
    viewed = records.setdefault("viewed", [])
    for event in events:
        task = next((t for t in records.get("tasks", []) if t["ID"] == event.get("TaskID")), None)
        if task is None or not any(i["TaskInstant"] == event.get("TaskInstant") for i in task.get("Instances", [])):
            return 404, {"error": "no task instance %s/%s" % (event.get("TaskID"), event.get("TaskInstant"))}
        if str(event.get("EventType")) != "1":
            return 400, {"error": "unknown event type %s" % event.get("EventType")}
        key = [event["TaskID"], event["TaskInstant"]]
        if key not in viewed:
            viewed.append(key)
    return 200, {"Success": True}


def changes(records, body):
    count = body.get("NumberOfRecords")
    if not isinstance(count, int) or count < 1:
        return 400, {"error": "NumberOfRecords must be a positive number"}
    recent = sorted(records.get("changes", []), key=lambda c: c["ChangeDate"], reverse=True)
    return 200, {"ToDoChanges": recent[:count]}


def mark_change_viewed(records, body):
    change = next((c for c in records.get("changes", [])
                   if c["ChangeID"] == body.get("ChangeID") and c["ChangeDAT"] == body.get("ChangeDAT")), None)
    if change is None:
        return 404, {"error": "no change %s/%s" % (body.get("ChangeID"), body.get("ChangeDAT"))}
    change["IsViewed"] = True
    return 200, {"Success": True}


def time_zones(records, body):
    return 200, {"TimeZones": server.DATA["todo"]["timeZones"]}


def reminder_groups(records, body):
    zone = records.get("timeZone") or server.DATA["todo"]["serverTimeZone"]
    return 200, {"PersonalizedGroups": records.get("reminderGroups", []),
                 "NotificationTimeZoneTitle": zone,
                 "ServerTimeZoneTitle": server.DATA["todo"]["serverTimeZone"],
                 "AlertWhenTimeZoneDiffers": bool(records.get("alertWhenTimeZoneDiffers"))}


def set_reminder_time(records, body):
    group = next((g for g in records.get("reminderGroups", []) if str(g["GroupID"]) == str(body.get("GroupID"))), None)
    if group is None:
        return 404, {"error": "no reminder group %s" % body.get("GroupID")}
    try:
        seconds = int(body.get("ReminderTime"))
    except (TypeError, ValueError):
        return 400, {"error": "ReminderTime must be seconds after midnight"}
    if not 0 <= seconds < 86400:
        return 400, {"error": "ReminderTime must be within one day"}
    midnight = datetime.datetime.now(datetime.timezone.utc).replace(hour=0, minute=0, second=0, microsecond=0)
    group["ReminderTime"] = (midnight + datetime.timedelta(seconds=seconds)).strftime("%Y-%m-%dT%H:%M:%SZ")
    return 200, {"Success": True}


def set_time_zone(records, body):
    zone = body.get("TimeZoneTitle")
    if zone not in server.DATA["todo"]["timeZones"]:
        return 400, {"error": "unknown time zone %s" % zone}
    records["timeZone"] = zone
    return 200, {"Success": True}


def set_time_zone_alert(records, body):
    records["alertWhenTimeZoneDiffers"] = bool(body.get("AlertWhenTimeZoneDiffers"))
    return 200, {"Success": True}


def notification_settings(records, body):
    return 200, {"Settings": records.get("notificationSettings", {})}


OPTIONS = (("ExtraOptionOne", "IsPrimaryEnabled"), ("ExtraOptionTwo", "IsSecondaryEnabled"),
           ("ExtraOptionThree", "IsTertiaryEnabled"), ("ExtraOptionFour", "IsQuaternaryEnabled"),
           ("ExtraOptionFive", "IsQuinaryEnabled"), ("ExtraOptionSix", "IsSenaryEnabled"))


def set_notification_settings(records, body):
    """Takes the options the patient chose; which options may be chosen stays the server's."""
    wanted = body.get("Settings") or {}
    try:
        start = int(body.get("StartTime"))
    except (TypeError, ValueError):
        return 400, {"error": "StartTime must be seconds after midnight"}
    if not 0 <= start < 86400:
        return 400, {"error": "StartTime must be within one day"}
    current = records.setdefault("notificationSettings", {})
    for option, enabled in OPTIONS:
        if wanted.get(option) and not current.get(enabled):
            return 400, {"error": option + " is not available"}
    for option, enabled in OPTIONS:
        if current.get(enabled):
            current[option] = bool(wanted.get(option))
    current["TimeOfDay"] = str(start)
    return 200, {"Success": True}


ROUTES = [("POST", PREFIX + action, _handler(handler)) for action, handler in (
    ("GetTaskDetails", task_details),
    ("GetToDoItems", todo_items),
    ("UpdateTaskStatus", update_task_status),
    ("SendTaskEvents", task_events),
    ("GetChanges", changes),
    ("MarkChangeViewed", mark_change_viewed),
    ("GetTimeZones", time_zones),
    ("GetReminderGroups", reminder_groups),
    ("SetReminderTime", set_reminder_time),
    ("SetTimeZone", set_time_zone),
    ("SetTimeZoneAlert", set_time_zone_alert),
    ("GetNotificationSettings", notification_settings),
    ("SetNotificationSettings", set_notification_settings),
)]
