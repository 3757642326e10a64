package epic.mychart.android.library.customobjects;

/**
 * Text for a view that is read from the app's resources in the context where it is shown.
 */
public abstract class ResourceText extends DisplayableText {
}
