package wc.utils.ap;

/**
 * Which parts of a protocol definition must match: ports, signatures, sequences, programs.
 */
public final class apRuleData
{
	private boolean portRequired;
	private boolean signatureRequired;
	private boolean sequenceRequired;
	private boolean programRequired;

	/**
	 * Reads the form toGuiString writes: one 0/1 flag each for port, signature, sequence and
	 * program, e.g. "1000". Missing flags are 0.
	 */
	public static apRuleData parseRuleData(String data)
	{
		apRuleData obj = new apRuleData();

		obj.portRequired = (data.length() > 0) && (data.charAt(0) == '1');
		obj.signatureRequired = (data.length() > 1) && (data.charAt(1) == '1');
		obj.sequenceRequired = (data.length() > 2) && (data.charAt(2) == '1');
		obj.programRequired = (data.length() > 3) && (data.charAt(3) == '1');

		return(obj);
	}

	public String toString()
	{
		StringBuffer data = new StringBuffer();

		data.append(portRequired ? "(PORT)" : "")
			.append(signatureRequired ? "(SIGNATURE)" : "")
			.append(sequenceRequired ? "(SEQUENCE)" : "")
			.append(programRequired ? "(PROGRAM)" : "")
			.append("\n");

		return(data.toString());
	}

	public String toGuiString()
	{
		return((portRequired ? "1" : "0") + (signatureRequired ? "1" : "0") +
			(sequenceRequired ? "1" : "0") + (programRequired ? "1" : "0"));
	}

	/**
	 * One byte: port is bit 0, signature bit 1, sequence bit 2, program bit 3.
	 */
	public byte [] getBytes()
	{
		byte returnValue [] = new byte[1];

		returnValue[0] |= portRequired ? 1 : 0;
		returnValue[0] |= signatureRequired ? 2 : 0;
		returnValue[0] |= sequenceRequired ? 4 : 0;
		returnValue[0] |= programRequired ? 8 : 0;

		return(returnValue);
	}

	public void portRequiredSet(String portRequired)
	{
		this.portRequired = portRequired.equalsIgnoreCase("true");
	}

	public void signatureRequiredSet(String signatureRequired)
	{
		this.signatureRequired = signatureRequired.equalsIgnoreCase("true");
	}

	public void sequenceRequiredSet(String sequenceRequired)
	{
		this.sequenceRequired = sequenceRequired.equalsIgnoreCase("true");
	}

	public void programRequiredSet(String programRequired)
	{
		this.programRequired = programRequired.equalsIgnoreCase("true");
	}
}
