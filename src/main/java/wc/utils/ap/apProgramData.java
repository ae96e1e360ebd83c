/*
 * Holds a program name, lowercased on construction, parsed from one raw token or a CRLF-separated
 * list. It is written as text, a GUI string, an escaped XML attribute or a length-prefixed byte
 * record.
 */
package wc.utils.ap;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtil;
import unnamed.JsonEscaper;

public final class apProgramData
{
	private static final String CURRENT_CLASS_NAME = "apProgramData";
	private String name;
	
	public static apProgramData parseProgramData(String data)
	{
		apProgramData obj = null;
		
		obj = new apProgramData(data);
			
		return(obj);
	}
	
	public static List<apProgramData> parse(String inputData)
	{
		List<apProgramData> temp = new ArrayList();
		
		String [] records = inputData.split("\r\n");
		
		for (String record : records)
		{
			temp.add(new apProgramData(JsonEscaper.unescape(record)));
		}
		
		return(temp);
	}

	
	public apProgramData()
	{
		this("");
	}
	
	/**
	 * A null name is stored as "ERROR"; nameSet, unlike this constructor, stores its argument
	 * unchanged.
	 */
	public apProgramData(String name)
	{
		if (name != null)
		{
			this.name = name.toLowerCase();
		}
		else
		{
			this.name = "ERROR";
		}
	}
	
	public String toString()
	{
		StringBuffer data = new StringBuffer();
		
		data.append(name);
		
		data.append("\n");
		
		return(data.toString());
	}
	
	public String toGuiString()
	{
		StringBuffer data = new StringBuffer();
		
		data.append(name);
		
		return(data.toString());
	}
	
	public String toXml()
	{
		StringBuffer xml = new StringBuffer();
		
		xml.append("\t\t").append("<set name=\"")
			.append(JsonEscaper.escape(name))
			.append("\"/>\n");
		
		return(xml.toString());
	}

	/**
	 * Layout is one length byte holding only the low 8 bits, the name in the platform default
	 * charset, then a zero byte; "ssh" gives 3, 's', 's', 'h', 0.
	 */
	public byte [] getBytes()
	{
		byte nameBytes [] = name.getBytes();
		
		byte returnValue [] = new byte[nameBytes.length + 2];
		
		returnValue[0] = (byte)(nameBytes.length & 0xFF);
		
		System.arraycopy(nameBytes,
			0,
			returnValue,
			1,
			nameBytes.length);
		
		returnValue[returnValue.length - 1] = (byte)0;
		
		return(returnValue);
	}
	
	public String nameGet()
	{
		return(name);
	}
	
	public void nameSet(String name)
	{
		this.name = name;
	}
}
