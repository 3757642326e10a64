package com.brivitra.patientengagement.core.webservice.annotation;

public enum ResponseFormat {
    JSON
}
