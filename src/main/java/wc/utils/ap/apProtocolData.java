/*
 * Collects one protocol entry: a name, a section, a filterable flag and ordered lists of rules,
 * ports, signatures, sequences and programs. Two factories fill it from strings, where a field
 * equal to delim means an empty list. parseProtocolData reads semicolon-separated GUI codes; parse
 * reads CRLF-separated port, signature and program lists. The lists are rendered as a text dump,
 * semicolon-joined GUI strings, XML script elements and a binary record with a fixed order.
 * Instances compare by name.
 */
package wc.utils.ap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import unnamed.JsonEscaper;

public final class apProtocolData implements Comparable
{
	private static final String CURRENT_CLASS_NAME = "apProtocolData";

	private String name;
	
	private String section;
	
	private boolean filterable;
	
	/**
	 * Filled only by parseProtocolData or ruleSet; feeds toString, rulesGuiString and getBytes but
	 * not toXml.
	 */
	private List<apRuleData> rules;
	
	private List<apPortData> ports;
	private List<apPortData> tcp;
	private List<apPortData> udp;
	
	private List<apSignatureData> signatures;
	
	private List<apSequenceData> sequences;
	
	private List<apProgramData> programs;

	/**
	 * Each non-delim field is split on ';' and every token goes to that element's own parser;
	 * StringTokenizer skips empty tokens, so ports "T80;;U53" yields two ports.
	 */
	public static apProtocolData parseProtocolData(
		String name,
		String section,
		String rules,
		String ports,
		String signatures,
		String sequences,
		String programs,
		String delim)
	{
		apProtocolData obj = new apProtocolData(name);
		
		obj.sectionSet(section);
		
		if (!rules.equals(delim))
		{
			StringTokenizer tok = new StringTokenizer(rules, ";");
		
			while (tok.hasMoreTokens())
			{
				obj.ruleSet(apRuleData.parseRuleData(tok.nextToken()));
			}
		}
				
		if (!ports.equals(delim))
		{
			StringTokenizer tok = new StringTokenizer(ports, ";");
		
			while (tok.hasMoreTokens())
			{
				obj.portSet(apPortData.parsePortData(tok.nextToken()));
			}
		}

		if (!signatures.equals(delim))
		{
			StringTokenizer tok = new StringTokenizer(signatures, ";");
		
			while (tok.hasMoreTokens())
			{
				obj.signatureSet(apSignatureData.parseSignatureData(tok.nextToken()));
			}
		}

		if (!sequences.equals(delim))
		{
			StringTokenizer tok = new StringTokenizer(sequences, ";");
		
			while (tok.hasMoreTokens())
			{
				obj.sequenceSet(apSequenceData.parseSequenceData(tok.nextToken()));
			}
		}

		if (!programs.equals(delim))
		{
			StringTokenizer tok = new StringTokenizer(programs, ";");
		
			while (tok.hasMoreTokens())
			{
				obj.programSet(apProgramData.parseProgramData(tok.nextToken()));
			}
		}

		return(obj);
	}
	
	/**
	 * TCP records are added before UDP records, all into the single ports list; this path produces
	 * no rules or sequences.
	 */
	public static apProtocolData parse(
		String name,
		String section,
		String tcp,
		String udp,
		String signatures,
		String programs,
		String delim)
	{
		apProtocolData obj = new apProtocolData(name);
		
		obj.sectionSet(section);

		if (!tcp.equals(delim))
		{
			for (apPortData t : apPortData.parse(true, tcp))
			{
				obj.portSet(t);
			}
		}
		
		if (!udp.equals(delim))
		{
			for (apPortData t : apPortData.parse(false, udp))
			{
				obj.portSet(t);
			}
		}

		if (!signatures.equals(delim))
		{
			for (apSignatureData t : apSignatureData.parse(signatures))
			{
				obj.signatureSet(t);
			}
		}

		if (!programs.equals(delim))
		{
			for (apProgramData t : apProgramData.parse(programs))
			{
				obj.programSet(t);
			}
		}

		return(obj);
	}

	public apProtocolData()
	{
		this("");
	}
	
	/**
	 * Defaults are section "Miscellaneous", filterable true and empty lists, so every getter and
	 * serializer works before anything is added.
	 */
	public apProtocolData(String name)
	{
		this.name = name;
		
		section = "Miscellaneous";
		
		filterable = true;
		
		rules = new ArrayList();
		
		ports = new ArrayList();
		
		signatures = new ArrayList();
		sequences = new ArrayList();
		programs = new ArrayList();
	}
	
