package epic.mychart.android.library.custominterfaces;

/**
 * The older name of {@link IXmlParsable}, kept by the parsers that implement it.
 */
public interface XmlParsable extends IXmlParsable {
}
