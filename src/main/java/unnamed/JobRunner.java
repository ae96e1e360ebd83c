package unnamed;

/**
 * The job that runs a groups-and-IDs operation (an import or a policy change) from the job queue
 * or inline, and shows its progress and status.
 */
public class JobRunner extends JobRunData
{
	private final GaiOperation operation;
	private String target = null;

	public JobRunner(GaiOperation operation)
	{
		super("Groups and IDs", 0);
		this.operation = operation;
	}

	/** The array server the operation is meant for (null: this server). */
	public void targetSet(String target)
	{
		this.target = target;
	}

	@Override
	public boolean performJob()
	{
		boolean ok = operation.runOperation();
		setProgress(operation.progress);
		setStatusMessage(operation.statusMessage);
		setSuccessful(ok);
		return ok;
	}
}
