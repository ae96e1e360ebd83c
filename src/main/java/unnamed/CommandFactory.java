package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * The HttpRequests Communications send to an array member: a command script to run there, or the
 * get of a file.
 */
public class CommandFactory
{
	/** Runs the script key (XmlCommandBuilder form, its strings already form-escaped) on the member. */
	public static HttpRequest create(String key)
	{
		return RequestBuilder.parse(("POST " + RequestBuilder.COMMAND_PATH + " HTTP/1.0\r\n"
				+ "Content-Type: application/x-www-form-urlencoded; charset=UTF-8\r\nConnection: close\r\n\r\n"
				+ "command=" + key).getBytes(StandardCharsets.UTF_8), new HttpRequest());
	}

	public static HttpRequest createFileGetRequest(String sourcePath)
	{
		return RequestBuilder.parse(RequestBuilder.fileGet(sourcePath).getBytes2(), new HttpRequest());
	}
}