	/**
	 * Each section header carries its list size; entries are indented two spaces except sequences,
	 * which are appended exactly as their own toString returns them.
	 */
	public String toString()
	{
		StringBuffer data = new StringBuffer();
		
		data.append(name)
			.append(":\n");
		
		data.append(" Section(")
			.append(section)
			.append("):\n");

		data.append(" Filterable(")
			.append(filterable)
			.append("):\n");

		
		data.append(" Rules(")
			.append(rules.size())
			.append("):\n");
		
		Iterator s = rules.iterator();
		while (s.hasNext())
		{
			apRuleData rule = (apRuleData)s.next();
			
			data.append("  ")
				.append(rule.toString());
		}
		
		data.append(" Ports(")
			.append(ports.size())
			.append("):\n");
		
		s = ports.iterator();
		while (s.hasNext())
		{
			apPortData port = (apPortData)s.next();
		
			data.append("  ")
				.append(port.toString());
		}
		
		data.append(" Signatures(")
			.append(signatures.size())
			.append("):\n");
		
		s = signatures.iterator();
		while (s.hasNext())
		{
			apSignatureData signature = (apSignatureData)s.next();
			
			data.append("  ")
				.append(signature.toString());
		}
		
		data.append(" Sequences(")
			.append(sequences.size())
			.append("):\n");
		
		s = sequences.iterator();
		while (s.hasNext())
		{
			apSequenceData sequence = (apSequenceData)s.next();
			
			data.append(sequence.toString());
		}
		
		data.append(" Programs(")
			.append(programs.size())
			.append("):\n");
		
		s = programs.iterator();
		while (s.hasNext())
		{
			apProgramData program = (apProgramData)s.next();
			
			data.append("  ")
				.append(program.toString());
		}
		
		return(data.toString());
	}
	
	/**
	 * Entries are joined with ';' and no trailing separator; an empty list gives an empty string.
	 */
	public String rulesGuiString()
	{
		StringBuffer temp = new StringBuffer();
	
		Iterator t = rules.iterator();
		while (t.hasNext())
		{
			apRuleData rule = (apRuleData)t.next();
			temp.append(rule.toGuiString());
			
			if (t.hasNext())
			{
				temp.append(";");
			}
		}

		return(temp.toString());
	}

	/**
	 * Yields the code list that parseProtocolData tokenizes, e.g. a TCP port 80 and a dual port 53
	 * give "T80;B53".
	 */
	public String portsGuiString()
	{
		StringBuffer temp = new StringBuffer();
	
		Iterator t = ports.iterator();
		while (t.hasNext())
		{
			apPortData port = (apPortData)t.next();
			temp.append(port.toGuiString());
			
			if (t.hasNext())
			{
				temp.append(";");
			}
		}

		return(temp.toString());
	}
	
	public String signaturesGuiString()
	{
		StringBuffer temp = new StringBuffer();
	
		Iterator t = signatures.iterator();
		while (t.hasNext())
		{
			apSignatureData signature = (apSignatureData)t.next();
			temp.append(signature.toGuiString());
			
			if (t.hasNext())
			{
				temp.append(";");
			}
		}

		return(temp.toString());
	}

	public String sequencesGuiString()
	{
		StringBuffer temp = new StringBuffer();
	
		Iterator t = sequences.iterator();
		while (t.hasNext())
		{
			apSequenceData sequence = (apSequenceData)t.next();
			temp.append(sequence.toGuiString());
			
			if (t.hasNext())
			{
				temp.append(";");
			}
		}

		return(temp.toString());
	}

	public String programsGuiString()
	{
		StringBuffer temp = new StringBuffer();
	
		Iterator t = programs.iterator();
		while (t.hasNext())
		{
			apProgramData program = (apProgramData)t.next();
			temp.append(program.toGuiString());
			
			if (t.hasNext())
			{
				temp.append(";");
			}
		}

		return(temp.toString());
	}

