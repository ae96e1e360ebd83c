/*
 * Assembles page fragments by filling the six slots of the shared gai.all template with titles,
 * textarea HTML, a button and a style for the remove button, while buildGaiManage instead builds a
 * section from a text entry and a button. The templates are loaded once under the class lock, and
 * a missing property yields a string starting with "ERROR:" in its place. The textarea, button,
 * text entry and section are fields reused across calls, so each method re-sets them before
 * building.
 */
package wc.utils.wfw;

import unnamed.TextUtil;

import wc.utils.utilProperties;

public class wfwGai extends wfwComponent
{

    private static final String CURRENT_CLASS_NAME = "wfwGai";

    private static StringBuffer gaiAll  = null;
    private static StringBuffer gaiIds  = null;

    private wfwTextArea   textarea   = null;
    private wfwButton     button     = null;
    private wfwSection    section    = null;
    private wfwTextEntry  textentry  = null;

    public wfwGai()
    {

        htmlSetup();
        textarea   = new wfwTextArea();
        button     = new wfwButton();
        textentry  = new wfwTextEntry();
        section    = new wfwSection();
    }

    private void htmlSetup()
    {
        final String methodName = "htmlSetup";

        synchronized (wfwGai.class)
        {
            if (gaiAll == null)
            {
                gaiAll = new StringBuffer();
                gaiAll.append
                        (utilProperties.getPropValue
                                (propFileGet(), "gai.all","ERROR:gai.all"));
                
            }

            if (gaiIds == null)
            {
                gaiIds = new StringBuffer();
                gaiIds.append
                        (utilProperties.getPropValue
                                (propFileGet(), "gai.ids","ERROR:gai.ids"));
            }
        }
    }

    /**
     * A titulo2 of "REMOVE" blanks the title cell and hides both the id-list box and the remove
     * button; any other value is shown as the title.
     */
    public String buildGaiSelectedBody (String titulo1, String titulo2, String selectiveSubTree, String idList,  String button1Label)
    {
       	java.lang.Object[] b1 = new java.lang.Object[6];
       	java.lang.StringBuffer o = new java.lang.StringBuffer();


      	b1[0] = titulo1;
	    // id linked to the Remove Selection Button.
	    if (!titulo2.equals("REMOVE"))
                b1[1] = titulo2;
            else
                b1[1] = "&nbsp;";

	    // id linked to the Selective SubTree TextArea box.
	    b1[2] = "<DIV ID=\"ID_SELECTED_GROUPS\"><TEXTAREA NAME=\"Selected Groups\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">Initializing...</TEXTAREA></DIV>";

	    if (!titulo2.equals("REMOVE"))
	            b1[3] = "<DIV ID=\"ID_SELECTED_IDS\"><TEXTAREA NAME=\"Selected Ids\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">Initializing...</TEXTAREA></DIV>";
	    else
	            b1[3] = "<DIV style=\"display:none;\" ID=\"ID_SELECTED_IDS\"><TEXTAREA NAME=\"Selected Ids\" CLASS=\"form1\" ROWS=\"2\" COLS=\"30\">Initializing...</TEXTAREA></DIV>";

	    //Selective Subtree Button.
	    button.set( button1Label, button1Label );
	    // Prefixing "parent." makes the browser resolve the popup script in the parent window
	    // rather than in this frame.
	    button.onclickSet( "parent." + button.onclickPopupGet( ) );
	    b1[4] = button.build( );

	     // Remove Selective  button.
	    if (!titulo2.equals("REMOVE"))
		b1[5] = "";
	    else
		b1[5] = "style=\"display:none;\" ";

	    o.append (utilProperties.format (gaiAll.toString(), b1));

		return o.toString();
		}

    public String buildGaiBody (String pageHeader, String title ,
				  String subTree, 		  	   String idList,
			          String button1Label)
    {
        final String methodName = "buildGaiBody";

        // Slots {0} to {4} are filled here. {5}, the remove-button style in
        // buildGaiSelectedBody, is left blank.
        Object[] b1 = new Object[6];
        b1[5] = "";
        StringBuffer o = new StringBuffer();

        b1[0] = pageHeader;
        b1[1] = title;


        // The one textarea is set and built for the subtree first, then re-set and built again for
        // the id list.
        textarea.set (subTree, "form1", 2,20 );
        textarea.add ("Enterprise");
        b1[2] = textarea.build();

        textarea.set (idList, "form1", 2,20 );
        b1[3] = textarea.build();

        button.set (button1Label, button1Label );
        button.onclickSet (button.onclickPopupGet ());
        b1[4] = button.build();

        o.append (utilProperties.format (gaiAll.toString(), b1));

        return (o.toString());
    }

    public String buildStaticGaiBody (String pageHeader,
                                String title1, String subTree,
                                String idList, String button1Label)
    {

        Object[] b1 = new Object[6];
        StringBuffer o = new StringBuffer();

        b1[0] = pageHeader;
        b1[1] = title1;
        b1[5] = "";
        textarea.set (subTree, "form1", 2,30 );
        textarea.add (TextUtil.getEnterpriseGroupName());

        b1[2] = textarea.build(1);

        textarea.set (idList, "form1", 2,30 );
        b1[3] = textarea.build(1);
	    // Overwriting slot {3} makes the id-list cell render as a blank space whatever the
	    // textarea build produced.
	    b1[3] = "&nbsp;";

        button.set (button1Label, button1Label );
        // Action 2 makes wfwButton.build add the disabled code; no onclick is set here, and set()
        // does not clear it, so the button keeps any onclick an earlier call on this object gave
        // it.
        b1[4] = button.build(2);

        o.append (utilProperties.format (gaiAll.toString(), b1));

        return (o.toString());

    }

    public String buildGaiManage (String section1Title,
                                 String editLabel,String editField,
                                 String buttonLabel, String buttonName,
                                 int disable)
    {
        final String methodName = "buildGaiManage";

        section.set (section1Title);

        // disable is passed to both builds, where for the button 1 means readonly and 2 disabled.
        textentry.set (editLabel, "40", "form1", editField);
        section.add (editLabel, textentry.build(disable));

        button.set (buttonName, buttonName);
        button.onclickSet (button.onclickPopupGet());

        section.add (buttonLabel, button.build(disable));

        return (section.build().toString());
    }
}
