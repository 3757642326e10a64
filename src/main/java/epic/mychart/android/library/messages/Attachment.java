package epic.mychart.android.library.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A file attached to a message or loaded from the document center: its name, extension and bytes,
 * with the MIME type and kind worked out by prepare and an image thumbnail made by
 * prepareThumbnail. Read from an Attachment element, it may hold the attachments of a message in its
 * Attachments list.
 */
public class Attachment implements IXmlParsable {

    /**
     * The kinds of attachment the message screens show differently.
     */
    public enum Type {
        IMAGE,
        VIDEO,
        PDF,
        UNKNOWN
    }

    /**
     * The longest side, in pixels, of a thumbnail.
     */
    private static final int THUMBNAIL_SIZE = 256;

    private String fileName;
    private String extension;
    private byte[] content;
    private String mimeType;
    private Type type = Type.UNKNOWN;
    private Bitmap thumbnail;
    private final List<Attachment> attachments = new ArrayList<>();

    public Attachment() {
    }

    public Attachment(String fileName, String extension, byte[] content) {
        this.fileName = fileName;
        this.extension = extension;
        this.content = content;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("FileName")) {
                    fileName = parser.nextText();
                } else if (tag.equalsIgnoreCase("Extension")) {
                    extension = parser.nextText();
                } else if (tag.equalsIgnoreCase("Content")) {
                    content = ViewTextUtil.decodeBytes(parser.nextText());
                } else if (tag.equalsIgnoreCase("Attachments")) {
                    attachments.clear();
                    attachments.addAll(ResponseParser.parseList(parser, "Attachment", "Attachments", Attachment.class).getItems());
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * @return The attachments this element lists, such as those of a message.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Works out the MIME type from the extension and the kind from the MIME type.
     */
    public void prepare(Context context) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            type = Type.UNKNOWN;
        } else if (mimeType.startsWith("image/")) {
            type = Type.IMAGE;
        } else if (mimeType.startsWith("video/")) {
            type = Type.VIDEO;
        } else if (mimeType.equals("application/pdf")) {
            type = Type.PDF;
        } else {
            type = Type.UNKNOWN;
        }
    }

    /**
     * Prepares the attachment and, for an image, decodes a thumbnail from its bytes.
     */
    public void prepareThumbnail(Context context) {
        prepare(context);
        if (type != Type.IMAGE || content == null) {
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(content, 0, content.length, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        thumbnail = BitmapFactory.decodeByteArray(content, 0, content.length, options);
    }

    /**
     * Gets the thumbnail made by prepareThumbnail, or null when there is none.
     */
    public Bitmap getThumbnail(Context context) {
        return thumbnail;
    }
}
