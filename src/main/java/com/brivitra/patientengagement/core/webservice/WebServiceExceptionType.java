package com.brivitra.patientengagement.core.webservice;

public enum WebServiceExceptionType {
    NoNetworkConnectionError,
    RequestParsingError,
    ResponseParsingError,
    TooManyRequestsError,
    WebServerError,
    WebUnknownError
}
