/*
 * Describes one file fetch. resolveTarget builds the request for the source path through
 * CommandFactory, createOutputBuffer opens a stream onto the destination path, and toXmlScript
 * writes both paths out as a command script; isClosing always returns true.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple file transfer request
 *
 */
public class FileTransferTask extends Communication {

    private static final String logTag = "commMessageFileGet";
    private String sourcePath;
    private String destinationPath;

    public FileTransferTask(String sourcePath, String destinationPath) {
        this.sourcePath = sourcePath;
        this.destinationPath = destinationPath;
    }

    @Override
    public HttpRequest resolveTarget() {
        return CommandFactory.createFileGetRequest(this.sourcePath);
    }

    /**
     * Indents by prefix: the command tag sits at prefix, the object tag one tab deeper and its
     * parameters two tabs deeper, so for this class with prefix "" the output opens
     * "<command>\n\t<object class=\"unnamed.FileTransferTask\" >\n".
     */
    public String toXmlScript(String prefix) {
        StringBuffer returnBuffer = new StringBuffer();
        String thisFormat = prefix;
        List addList = new ArrayList();

        returnBuffer.append(thisFormat).append("<command>\n");
        thisFormat += "\t";

        returnBuffer.append(thisFormat).append("<object class=\"").append(this.getClass().getCanonicalName()).append("\" >\n");

        // Add the command object's variables.
        addList.add(this.sourcePath);
        // Source is added before destination, so the parameters come out in the same order as the
        // constructor's arguments.
        addList.add(this.destinationPath);

        returnBuffer.append(XmlCommandBuilder.buildXmlParams(addList, thisFormat + "\t")).append("\n");

        returnBuffer.append(thisFormat).append("</object>\n");
        thisFormat = prefix;
        returnBuffer.append(thisFormat).append("</command>\n");

        return returnBuffer.toString();
    }

    @Override
    public OutputStream createOutputBuffer() throws IOException {
        // Each call opens a new stream, creating the destination file or truncating an existing
        // one.
        return new FileOutputStream(this.destinationPath);
    }

    @Override
    public String getDescription() {
        // Only the last path element is shown: "dir/log.txt" gives "Getting file: log.txt".
        return new String("Getting file: " + new File(sourcePath).getName());
    }

    @Override
    public final boolean isClosing() {
        return true;
    }

    /**
     * @return the sourcePath
     */
    public final String getSourcePath() {
        return sourcePath;
    }

    /**
     * @return the destinationPath
     */
    public final String getDestinationPath() {
        return destinationPath;
    }
}
