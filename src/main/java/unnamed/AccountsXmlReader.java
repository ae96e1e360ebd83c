package unnamed;

import java.util.ArrayList;

import wc.browser.accounts.browserUserAccountData;

/**
 * Read access accounts from a XML file. 
 */
public final class AccountsXmlReader extends XmlConfigReader2
{
    private static final String readerName              = "browserUserAccountXmlReader";

    private final ArrayList accounts;

    /**
     * Constructor.
     */
    public AccountsXmlReader(String accountsFileName)
    {
        super(accountsFileName);

        accounts = new ArrayList();
    }

    
    /**
     * Set the root object for each Access Account we create and maintain them 
     * in a ArrayList.
     */
    @Override
    public void setRootObject(Object object)
    {
        if (object instanceof browserUserAccountData)
        {
            browserUserAccountData account = (browserUserAccountData) object;

            if (account.allowedGaiGet().isEmpty())
            {
                account.allowedGaiGet().groupAdd("1");
            }

            accounts.add(account);
        }
    }


    /**
     * @return A list of the parsed accounts.
     */
    public ArrayList getAccounts()
    {
        return accounts;
    }
}
