package unnamed;

public class PolicyValidator {

    //--------------------------------------------------------------------------------
    //  Private Data Members / Constants
    //--------------------------------------------------------------------------------
	/** Logger name.  */
    private static final String loggerName = "policyValidator";

	//--------------------------------------------------------------------------------
    //  Public Report Methods
	//--------------------------------------------------------------------------------
	/**
	 * Is the policy data valid <p>
     * @throws PolicyException always; its code is SUCCESS if the policy data is valid
	 */
	public static void validate(PolicyForm form, String task) throws PolicyException {		
		
		// A "Delete" parameter or a delete request sends the form to the delete checks; everything
		// else is a create or an update.
		if (	(!form.policy.getParameter("Delete").equalsIgnoreCase("delete")) &&	// not a delete, and
				(!form.policy.isDeleteRequested())) {		// no delete request
			// An original name of "Create new policy" marks a new policy.
			if ((form.policy.getOriginalName().equalsIgnoreCase("Create new policy"))) {	// create a new policy
				// don't allow policy names of Default or Create new policy
				if ((form.policy.getNewName().equalsIgnoreCase("Create new policy")) ||
					(form.policy.getNewName().equalsIgnoreCase("Default"))) {
					throw new PolicyException(PolicyException.INVALID_NAME, new Object[] {form.policy.getNewName()});
				}
				// Also rejects the prompt text left in the name field.
				if ((form.policy.getNewName().equalsIgnoreCase("enter new policy name here")) ||
					(form.policy.getNewName().equalsIgnoreCase("Default"))) {
					throw new PolicyException(PolicyException.INVALID_NAME, new Object[] {form.policy.getNewName()});
				}
				// don't allow duplicate policies
				if (PolicyStore.getInstance().findPolicy(form.policy.getNewName(), task) != null) {
					throw new PolicyException(PolicyException.ALREADY_EXISTS, new Object[] {form.policy.getNewName()});
				}
			}					
			else {							// update existing policy
				// Case-sensitive, so a case-only rename such as "sales" to "Sales" still goes
				// through the checks below.
				if ((form.policy.getNewName().equals("EMPTY")) || (form.policy.getNewName().equals(form.policy.getOriginalName()))) {	// policy name did not change
					// no-op
				}
				else {						// test for reasons why the policy name is not allowed
					if (form.policy.getOriginalName().equalsIgnoreCase("Default")) {	// don't allow rename of default
						throw new PolicyException(PolicyException.RENAME_DEFAULT, new Object[] {form.policy.getNewName(), "Default"});
					}
					// don't allow duplicate policies
					if (PolicyStore.getInstance().findPolicy(form.policy.getNewName(), task) != null) {
						throw new PolicyException(PolicyException.ALREADY_EXISTS, new Object[] {form.policy.getNewName()});
					}
				}
			}
		}
		else {							// delete policy
			// Matched case-insensitively here, while the name match below is case-sensitive.
			if (form.policy.getOriginalName().equalsIgnoreCase("default")) {	// don't allow delete of default
				throw new PolicyException(PolicyException.DELETE_DEFAULT, new Object[] {"Default"});
			}
			else if (form.policy.getOriginalName().equalsIgnoreCase("Create new policy")){	// don't allow delete of create a new policy
				throw new PolicyException(PolicyException.DELETE_CREATE_NEW, new Object[] {"Create new policy"});
			}
			else if (!form.policy.getOriginalName().equals(form.policy.getNewName())) {	// don't allow original and new name to be different
				throw new PolicyException(PolicyException.DELETE_NO_MATCH, new Object[] {form.policy.getOriginalName(), form.policy.getNewName()});
			}
		}
			
		// make sure the max retrieved ids is valid
		if (task.equalsIgnoreCase("MAX_IDS")) {
			int max = NumberUtil.parseInt(0, form.policy.getMaxIds());
			if ((max <= 0 ) || (max > PolicyForm.settings.getMaxIdsLimit())) {
				throw new PolicyException(PolicyException.INVALID_MAX_IDS, new Object[] {form.policy.getMaxIds(), ""+PolicyForm.settings.getMaxIdsLimit()});
			}
		}
	
		// success if we get here
		throw new PolicyException(PolicyException.SUCCESS, new Object[0]);
	}
}
