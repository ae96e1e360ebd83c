/*
 * A database row held as a map from column name to value, plus the row's database id (-1 when
 * unset) and a flag saying whether it is an update. The typed getters fall back to a default when
 * a column is absent or mapped to null, and toXmlScript hands the id, the flag and the map to
 * XmlCommandBuilder in that order.
 */
package wc.utils.database;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.XmlCommandBuilder;

/**
 * A database record object
 */
public class dbRecord
{
    /** Unique class name */
    private static final String CURRENT_CLASS_NAME = "dbRecord";

    /** ID in database */
    private long uniqueId;

    /** Is this an update */
    private boolean isUpdate;
    
    /** The object data fields */
    public HashMap<String,Object> data;
    
    /**
     * Constructor 
     */
    public dbRecord()
    {
        uniqueId = -1;
        data = new HashMap<String,Object>();
        isUpdate = false;
    }
    
    /**
     * Constructor
     */
    public dbRecord(Long aUniqueId,Boolean aIsUpdate,HashMap<String,Object> aData)
    {
        // The Long and Boolean arguments are auto-unboxed into primitive fields, so passing null
        // for either throws NullPointerException.
        uniqueId = aUniqueId;
        // The caller's map is stored as passed, so later changes made through either reference are
        // seen by both.
        data     = aData;
        isUpdate = aIsUpdate;
    }

    public <T> T getValue(String aField,T aDefault)
        throws ClassCastException
    {
        T result = aDefault;
        Object value = data.get(aField);
        if(value != null)
        {
            // Because of type erasure this cast is not checked here; a value of the wrong type
            // throws ClassCastException only where the caller uses the result as T.
            result = (T)value;
        }

        return result;
    }

    public Number getNumberValue(String aField)
        throws ClassCastException
    {
        // Absent or null columns yield an Integer 0; a non-Number value throws ClassCastException.
        Number result = 0;
        Object value = data.get(aField);
        if(value != null)
        {
            result = (Number)value;
        }

        return result;
    }

    public ArrayList<String> getColumnNames()
    {
        ArrayList<String> result = new ArrayList<String>();
        // A new list is filled from the key set, so callers may change it freely, but its order
        // follows the HashMap and is unspecified.
        result.addAll(data.keySet());

        return result;
    }
    
    public void setValue(String aField,Object aValue)
    {
        data.put(aField,aValue);
    }

    public String toXmlScript(String aTabs)
    {
        StringBuffer scriptBuffer = new StringBuffer();
        scriptBuffer.append(aTabs).append("<object class=\"").append(getClass().getName()).append("\">\n");

        ArrayList<Object> paramsList = new ArrayList<Object>();
        paramsList.add(uniqueId);
        paramsList.add(isUpdate);
        paramsList.add(data);
        scriptBuffer.append(XmlCommandBuilder.buildXmlParams(paramsList,aTabs));

        scriptBuffer.append(aTabs).append("</object>\n");

        return scriptBuffer.toString();
    }
    
    /**
     * Set the unique ID from the database
     */
    public final void uniqueIdSet(Long aUniqueId)
    {
        uniqueId = aUniqueId;
    }

    public final void isUpdateSet()
    {
        isUpdate = true;
    }

    /**
     * Get the unique ID from the database
     */
    public final Long uniqueIdGet()
    {
        return uniqueId;
    }

    public final boolean isUpdateGet()
    {
        return isUpdate;
    }
    
    /**
     * Return a string representation of the object
     */
    @Override
    public final String toString()
    {
        return data.toString();
    }
}
