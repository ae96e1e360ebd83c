package wc.utils.gai;

import unnamed.NumberUtil;

/**
 * An internal structure for manipulating the data/rules of a user field.
 * 
 *
 */
public final class gaiFieldData
implements Comparable
{
    /** Unique class name */
    private static final String CURRENT_CLASS_NAME = "gaiFieldData";
    
    /** The name that we'll be using for a specific user field */
    private String fieldName;
    
    /** The description of the field, this is what we'll show the user */
    private String fieldDescription;
    
    /** The position assigned within the list, used for ordering */
    private int fieldPosition;

    /** The default value for the field */
    private String fieldDefault;

    /** Is this field optional? */
    private boolean fieldOptional;

    /**
     * Constructor which initializes the object with "" values for the name
     * and description, null for the default, and -1 value for the int.
     */
    public gaiFieldData()
    {
        this("","",-1,null,false);
    }


    public gaiFieldData(String aFieldName,
                        String aFieldDescription,
                        int aFieldPosition,
                        String aFieldDefault,
                        boolean aFieldOptional)
    {
        fieldName = aFieldName;
        fieldDescription = aFieldDescription;
        fieldPosition = aFieldPosition;
        fieldDefault = aFieldDefault;
        fieldOptional = aFieldOptional;
    }
    
    /**
     * Print out a human redable string representation of this object.
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("Position (");
        buffer.append(fieldPosition);
        buffer.append("), Name (");
        buffer.append(fieldName);
        buffer.append("), Description (");
        buffer.append(fieldDescription);
        buffer.append(")");
        
        return buffer.toString();
    }
    
    /**
     * Compare this object with another object by position.  The only
     * comparison that will be valid are those with another gaiFieldData.
     * All others are invalid comparisons and will return a -1. 
     */
    @Override
    public int compareTo(Object aObject)
    {
        int result = -1;

        if(aObject instanceof gaiFieldData)
        {
            gaiFieldData otherFieldData = (gaiFieldData)aObject;
            if(otherFieldData.fieldPositionGet() < fieldPosition)
            {
                result = 1;
            }
            else if(otherFieldData.fieldPositionGet() > fieldPosition)
            {
                result = -1;
            }
            else
            {
                result = 0;
            }
        }

        return result;
    }
    
    public void fieldNameSet(String aFieldName)
    {
        fieldName = aFieldName;
    }
    
    public void fieldDescriptionSet(String aFieldDescription)
    {
        fieldDescription = aFieldDescription;
    }
    
    public void fieldPositionSet(int aFieldPosition)
    {
        fieldPosition = aFieldPosition;
    }

    /**
     * Use NumberUtil to convert the string available in aValue to an
     * integer for our new position, -1 being the default.
     */
    public void fieldPositionSet(String aValue)
    {
        fieldPositionSet(NumberUtil.parseInt(-1,aValue));
    }
    
    public void fieldDefaultSet(String aValue)
    {
        fieldDefault = aValue;
    }

    public void fieldOptionalSet(boolean aValue)
    {
        fieldOptional = aValue;
    }

    public void fieldOptionalSet(String aValue)
    {
        fieldOptional = aValue.equalsIgnoreCase("true");
    }

    public String fieldNameGet()
    {
        return fieldName;
    }
    
    public String fieldDescriptionGet()
    {
        return fieldDescription;
    }
    
    public int fieldPositionGet()
    {
        return fieldPosition;
    }

    public String fieldDefaultGet()
    {
        return fieldDefault;
    }

    public boolean fieldOptionalGet()
    {
        return fieldOptional;
    }
}
