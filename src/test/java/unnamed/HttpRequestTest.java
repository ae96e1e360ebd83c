package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HttpRequestTest {

	private static HttpRequest read(String head) {
		HttpRequest request = new HttpRequest();
		for (String line : head.split("\r\n")) {
			request.addHeaderLine(line);
		}
		return request;
	}

	@Test
	public void sitesGetThePathAndProxiesTheFullUrl() {
		HttpRequest request = read("GET http://www.example.com:8080/a/b.exe?q=1 HTTP/1.0\r\nProxy-Connection: keep-alive\r\n"
				+ "Proxy-Authorization: Basic eDp5\r\n");
		assertEquals("www.example.com", request.getTargetHost());
		assertEquals(8080, request.getTargetPort());
		assertEquals("/a/b.exe", request.getExtension());
		assertTrue(request.isKeepAlive());
		request.prepare();
		request.prepareForSite();
		// a rewrite of the request line (safe search) after the preparation
		request.setFirstLine(request.getMethod() + " " + request.getUrl() + "&safe=strict " + request.getVersion());
		request.rebuildHeader();
		assertEquals("GET /a/b.exe?q=1&safe=strict HTTP/1.0\r\nHost: www.example.com:8080\r\n\r\n", request.getHeaderText());
		assertEquals("GET http://www.example.com:8080/a/b.exe?q=1&safe=strict HTTP/1.0\r\nHost: www.example.com:8080\r\n\r\n",
				request.toProxyString());
	}

	@Test
	public void aRequestNamingOnlyThePathTakesItsHostLater() {
		HttpRequest request = read("GET /x HTTP/1.1\r\nHost: site:81\r\n");
		assertTrue(request.isPassthrough());
		request.setHost(request.getHeader("Host"));
		request.refreshUrl();
		assertEquals("http://site:81/x", request.getUrl());
		HttpRequest connect = read("CONNECT secure.example.com HTTP/1.1\r\n");
		assertFalse(connect.isPassthrough());
		assertEquals(443, connect.getTargetPort());
		assertEquals("https://secure.example.com/", connect.buildUrl("secure.example.com"));
	}
}
