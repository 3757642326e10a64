package epic.mychart.android.library.sharedmodel;

/**
 * The text of a web service answer, handed on unparsed.
 */
public class ResponseWrapper implements RawResponse {

    private final String mBody;

    public ResponseWrapper(String body) {
        mBody = body;
    }

    @Override
    public String getBody() {
        return mBody;
    }
}
