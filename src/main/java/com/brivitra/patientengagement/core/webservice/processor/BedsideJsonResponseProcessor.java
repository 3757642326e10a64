/*
 * Reads the JSON envelope a bedside web service returns and turns it into a typed result or a
 * failure. The body must be one JSON object whose fields are scanned in any order. "Response" is
 * deserialized into the configured type with the shared Gson, "ErrorMessage" is kept, and every
 * other field is read and dropped. Read or syntax failures become ResponseParsingError. A non-null
 * error message becomes WebServerError after the stream is closed, even when a response was also
 * parsed.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

/**
 * A IWebResponseProcessor that understands the specific format of a bedside edge WebService
 */
public class BedsideJsonResponseProcessor<T> implements IWebResponseProcessor<T> {

    /**
     * When this is null, the "Response" field is skipped and getResponse returns null.
     */
    private Class<T> _type;

    public BedsideJsonResponseProcessor(Class<T> type) {
        setResponseType(type);
    }

    @Override
    public void setResponseType(Class<T> type){
        _type = type;
    }

    @Override
    public T getResponse(InputStream inputStream, Map<String, List<String>> responseHeaders) throws WebServiceFailedException {
        // Declared outside the try so the finally block can close it, and with it the underlying
        // stream.
        JsonReader reader = null;
        Object responseObject = null;
        String errorMessage = null;
        try {
            Gson gson = GsonUtil.getGson();
            reader = new JsonReader(new BufferedReader(new InputStreamReader(inputStream)));

            // The top level must be an object; the loop reads its name/value pairs one at a time,
            // in whatever order the server sends them.
            reader.beginObject();
            while(reader.hasNext()){
                String name = reader.nextName();
                // A JSON null is skipped for every name, so a null ErrorMessage counts as no error
                // and a null Response leaves the result null.
                if(reader.peek() != JsonToken.NULL){
                    switch (name) {
                        case "ErrorMessage":
                            errorMessage = reader.nextString();
                            break;
                        // These text fields are consumed only to move the reader past them; their
                        // values are dropped.
                        case "PatientFriendlyMessage":
                            reader.nextString();
                            break;
                        case "PatientFriendlyMessageStringId":
                            reader.nextString();
                            break;
                        case "StackTrace":
                            reader.nextString();
                            break;
                        case "Response":
                            if(_type != null) {
                                // Gson reads the nested value straight from this reader, leaving
                                // it positioned on the next name in the envelope.
                                responseObject = gson.fromJson(reader, _type);
                            }else{
                                reader.skipValue();
                            }
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException | JsonSyntaxException | JsonIOException je) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, je);
        }finally{
            //always free the input stream
            try {
                // The reader stays null if building it threw, so there is nothing to close then.
                if(reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Checked only after parsing and closing, so a server error message takes precedence over
        // any parsed response.
        if(errorMessage != null){
            throw new WebServiceFailedException(WebServiceExceptionType.WebServerError, errorMessage);
        }
        return (T)responseObject;
    }

    @Override
    public String getMimeType(){
        return "application/json";
    }
}
