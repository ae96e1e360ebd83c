/*
 * Translates between six report delivery choices, shown to the user as fixed display labels, and
 * integer codes. Lookups and yes/no checks on labels and codes are provided as static methods.
 * codeForLabel and labelForCode reverse each other for all six, so a label turned into a code and
 * back gives the same label. Label checks use equals, so a null label throws a
 * NullPointerException.
 */
package unnamed;

import java.util.Vector;

public class ReportDeliveryOptions {
	private static String logContext = "utilReceiveReports";
	private static String waitForReportLabel = "Wait For Report";
	private static String emailGroupsLabel = "Email Report(s) to Group(s) Recipient(s)";
	private static String emailIndividualLabel = "Email Report(s) to Individual User(s)";
	private static String enterOtherEmailLabel = "Enter Other Email to Receive Report(s)";
	private static String saveGroupsDirLabel = "Save Report(s) to Groups(s) Directory(s)";
	private static String selectOtherDirLabel = "Select Other Directory to Save Report(s)";

	/**
	 * The codes are distinct values from 1 to 6.
	 */
	public static int NONE_CODE = 1;			
	public static int WAIT_CODE = 2;			
	public static int INDIVIDUAL_EMAIL_CODE = 3;	
	public static int OTHER_EMAIL_CODE = 4;		
	public static int SAVE_DIR_CODE = 5;		
	public static int GROUP_EMAIL_CODE = 6;		
	
	/**
	 * Any text that is not one of the five matched labels, including the wait label, gives
	 * NONE_CODE. For example, "Save Report(s) to Groups(s) Directory(s)" gives OTHER_EMAIL_CODE,
	 * which is 4.
	 */
	public static int codeForLabel(String inLabel){
		int code = NONE_CODE;
		if (inLabel.equals(emailGroupsLabel())){
			code = WAIT_CODE;
		} else if (inLabel.equals(emailIndividualLabel())){
			code = GROUP_EMAIL_CODE;
		} else if (inLabel.equals(enterOtherEmailLabel())){
			code = INDIVIDUAL_EMAIL_CODE;
		} else if (inLabel.equals(saveGroupsDirLabel())){
			code = OTHER_EMAIL_CODE;
		} else if (inLabel.equals(selectOtherDirLabel())){
			code = SAVE_DIR_CODE;
		}
		return code;
	}

	/**
	 * Codes outside 2 to 6, such as 1 or 99, give the wait label, and codeForLabel maps that label
	 * back to NONE_CODE.
	 */
	public static String labelForCode(int inCode){
		String label = waitForReportLabel();
		if (inCode == WAIT_CODE){
			label = emailGroupsLabel();
		} else if (inCode == GROUP_EMAIL_CODE){
			label = emailIndividualLabel();
		} else if (inCode == INDIVIDUAL_EMAIL_CODE){
			label = enterOtherEmailLabel();
		} else if (inCode == OTHER_EMAIL_CODE){
			label = saveGroupsDirLabel();
		} else if (inCode == SAVE_DIR_CODE){
			label = selectOtherDirLabel();
		}
		return label;
	}

	public static String waitForReportLabel(){
		return waitForReportLabel;
	}

	public static String emailGroupsLabel(){
		return emailGroupsLabel;
	}

	public static String emailIndividualLabel(){
		return emailIndividualLabel;
	}
	
	public static String enterOtherEmailLabel(){
		return enterOtherEmailLabel;
	}
	
	public static String saveGroupsDirLabel(){
		return saveGroupsDirLabel;
	}

	public static String selectOtherDirLabel(){
		return selectOtherDirLabel;
	}
	
	/**
	 * Returns a new Vector of five labels in display order, starting with the wait label.
	 */
	public static Vector listAllLabels(){
		Vector v = new Vector();
		v.addElement(ReportDeliveryOptions.waitForReportLabel());		
		v.addElement(ReportDeliveryOptions.emailGroupsLabel());		
		v.addElement(ReportDeliveryOptions.enterOtherEmailLabel());		
		v.addElement(ReportDeliveryOptions.saveGroupsDirLabel());		
		v.addElement(ReportDeliveryOptions.selectOtherDirLabel());		
		return v;
	}


	public static boolean isEmailGroupsLabel(String inLabel){
		boolean isIt = false;
		if (inLabel.equals(emailGroupsLabel())
		)
			isIt = true;
		return isIt;
	}

	public static boolean isEmailIndividualLabel(String inLabel){
		boolean isIt = false;
		// The match here is against the label that codeForLabel maps to INDIVIDUAL_EMAIL_CODE.
		if (inLabel.equals(enterOtherEmailLabel())
		)
			isIt = true;
		return isIt;
	}

	/**
	 * True for the email-groups label or the enter-other-email label.
	 */
	public static boolean isEmailLabel(String inLabel){
		boolean isIt = false;
		if (isEmailGroupsLabel(inLabel))
			isIt = true;
		else if (isEmailIndividualLabel(inLabel))
			isIt = true;
		return isIt;
	}

	public static boolean isWaitForReportLabel(String inLabel){
		boolean isIt = false;
		if (inLabel.equals(waitForReportLabel())
		)
			isIt = true;
		return isIt;
	}

	public static boolean isOtherEmailLabel(String inLabel){
		boolean isIt = false;
		// The match here is against the label that codeForLabel maps to OTHER_EMAIL_CODE.
		if (inLabel.equals(saveGroupsDirLabel())
		)
			isIt = true;
		return isIt;
	}

	public static boolean isSelectDirLabel(String inLabel){
		boolean isIt = false;
		if (inLabel.equals(selectOtherDirLabel())
		)
			isIt = true;
		return isIt;
	}
	
	/**
	 * True for the save-to-groups-directory label or the select-other-directory label.
	 */
	public static boolean isOtherLabel(String inLabel){
		boolean isIt = false;
		if (isOtherEmailLabel(inLabel))
			isIt = true;
		else if (isSelectDirLabel(inLabel))
			isIt = true;
		return isIt;
	}


	public static boolean isWaitCode(int inCode){
		boolean isIt = false;
		if (inCode == WAIT_CODE)
			isIt = true;
		return isIt;
	}

	public static boolean isIndividualEmailCode(int inCode){
		boolean isIt = false;
		if (inCode == INDIVIDUAL_EMAIL_CODE)
			isIt = true;
		return isIt;
	}
	
	/**
	 * True for code 2 or 3.
	 */
	public static boolean isWaitOrIndividualCode(int inCode){
		boolean isIt = false;
		if (isWaitCode(inCode))
			isIt = true;
		else if (isIndividualEmailCode(inCode))
			isIt = true;
		return isIt;
	}

	public static boolean isNoneCode(int inCode){
		boolean isIt = false;
		if (inCode == NONE_CODE)
			isIt = true;
		return isIt;
	}

	public static boolean isOtherEmailCode(int inCode){
		boolean isIt = false;
		if (inCode == OTHER_EMAIL_CODE)
			isIt = true;
		return isIt;
	}

	public static boolean isSaveDirCode(int inCode){
		boolean isIt = false;
		if (inCode == SAVE_DIR_CODE)
			isIt = true;
		return isIt;
	}

	/**
	 * True for code 4 or 5.
	 */
	public static boolean isOtherCode(int inCode){
		boolean isIt = false;
		if (isOtherEmailCode(inCode))
			isIt = true;
		else if (isSaveDirCode(inCode))
			isIt = true;
		return isIt;
	}


}
