package wc.utils.ap;

import java.util.ArrayList;
import java.util.List;

/**
 * Signatures that successive packets of a connection must show, in order.
 */
public final class apSequenceData
{
	private List<apSignatureData> signatures = new ArrayList<apSignatureData>();

	/**
	 * Reads signatures joined by '+', e.g. "0,0x1603+5,0x02".
	 */
	public static apSequenceData parseSequenceData(String data)
	{
		apSequenceData obj = new apSequenceData();

		for (String step : data.split("\\+"))
		{
			obj.signatureSet(apSignatureData.parseSignatureData(step));
		}

		return(obj);
	}

	public String toString()
	{
		return("  " + toGuiString() + "\n");
	}

	public String toGuiString()
	{
		StringBuffer data = new StringBuffer();

		for (apSignatureData t : signatures)
		{
			if (data.length() > 0)
			{
				data.append("+");
			}
			data.append(t.toGuiString());
		}

		return(data.toString());
	}

	public String toXml()
	{
		StringBuffer xml = new StringBuffer();

		for (apSignatureData t : signatures)
		{
			xml.append("\t\t").append("<class signature=\"")
				.append("wc.utils.ap.apSignatureData")
				.append("\">\n");

			xml.append(t.toXml());

			xml.append("\t\t").append("</class>\n");
		}

		return(xml.toString());
	}

	/**
	 * A count byte, then each signature's bytes.
	 */
	public byte [] getBytes()
	{
		List<byte []> parts = new ArrayList<byte []>();
		int len = 1;

		for (apSignatureData t : signatures)
		{
			byte [] output = t.getBytes();
			len += output.length;
			parts.add(output);
		}

		byte returnValue [] = new byte[len];
		returnValue[0] = (byte)(signatures.size() & 0xFF);

		int currentPos = 1;
		for (byte [] arr : parts)
		{
			System.arraycopy(arr, 0, returnValue, currentPos, arr.length);
			currentPos += arr.length;
		}

		return(returnValue);
	}

	public void signatureSet(apSignatureData signature)
	{
		signatures.add(signature);
	}
}
