package epic.mychart.android.library.customobjects;

/**
 * A failed web service call as its listeners receive it.
 */
public class ServiceError {
}
