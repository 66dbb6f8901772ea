// Stand-in for the ad server that the rewarded ads SDK loads its ads from, which cannot be had here:
// a plain HTTP server on 127.0.0.1, on a free port, with an ad for each zone it is given.
package com.pelmevex.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class AdServer
{
	private final HttpServer server;
	private final Set<String> zones;
	private final List<String> trackedEvents = new ArrayList<String>();
	private final byte[] asset;

	/** Starts serving an ad for each of the zones. */
	public AdServer(String... zones) throws IOException
	{
		this.zones = new HashSet<String>(Arrays.asList(zones));
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 32, 32);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		asset = png.toByteArray();

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ad", this::ad);
		server.createContext("/coin.png", exchange -> respond(exchange, 200, "image/png", asset));
		server.createContext("/track", this::track);
		server.start();
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The event of each tracking request received, in order. */
	public List<String> getTrackedEvents()
	{
		synchronized (trackedEvents) {
			return new ArrayList<String>(trackedEvents);
		}
	}

	public void stop()
	{
		server.stop(0);
	}

	private void ad(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = query(exchange);
		if (!zones.contains(query.get("zone"))) {
			respond(exchange, 404, "text/plain", "no ad for this zone".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String title = query.containsKey("title") ? "<h1>" + query.get("title") + "</h1>" : "";
		String html = "<html><body>" + title
				+ "<img src=\"" + getUrl() + "/coin.png\">"
				+ "<a href=\"pelmevex://reward\">Get reward</a> <a href=\"pelmevex://close\">Close</a>"
				+ "</body></html>";
		respond(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
	}

	private void track(HttpExchange exchange) throws IOException
	{
		synchronized (trackedEvents) {
			trackedEvents.add(query(exchange).get("event"));
		}
		respond(exchange, 200, "text/plain", new byte[0]);
	}

	private static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
