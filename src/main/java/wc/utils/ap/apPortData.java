/*
 * Holds one port number with TCP and UDP flags. It is read from a one-letter code plus number or
 * from CRLF-separated lists, and written back as text, a GUI code, XML set elements or three
 * bytes.
 */
package wc.utils.ap;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtil;
import unnamed.NumberUtil;
import unnamed.JsonEscaper;

public final class apPortData
{
	private static final String CURRENT_CLASS_NAME = "apPortData";
	
	private int port;
	private boolean tcp;
	private boolean udp;
	
	/**
	 * The first character, in any case, picks the protocols: 'b' sets both, 't' TCP, 'u' UDP. The
	 * rest is the port, so "T80" gives port 80 TCP only and "b53" gives 53 with both. An empty
	 * string throws.
	 */
	public static apPortData parsePortData(String data)
	{
		apPortData obj = null;
		
		obj = new apPortData(NumberUtil.toInt(-1, data.substring(1)),
			(data.toLowerCase().charAt(0) == 'b') ||
			(data.toLowerCase().charAt(0) == 't'),
			(data.toLowerCase().charAt(0) == 'b') ||
			(data.toLowerCase().charAt(0) == 'u'));
			
		return(obj);
	}
	
	/**
	 * Every CRLF-separated record is unescaped and read as a bare port; the whole list gets TCP or
	 * UDP from isTcpRecord, never both.
	 */
	public static List<apPortData> parse(
		boolean isTcpRecord,
		String inputData)
	{
		List<apPortData> temp = new ArrayList();
		
		String [] records = inputData.split("\r\n");
		
		for (String record : records)
		{
			apPortData t = new apPortData();

			t.portSet(JsonEscaper.unescape(record));
			
			if (isTcpRecord)
			{
				t.tcpSet(true);
			}
			else
			{
				t.udpSet(true);
			}
			
			temp.add(t);
		}
		
		return(temp);
	}
	
	public apPortData()
	{
		this(-1, false, false);
	}
	
	public apPortData(int port, boolean tcp, boolean udp)
	{
		this.port = port;
		this.tcp = tcp;
		this.udp = udp;
	}
	
	public String toString()
	{
		StringBuffer data = new StringBuffer();
		
		data.append(port);
		
		if (tcp)
		{
			data.append("(TCP)");
		}
		
		if (udp)
		{
			data.append("(UDP)");
		}
		
		data.append("\n");
		
		return(data.toString());
	}
	
	/**
	 * Produces the same letter-plus-number code that parsePortData reads; with neither flag set,
	 * only the number is written.
	 */
	public String toGuiString()
	{
		StringBuffer data = new StringBuffer();
		
		if (tcp &&
			udp)
		{
			data.append("B");
		}
		else if (tcp)
		{
			data.append("T");
		}
		else if (udp)
		{
			data.append("U");
		}
		
		data.append(port);
		
		return(data.toString());
	}
	
	public String toXml()
	{
		StringBuffer xml = new StringBuffer();
		
		xml.append("\t\t").append("<set port=\"")
			.append(port)
			.append("\"/>\n");
		
		xml.append("\t\t").append("<set tcp=\"")
			.append(tcp)
			.append("\"/>\n");
			
		xml.append("\t\t").append("<set udp=\"")
			.append(udp)
			.append("\"/>\n");
		
		return(xml.toString());
	}
	
	/**
	 * Layout is the low 16 bits of the port, high byte first, then a flag byte with bit 0 for TCP
	 * and bit 1 for UDP; port 443 with both flags gives 0x01, 0xBB, 0x03.
	 */
	public byte [] getBytes()
	{
		byte returnValue [] = new byte[3];
		
		returnValue[0] = (byte)((port >> 8) & 0xFF);
		returnValue[1] = (byte)((port) & 0xFF);
		
		returnValue[2] = (byte)0;
		
		returnValue[2] |= tcp ? 1 : 0;
		returnValue[2] |= udp ? 2 : 0;
		
		return(returnValue);
	}
	
	public int portGet()
	{
		return(port);
	}
	
	public boolean tcpGet()
	{
		return(tcp);
	}
	
	public boolean udpGet()
	{
		return(udp);
	}
	
	public void portSet(int port)
	{
		this.port = port;
	}
	
	public void tcpSet(boolean tcp)
	{
		this.tcp = tcp;
	}
	
	public void udpSet(boolean udp)
	{
		this.udp = udp;
	}
	
	public void portSet(String port)
	{
		this.port = NumberUtil.toInt(-1, port);
	}
	
	public void tcpSet(String tcp)
	{
		this.tcp = tcp.equalsIgnoreCase("true");
	}
	
	public void udpSet(String udp)
	{
		this.udp = udp.equalsIgnoreCase("true");
	}
}
