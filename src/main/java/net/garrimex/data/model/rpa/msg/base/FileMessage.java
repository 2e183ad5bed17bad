package net.garrimex.data.model.rpa.msg.base;

import java.util.Locale;

/**
 * A media or file part of a chat message: its url as the content, and for an attachment its name
 * and size.
 */
public class FileMessage extends Message {
    /**
     * Starts empty, not null, so a part without setFileInfo has the name "".
     */
    private String fileName = "";
    private int fileSize;
    private boolean normalMessage;

    public FileMessage(int msgType, String url) {
        super(msgType);
        setContent(url);
    }

    public void setFileInfo(String fileName, int fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    /** The size as text, e.g. 1536 gives "1.5 KB". */
    public String getFileSize() {
        // Below 1024 the exact count is shown; for example, 512 gives "512 B".
        if (fileSize < 1024) {
            return fileSize + " B";
        }
        if (fileSize < 1024 * 1024) {
            // Locale.US keeps the decimal separator a dot, whatever the device locale.
            return String.format(Locale.US, "%.1f KB", fileSize / 1024.0);
        }
        // There is no larger unit, so big sizes stay in MB; for example, 3145728 gives "3.0 MB".
        return String.format(Locale.US, "%.1f MB", fileSize / (1024.0 * 1024.0));
    }

    /** Marks a part that came as an attachment, not from the message's text. */
    public void setNormalMessage(boolean normalMessage) {
        this.normalMessage = normalMessage;
    }
}
