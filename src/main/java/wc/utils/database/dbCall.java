package wc.utils.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import unnamed.DbManager;
import unnamed.DbStatement2;
import unnamed.XmlCommandBuilder;

import wc.utils.logging.logging;
import wc.utils.utilProperties;

/**
 * An SQL statement class that is used to reference SQL statements by key.
 * The class adds the variable number of parameters to the statement and
 * prepares the statement object by setting the parameters.
 *
 */
public class dbCall
{
    /** Unique class name */
    private static final String CURRENT_CLASS_NAME = "dbCall";

    /** The key used to lookup the statement */
    private String key;

    /** Color to set the statement for easier identification */
    private String color ;

    /** The name of this statement */
    private String statementName;
    
    /** The SQL statement string */
    private String statement;

    /** The SQL statement string after it was formatted with format() */
    private String formattedStatement;

    /** The list of parameters associated with this statement */
    private ArrayList<Object> params;
    
    /** The number of parameters needed for the statement */
    private int numberOfParams;

    /** A failing run of the statement is no error (the statement's ignoreErrors) */
    private boolean ignoreErrors;
    
    /**
     * true: statement contains a {x} replacement available for Properties.format().
     * It is detected by looking for an open {
     */
    private boolean usePropertiesFormatting;

    /**
     * Constructor which performs a lookup for the statement based on the key
     * parameter.  If found it sets up dbCall for the statement, else it returns
     * mostly empty.
     *
     * @param aKey Reference key for a specific SQL statement.
     */
    public dbCall(String aKey)
    {
        key = aKey;
        color = "";

        statementName = key;
        formattedStatement = null;
        usePropertiesFormatting = false;

        DbStatement2 dbStatement = DbManager.getInstance().getStatement(key);
        if(dbStatement != null)
        {
            statement = dbStatement.getQueries().get(0);
            numberOfParams = dbStatement.getNumParams();
            ignoreErrors = dbStatement.getIgnoreErrors();
            params = new ArrayList<Object>(numberOfParams);

            int position = statement.indexOf("{");
            if(position != -1)
            {
                usePropertiesFormatting = true;
            }
        }
        else
        {
            statement = null;
            numberOfParams = -1;
            params = new ArrayList<Object>(1);
        }
    }

    /**
     * Constructor which immediatly adds all of the parameters in
     * aParams.  When adding parameters the size of the collection is checked
     * against that required by the statement, therefore if all of the
     * parameters are added there should never be an error unless the caller
     * underestimated the number of parameters needed.
     *
     * @param aKey An SQL statement ID.
     * @param aParams An ArrayList of parameter substitution values for placeholders in the statement.
     * @exception SQLException Thrown when the size of aParams is bigger then the number of parameters needed by the statement.
     * @see #add(Object)
     * @see #addAll(Collection)
     */
    public dbCall(String aKey,ArrayList<Object> aParams) throws SQLException
    {
        this(aKey);
        addAll(aParams);
    }

    /**
     * Prepares an SQL statement for query/update.  It does this by substituting
     * the value of the parameter into the SQL string.
     * @param aConnection the result of calling java.sql.DriverManager.getConnection.
     *
     * @return a fully formatted PreparedStatement which contains the formatted
     *  SQL statement, and which is ready to be executed.
     * @exception SQLException Thrown when the statement is missing, the number of parameters is wrong or preparing fails.
     * @see #prepare(Connection,int)
     */
    public PreparedStatement prepare(Connection aConnection) throws SQLException
    {
        return prepare(aConnection,-1);
    }

    /**
     * Prepares the SQL statement for query.
     */
    @SuppressWarnings("unchecked")
    public PreparedStatement prepare(Connection aConnection, int aGenerateKeys) throws SQLException
    {
        PreparedStatement result = null;
        if(statement == null)
        {
            if(logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,"prepare","ERROR: Missing statement (" + statementName + ")");
            }

            throw new SQLException("Missing \"" + statementName + "\" statement.");
        }

        if(params.size() != numberOfParams)
        {
            throw new SQLException("ERROR: \""+statementName+"\" needs "+numberOfParams+" parameters. Currently only "+params.size()+" parameters "+params+" added.");
        }

        //
        // There are special arguments that we're going to format to work as a
        // parameter for Properties.format().
        //
        if(usePropertiesFormatting)
        {
            int i = 0;
            Object[] array = new Object[numberOfParams];
            for(Object o : params)
            {
                if(o instanceof Collection) //Sqlcall to replace {0} etc with list of comma separated placeholders for the params.
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("(");
                    if(!((Collection<Object>)o).isEmpty())
                    {
                        Iterator<Object> iter = ((Collection<Object>)o).iterator();
                        while(iter.hasNext())
                        {
                            iter.next();
                            buffer.append("?");
                            buffer.append(",");
                        }
                        buffer.setCharAt(buffer.length()-1,')');
                    }
                    else
                        buffer.append(")");

                    array[i++] = buffer;
                }
                else
                {
                    array[i++] = o.toString();
                }
            }

