/*
 * Tests MetarFetcher against an HttpServer on the loopback address that records the station list
 * of each request and answers with three header lines plus set CSV rows. They check that requests
 * are split into batches of at most 200 stations, that only stale or missing reports are
 * requested, and that a newer report replaces an older cached one while an older report does not.
 */
package metar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** A server on this machine records the station lists asked for and answers with set lines. */
public class MetarFetcherTest {

	private HttpServer server;
	private final List<String> asked = new ArrayList<>();
	/**
	 * The server's handler thread reads this while the test thread sets it, hence volatile.
	 */
	private volatile String answer = "";

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// Records only the comma-separated ids after stationString=.
			asked.add(query.substring(query.indexOf("stationString=") + "stationString=".length()));
			// Three header lines come before the CSV rows that the fetcher parses.
			byte[] body = ("No errors\n1 results\nraw_text,station_id,observation_time\n" + answer).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("metar.primary.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/csv?stationString=");
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("metar.primary.url");
	}

	static String report(String id, int minutesAgo, int pressure) {
		String time = MetarFetcher.DATE_FORMAT.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		// One row: raw text with a Q pressure group, the id, and the observation time minutes ago
		// in the fetcher's own date format.
		return id + " 161200Z 27010KT Q" + pressure + "," + id + "," + time + "\n";
	}

	@Test
	public void asksAtMostTwoHundredStationsARequest() throws Exception {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 450; i++) {
			ids.add(String.format("S%03d", i));
		}
		new MetarFetcher().fetchAll(ids);
		// 450 ids go out as requests of 200, 200 and 50.
		assertEquals(3, asked.size());
		assertEquals(200, asked.get(0).split(",").length);
		// The second batch starts at S200, and each id is followed by a comma.
		assertEquals(ids.get(200) + ",", asked.get(1).substring(0, 5));
		assertEquals(50, asked.get(2).split(",").length);
	}

	@Test
	public void asksOnlyForStaleOrMissingReportsAndKeepsTheNewest() throws Exception {
		MetarFetcher fetcher = new MetarFetcher();
		// A report with no pressure group and empty trailing columns is skipped, not fatal.
		String noPressure = "ZZZZ 161200Z AUTO,ZZZZ," + MetarFetcher.DATE_FORMAT.format(new Date()) + ",,\n";
		// AAAA is 10 minutes old and kept; BBBB, 120 minutes old, is dropped as stale.
		answer = noPressure + report("AAAA", 10, 1010) + report("BBBB", 120, 1020);
		fetcher.fetchAll(Arrays.asList("AAAA", "BBBB"));
		assertNull(fetcher.getReport("ZZZZ"));
		assertEquals(1010, fetcher.getReport("AAAA").getPressure(), 0);
		assertNull(fetcher.getReport("BBBB"));

		// An answer may carry stations not asked for: a newer AAAA replaces the cached one.
		answer = report("AAAA", 5, 1011) + report("CCCC", 5, 1030);
		fetcher.fetchAll(Arrays.asList("AAAA", "BBBB", "CCCC"));
		// Only BBBB and CCCC are requested, because AAAA's cached report is still recent.
		assertEquals("BBBB,CCCC,", asked.get(1));
		assertEquals(1011, fetcher.getReport("AAAA").getPressure(), 0);

		answer = report("AAAA", 20, 1000);
		fetcher.fetchAll(Arrays.asList("DDDD"));
		// An older AAAA row, 20 minutes old, does not replace the cached 5-minute-old report.
		assertEquals(1011, fetcher.getReport("AAAA").getPressure(), 0);
		fetcher.fetchAll(Arrays.asList("AAAA", "CCCC"));
		// AAAA and CCCC are both cached and recent, so no third request is made and the count
		// stays at 3.
		assertEquals(3, asked.size());
	}
}
