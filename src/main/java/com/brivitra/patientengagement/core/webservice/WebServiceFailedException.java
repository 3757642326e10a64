package com.brivitra.patientengagement.core.webservice;

/**
 * Why a web-service request failed.
 */
public class WebServiceFailedException extends Exception {

    private final WebServiceExceptionType mType;
    private final Throwable mSourceException;
    private final int mStatusCode;

    public WebServiceFailedException(WebServiceExceptionType type, Throwable sourceException) {
        super(sourceException != null ? sourceException.getMessage() : type.name(), sourceException);
        mType = type;
        mSourceException = sourceException;
        mStatusCode = 0;
    }

    public WebServiceFailedException(WebServiceExceptionType type) {
        this(type, (Throwable) null);
    }

    public WebServiceFailedException(WebServiceExceptionType type, String message) {
        this(type, message, 0);
    }

    public WebServiceFailedException(WebServiceExceptionType type, String message, int statusCode) {
        super(message);
        mType = type;
        mSourceException = null;
        mStatusCode = statusCode;
    }

    public WebServiceExceptionType getType() {
        return mType;
    }

    public Throwable getSourceException() {
        return mSourceException;
    }

    /**
     * @return The HTTP status of the response, or 0 when none came.
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}
