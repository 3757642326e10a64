package com.brivitra.patientengagement.todo.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps To Do data in memory for the screens opened from the To Do screen (the reminder
 * settings), per patient, so that they need not load it again.
 */
public class ToDoDataHolder {

    private static final Map<String, Object> data = new HashMap<>();

    private ToDoDataHolder() {
    }

    public static synchronized void store(String key, Object value, String patientIdentifier) {
        data.put(patientIdentifier + "#" + key, value);
    }
}
