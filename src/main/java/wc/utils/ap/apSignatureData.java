package wc.utils.ap;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonEscaper;
import unnamed.NumberUtil;

/**
 * Payload bytes a packet holds at an offset. The hex flag says the payload was given in hex.
 */
public final class apSignatureData
{
	private int offset;
	private boolean hex;
	private byte [] signature;

	/**
	 * Reads "offset,payload"; a payload starting with "0x" is hex. "4,0x474554" and "4,GET" give
	 * the same bytes at offset 4.
	 */
	public static apSignatureData parseSignatureData(String data)
	{
		apSignatureData obj = new apSignatureData();
		int comma = data.indexOf(',');
		String payload = data.substring(comma + 1);

		obj.offset = NumberUtil.parseInt(0, data.substring(0, Math.max(comma, 0)));
		obj.hex = payload.toLowerCase().startsWith("0x");
		obj.signature = obj.hex ? NumberUtil.toBytes(payload.substring(2)) : payload.getBytes();

		return(obj);
	}

	/**
	 * One signature per CRLF-separated record.
	 */
	public static List<apSignatureData> parse(String inputData)
	{
		List<apSignatureData> temp = new ArrayList<apSignatureData>();

		for (String record : inputData.split("\r\n"))
		{
			temp.add(parseSignatureData(JsonEscaper.unescape(record)));
		}

		return(temp);
	}

	public apSignatureData()
	{
		signature = new byte[0];
	}

	public String toString()
	{
		return(toGuiString() + "\n");
	}

	public String toGuiString()
	{
		return(offset + "," + (hex ? "0x" + NumberUtil.encodeBytes(signature) : new String(signature)));
	}

	public String toXml()
	{
		StringBuffer xml = new StringBuffer();

		xml.append("\t\t").append("<set offset=\"")
			.append(offset)
			.append("\"/>\n");

		xml.append("\t\t").append("<set hex=\"")
			.append(hex)
			.append("\"/>\n");

		xml.append("\t\t").append("<set signatureHex=\"")
			.append(NumberUtil.encodeBytes(signature))
			.append("\"/>\n");

		return(xml.toString());
	}

	/**
	 * The offset's high and low byte, a length byte, then the payload.
	 */
	public byte [] getBytes()
	{
		byte returnValue [] = new byte[signature.length + 3];

		returnValue[0] = (byte)((offset >> 8) & 0xFF);
		returnValue[1] = (byte)((offset) & 0xFF);
		returnValue[2] = (byte)(signature.length & 0xFF);

		System.arraycopy(signature, 0, returnValue, 3, signature.length);

		return(returnValue);
	}

	public int offsetGet()
	{
		return(offset);
	}

	public boolean hexGet()
	{
		return(hex);
	}

	public byte [] signatureGet()
	{
		return(signature);
	}

	public void offsetSet(String offset)
	{
		this.offset = NumberUtil.parseInt(0, offset);
	}

	public void hexSet(String hex)
	{
		this.hex = hex.equalsIgnoreCase("true");
	}

	public void signatureHexSet(String signatureHex)
	{
		this.signature = NumberUtil.toBytes(signatureHex);
	}
}
