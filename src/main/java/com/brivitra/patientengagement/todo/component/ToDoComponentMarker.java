package com.brivitra.patientengagement.todo.component;

/* package */ class ToDoComponentMarker {
}
