package unnamed;

/**
 * Handler that ignores the root object.
 */
public final class NoOpHandler extends XmlConfigReader2 {

    /**
     * Constructor
     * @param name String
     */
    public NoOpHandler(String name) {
        // Only the name is kept; any root object given later is discarded.
        super(name);
    }

    /**
     * Does nothing.
     * @param root Object
     */
    @Override
    public void setRootObject(Object root) {
        // do nothing.
    }
}
