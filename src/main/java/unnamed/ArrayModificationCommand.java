package unnamed;

import java.util.ArrayList;

import wc.cf.server.cfsCfgMaster;
import wc.utils.array.array;

/**
 * A Communication Command that carries the data needed for a remote Server's
 * Communication Handler to add/remove this local Server from the array.
 */

public class ArrayModificationCommand extends Communication {

    /**
     * Each constant's wire name is kept in the names array and looked up by ordinal.
     */
    public static enum ModificationType {
        addPrimary, removePrimary;

        /**
         * Entries must stay in the same order as the constants above. A constant added without a
         * matching name makes getName throw ArrayIndexOutOfBoundsException.
         */
        private static String[] names = new String[] { "addPrimary",
                "removePrimary" };

        /**
         * Answer the ModificationType for the given name
         * 
         * @param name
         * @return ModificationType
         */
        public static ModificationType fromName(String name) {
            // Matches the constant name exactly, case included. An unknown name throws
            // IllegalArgumentException and null throws NullPointerException.
            return Enum.valueOf(ModificationType.class, name);
        }

        /**
         * Retrieve the name
         * 
         * @return name
         */
        public String getName() {
            return names[ordinal()];
        }
    }

    private static final String commandName = "commMessageArrayControl";

    private ModificationType modification;

    /**
     * @param modification
     *            ModificationType
     */
    public ArrayModificationCommand(ModificationType modification) {
        super();
        this.modification = modification;
    }

    @Override
    public HttpRequest resolveTarget() {

        // The target is the local array entry as "server:port", keyed by the modification's wire
        // name.
        return CommRegistry.create(modification.getName(), array.getInstance()
                .localGet().serverGet()
                + ":" + array.getInstance().localGet().portGet(),
                cfsCfgMaster.instance.commSettingGet(), cfsCfgMaster.instance.commOptionGet());
    }

    /**
     * Answer the XML script representing this command.
     * 
     * @param indent
     *            The indent space as a string
     * @return The XML string
     */
    public String toXmlScript(String indent) {

        StringBuffer buff = new StringBuffer();

        buff.append(indent).append("<command>\n");

        String space = indent + "\t";

        buff.append(space).append("<object class=\"");
        buff.append(getClass().getCanonicalName());
        buff.append("\" >\n");

        ArrayList<Object> paramList = new ArrayList<Object>();

        // The enum value itself is passed, not its getName string.
        paramList.add(modification);
        buff.append(XmlCommandBuilder.buildXmlParams(paramList, space));

        buff.append(space).append("</object>\n");
        buff.append(indent).append("</command>\n");;

        return buff.toString();
    }

    /**
     * Answer a short description of the receiver.
     * 
     * @return String
     */
    @Override
    public String getDescription() {

        // Enum toString gives the constant name, which here equals getName.
        return "Array Modification: " + modification;
    }

    /**
     * Return the value of this isClosing
     * 
     * @return the isClosing value
     */
    @Override
    public final boolean isClosing() {
        return false;
    }
}
