package epic.mychart.android.library.sharedmodel;

/**
 * A web service answer whose body the caller parses itself.
 */
public interface RawResponse {

    String getBody();
}