	/**
	 * The name is escaped with JsonEscaper but the section is written as is. The rules list is not
	 * written; instead one apRuleData block is emitted per non-empty list among ports, signatures,
	 * sequences and programs, with only the matching required flag true.
	 */
	public String toXml()
	{
		StringBuffer xml = new StringBuffer();
		
		xml.append("\t").append("<set name=\"")
			.append(JsonEscaper.escape(name))
			.append("\"/>\n");

		xml.append("\t").append("<set section=\"")
			.append(section)
			.append("\"/>\n");

		xml.append("\t").append("<set filterable=\"")
			.append(filterable)
			.append("\"/>\n");

		if (!ports.isEmpty())
		{
			xml.append("\t").append("<class rule=\"")
				.append("wc.utils.ap.apRuleData")
				.append("\">\n");
			
			xml.append("\t\t").append("<set portRequired=\"")
				.append(true)
				.append("\"/>\n");

			xml.append("\t\t").append("<set signatureRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t\t").append("<set sequenceRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t\t").append("<set programRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t").append("</class>\n");
		}
		
		if (!signatures.isEmpty())
		{
			xml.append("\t").append("<class rule=\"")
				.append("wc.utils.ap.apRuleData")
				.append("\">\n");
			
			xml.append("\t\t").append("<set portRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t\t").append("<set signatureRequired=\"")
				.append(true)
				.append("\"/>\n");

			xml.append("\t\t").append("<set sequenceRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t\t").append("<set programRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t").append("</class>\n");
		}
		
		if (!sequences.isEmpty())
		{
			xml.append("\t").append("<class rule=\"")
				.append("wc.utils.ap.apRuleData")
				.append("\">\n");
			
			xml.append("\t\t").append("<set portRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t\t").append("<set signatureRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t\t").append("<set sequenceRequired=\"")
				.append(true)
				.append("\"/>\n");

			xml.append("\t\t").append("<set programRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t").append("</class>\n");
		}
		
		if (!programs.isEmpty())
		{
			xml.append("\t").append("<class rule=\"")
				.append("wc.utils.ap.apRuleData")
				.append("\">\n");
			
			xml.append("\t\t").append("<set portRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t\t").append("<set signatureRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t\t").append("<set sequenceRequired=\"")
				.append(false)
				.append("\"/>\n");

			xml.append("\t\t").append("<set programRequired=\"")
				.append(true)
				.append("\"/>\n");

			xml.append("\t").append("</class>\n");
		}
		
		// After the rule blocks, each element is wrapped in its own class block: ports first, then
		// signatures, sequences and programs.
		for (apPortData t : ports)
		{
			xml.append("\t").append("<class port=\"")
				.append("wc.utils.ap.apPortData")
				.append("\">\n");
			
			xml.append(t.toXml());
			
			xml.append("\t").append("</class>\n");
		}
		
		for (apSignatureData t : signatures)
		{
			xml.append("\t").append("<class signature=\"")
				.append("wc.utils.ap.apSignatureData")
				.append("\">\n");
			
			xml.append(t.toXml());
			
			xml.append("\t").append("</class>\n");
		}
		
		for (apSequenceData t : (List<apSequenceData>)(List)sequences)
		{
			xml.append("\t").append("<class sequence=\"")
				.append("wc.utils.ap.apSequenceData")
				.append("\">\n");
			
			xml.append(t.toXml());
			
			xml.append("\t").append("</class>\n");
		}
		
		for (apProgramData t : programs)
		{
			xml.append("\t").append("<class program=\"")
				.append("wc.utils.ap.apProgramData")
				.append("\">\n");
			
			xml.append(t.toXml());
			
			xml.append("\t").append("</class>\n");
		}
		
		return(xml.toString());
	}