            formattedStatement = utilProperties.format(statement,array);
        }
        else
        {
            //no formatting needed
            formattedStatement = statement;
        }

        if(aGenerateKeys == -1)
        {
            result = aConnection.prepareStatement( formattedStatement );
        }
        else
        {
            result = aConnection.prepareStatement( formattedStatement,aGenerateKeys);
        }

        try
        {
        //
        // Collection parameters formatted into the statement are bound to
        // their placeholders in the order their fields appear.
        //
        if(usePropertiesFormatting)
        {
            int i=1;
            for(Integer index : formatArgumentOrder(statement))
            {
                if(index.intValue() < params.size() &&
                   params.get(index.intValue()) instanceof Collection)
                {
                    for(Object object : (Collection<Object>)params.get(index.intValue()))
                    {
                        result.setObject(i++,object);
                    }
                }
            }
        }

        //
        // If we aren't using Properties.format() and we have parameters then
        // place them in the statement based on position.
        //
        if(!usePropertiesFormatting &&
           !params.isEmpty())
        {
            int i=1;
            Iterator<Object> iter = params.iterator();
            while(iter.hasNext())
            {
                result.setObject(i++,iter.next());
            }
        }
        }
        catch(SQLException e)
        {
            try
            {
                result.close();
            }
            catch(SQLException closeFailure)
            {
            }
            throw e;
        }

        return result;
    }


    /**
     * Returns the argument indexes of the {x} fields in the order they appear.
     */
    private static ArrayList<Integer> formatArgumentOrder(String aStatement)
    {
        ArrayList<Integer> result = new ArrayList<Integer>();
        int open = aStatement.indexOf('{');
        while(open != -1)
        {
            int end = open + 1;
            while(end < aStatement.length() && Character.isDigit(aStatement.charAt(end)))
            {
                end++;
            }
            if(end > open + 1 && end < aStatement.length() &&
               (aStatement.charAt(end) == '}' || aStatement.charAt(end) == ','))
            {
                result.add(Integer.valueOf(aStatement.substring(open + 1,end)));
            }
            open = aStatement.indexOf('{',open + 1);
        }
        return result;
    }

    /**
     * Prepare the passed statement by setting the parameters.
     * @param aPreparedStatement a prepared statement to which we have to add the parameters.
     *
     * @exception SQLException Thrown when a parameter cannot be set.
     * @see #prepare(Connection,int)
     */
    public void prepare(PreparedStatement aPreparedStatement) throws SQLException
    {
        int i=1;
        Iterator<Object> iter = params.iterator();
        while(iter.hasNext())
        {
            aPreparedStatement.setObject(i++,iter.next());
        }
    }

    /**
     * Adds a parameter to the SQL statement.  If all the parameters fail to
     * be added then prepare may result in an exception.
     * @param aObject
     *
     * @exception SQLException
     * @see wc.utils.database.dbCall#prepare
     */
    public void add(Object aObject)
        throws SQLException
    {
        if(params.size() >= numberOfParams)
        {
            throw new SQLException("ERROR: \""+statementName+"\" only accepts "+numberOfParams+" parameters. Cannot add parameter: "+aObject);
        }

        params.add(aObject);
    }

    /**
     * Adds a parameter to the SQL statement at the given index.
     */
    public void add(int aIndex,Object aObject)
        throws SQLException
    {
        if(aIndex > numberOfParams)
        {
            throw new SQLException("ERROR: \""+statementName+"\" only accepts "+numberOfParams+" parameters. Cannot add parameter "+aObject+" to index: "+aIndex);
        }

        params.add(aIndex,aObject);
    }
    
    /**
     * Adds a collection of parameters to the SQL statement, throwing an exception
     * if the size is bigger then the number of parameters needed by the statement.
     */
    public void addAll(Collection<? extends Object> aCollection) throws SQLException
    {
        if(params.size() + aCollection.size() > numberOfParams)
        {
            throw new SQLException("ERROR: \""+statementName+"\" only accepts "+numberOfParams+" parameters. Cannot add parameters: "+aCollection.toString());
        }

        params.addAll(aCollection);
    }

    /**
     * Adds a collection of parameters to the SQL statement, thrtowing an
     * exception if the size is bigger then the number of parameters needed by
     * the statement.
     */
    public void addAll(int aIndex,Collection<? extends Object> aCollection)
    throws SQLException
    {
        if(aIndex+aCollection.size() > numberOfParams)
        {
            throw new SQLException("ERROR: \""+statementName+"\" only accepts "+numberOfParams+" parameters. Cannot add parameters: "+aCollection.toString()+" to index "+aIndex);
        }

        params.addAll(aIndex,aCollection);
    }

    public String toXmlScript(String aTabs) {

        StringBuffer scriptBuffer = new StringBuffer();
        scriptBuffer.append(aTabs).append("<object class=\"").append(getClass().getName()).append("\">\n");

        ArrayList<Object> paramsList = new ArrayList<Object>();
        paramsList.add(statementName);
        paramsList.add(params);
        scriptBuffer.append(XmlCommandBuilder.buildXmlParams(paramsList,aTabs));

        scriptBuffer.append(aTabs).append("</object>\n");

        return scriptBuffer.toString();
    }
    
    public final void keySet(String aKey)
    {
        key = aKey;
    }
    
    public final void colorSet(String aColor)
    {
        color = aColor;
    }
    
    public final String keyGet()
    {
        return key;
    }

    public final String colorGet()
    {
        return color;
    }
    
    public final String statementNameGet()
    {
        return statementName;
    }

    public final String formattedStatementGet()
    {
        return formattedStatement;
    }

    public final String getParameters()
    {
        return (params != null)?params.toString():"EMPTY";
    }

    public final ArrayList<Object> paramsGet()
    {
        return params;
    }

    public final boolean ignoreErrorsGet()
    {
        return ignoreErrors;
    }

    public final int numberOfParametersGet()
    {
        return numberOfParams;
    }

    /**
     *
     * @return true if the statement contains replacement fields for Properties.format().
     */
    public final boolean usePropertiesFormattingGet()
    {
        return usePropertiesFormatting;
    }
}
