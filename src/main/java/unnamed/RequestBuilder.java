package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Requests to another array member's web port, kept as their HTTP text: a file get
 * (FILE_PATH?path=...) and a command script (POST to COMMAND_PATH, form field "command").
 */
public class RequestBuilder
{
	public static final String FILE_PATH = "/array/file";

	public static final String COMMAND_PATH = "/array/command";

	/** The member's proxy authentication manager page (its data as JSON, jalProxy). */
	public static final String AUTH_MANAGER_PATH = "/admin/setup/proxy/authmanager.php";

	/** The get of the member's authentication manager data, the parameters as the query. */
	public static RemoteResponse authManagerQuery(String params)
	{
		return fromBytes(("GET " + AUTH_MANAGER_PATH + "?" + params + " HTTP/1.0\r\nConnection: close\r\n\r\n").getBytes());
	}

	/** The post of changes to the member's authentication manager data, the parameters as the form. */
	public static RemoteResponse authManagerUpdate(String params)
	{
		return fromBytes(("POST " + AUTH_MANAGER_PATH + " HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
				+ params.length() + "\r\nConnection: close\r\n\r\n" + params).getBytes());
	}

	/** The get of a file of the member's product folder, by its path relative to that folder. */
	public static RemoteResponse fileGet(String remotePath)
	{
		try
		{
			return fromBytes(("GET " + FILE_PATH + "?path=" + URLEncoder.encode(remotePath, "UTF-8")
					+ " HTTP/1.0\r\nConnection: close\r\n\r\n").getBytes());
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The request back from its text: the head lines up to the blank line, then the body. */
	public static RemoteResponse fromBytes(byte[] bytes)
	{
		return parse(bytes, new RemoteResponse());
	}

	static <T extends HttpHeader> T parse(byte[] bytes, T into)
	{
		int start = 0;
		while (start < bytes.length)
		{
			int end = start;
			while (end < bytes.length && bytes[end] != '\n')
				end++;
			String line = new String(bytes, start, end - start).replace("\r", "");
			start = end + 1;
			if (line.length() == 0)
				break;
			into.addHeaderLine(line);
		}
		if (start < bytes.length)
		{
			byte[] body = new byte[bytes.length - start];
			System.arraycopy(bytes, start, body, 0, body.length);
			into.setContent(body);
		}
		return into;
	}
}