	/**
	 * Record layout is a name length byte, the name bytes and four zero bytes. Then, for rules,
	 * ports, signatures, sequences and programs in turn, comes a count byte followed by each
	 * element's bytes. With name "dns", one port and nothing else, len is 3+5, plus five count
	 * bytes, plus three port bytes, giving 16.
	 */
	public byte [] getBytes()
	{
		List<byte []> array;
		
		int len;
		
		array = new ArrayList();
		
		// The 5 covers the name's length byte and the four zero bytes; each count byte adds 1
		// below.
		len = name.getBytes().length + 5;

		// Counts keep only the low 8 bits, so a list of 256 entries writes a count of 0 but still
		// copies all 256 records.
		array.add(new byte [] {(byte)(rules.size() & 0xFF)});
		len++;
		
		for (apRuleData t : rules)
		{
			byte [] output = t.getBytes();
			
			len += output.length;
			
			array.add(output);
		}
		
		array.add(new byte [] {(byte)(ports.size() & 0xFF)});
		len++;

		for (apPortData t : ports)
		{
			byte [] output = t.getBytes();
			
			len += output.length;
			
			array.add(output);
		}

		array.add(new byte [] {(byte)(signatures.size() & 0xFF)});
		len++;

		for (apSignatureData t : signatures)
		{
			byte [] output = t.getBytes();
			
			len += output.length;
			
			array.add(output);
		}

		array.add(new byte [] {(byte)(sequences.size() & 0xFF)});
		len++;

		for (apSequenceData t : (List<apSequenceData>)(List)sequences)
		{
			byte [] output = t.getBytes();
			
			len += output.length;
			
			array.add(output);
		}

		array.add(new byte [] {(byte)(programs.size() & 0xFF)});
		len++;

		for (apProgramData t : programs)
		{
			byte [] output = t.getBytes();
			
			len += output.length;
			
			array.add(output);
		}

		// len was summed from the same arrays that are copied below, so the buffer is filled
		// exactly.
		byte returnValue [] = new byte[len];
		
		int currentPos;
		
		currentPos = 0;
		
		byte nameBytes [] = name.getBytes();
		
		returnValue[currentPos++] = (byte)(nameBytes.length & 0xFF);
		
		System.arraycopy(nameBytes,
			0,
			returnValue,
			currentPos,
			nameBytes.length);
		
		currentPos += nameBytes.length;
		
		returnValue[currentPos++] = (byte)0;
		returnValue[currentPos++] = (byte)0;
		returnValue[currentPos++] = (byte)0;
		returnValue[currentPos++] = (byte)0;
		
		// array holds the count bytes and element records in write order, so copying them in
		// sequence reproduces the layout.
		Iterator itr = array.iterator();
		
		while (itr.hasNext())
		{
			byte [] arr;
			
			arr = (byte [])itr.next();
			
			System.arraycopy(arr,
				0,
				returnValue,
				currentPos,
				arr.length);
			
			currentPos += arr.length;
		}		

		return(returnValue);
	}
	
	/**
	 * Orders names by String.compareTo. Any object that is not an apProtocolData compares as -1,
	 * and a null name on either side throws.
	 */
	public int compareTo(Object object)
	{
		int retVal = -1;
		apProtocolData that;
		
		if (object instanceof apProtocolData)
		{
			that = (apProtocolData)object;
			retVal = this.name.compareTo(that.nameGet());
		}
		
		return(retVal);
	}
	
	public String nameGet()
	{
		return(name);
	}
	
	public String sectionGet()
	{
		return(section);
	}
	
	public boolean filterableGet()
	{
		return(filterable);
	}
	
	/**
	 * Getters return unmodifiable views, so callers change the lists only through the add and
	 * clear methods. Those changes also show through views already handed out.
	 */
	public List<apRuleData> rulesGet()
	{
		return(Collections.unmodifiableList(rules));
	}
	
	public List<apPortData> portsGet()
	{
		return(Collections.unmodifiableList(ports));
	}
	
	public List<apSignatureData> signaturesGet()
	{
		return(Collections.unmodifiableList(signatures));
	}
	
	public List<apSequenceData> sequencesGet()
	{
		return(Collections.unmodifiableList((List<apSequenceData>)(List)sequences));
	}
	
	public List<apProgramData> programsGet()
	{
		return(Collections.unmodifiableList(programs));
	}
	
	public void nameSet(String name)
	{
		this.name = name;
	}
	
	public void sectionSet(String section)
	{
		this.section = section;
	}
	
	/**
	 * Uses Boolean.parseBoolean: only "true" in any case gives true; null or anything else gives
	 * false.
	 */
	public void filterableSet(String filterable)
	{
		this.filterable = Boolean.parseBoolean(filterable);
	}
	
	/**
	 * The add methods append without checking for duplicates or null and keep insertion order,
	 * which is the order every serializer uses.
	 */
	public void ruleSet(apRuleData rule)
	{
		rules.add(rule);
	}
	
	public void portSet(apPortData port)
	{
		ports.add(port);
	}
	
	public void signatureSet(apSignatureData signature)
	{
		signatures.add(signature);
	}
	
	public void sequenceSet(apSequenceData sequence)
	{
		((List)sequences).add(sequence);
	}
	
	public void programSet(apProgramData program)
	{
		programs.add(program);
	}
	
	/**
	 * Clearing also empties any view returned earlier by the matching getter.
	 */
	public void rulesClear()
	{
		rules.clear();
	}
	
	public void portsClear()
	{
		ports.clear();
	}
	
	public void signautresClear()
	{
		signatures.clear();
	}
	
	public void sequencesClear()
	{
		sequences.clear();
	}
	
	public void programsClear()
	{
		programs.clear();
	}
}
