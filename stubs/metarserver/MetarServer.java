/*
 * Stand-in for the METAR data server that metar.MetarFetcher asks: a small working replacement,
 * not the real service. It answers each request's `stationString=ID,ID,` in the server's CSV
 * shape, from a file of raw reports (a line a station, without the observation time group), as
 * observed at the time of the request. Stations that the file lacks are left out.
 *
 * Start: java stubs/metarserver/MetarServer.java PORT REPORTS_FILE
 */
package metarserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves only on the loopback address and reads nothing from the query but stationString, so
 * parameters such as hoursBeforeNow or mostRecent, which the data server honours, change nothing
 * here. Each station yields at most one row, the last line in the file that starts with its id,
 * and that row is stamped with the time of the request.
 */
public class MetarServer {

	private static final String COLUMNS = "raw_text,station_id,observation_time,latitude,longitude,"
			+ "temp_c,dewpoint_c,wind_dir_degrees,wind_speed_kt,wind_gust_kt,visibility_statute_mi,"
			+ "altim_in_hg,sea_level_pressure_mb";
	private static final Pattern WIND = Pattern.compile("(\\d{3})(\\d{2,3})(?:G(\\d{2,3}))?KT");
	private static final Pattern TEMPERATURES = Pattern.compile("(M?\\d{2})/(M?\\d{2})");
	private static final Pattern QNH = Pattern.compile("Q(\\d{3,4})");
	private static final Pattern ALTIMETER = Pattern.compile("A(\\d{4})");

	private final Map<String, String> reports = new HashMap<>();
	private final HttpServer server;

	public MetarServer(int port, List<String> reportLines) throws IOException {
		for (String line : reportLines) {
			line = line.trim();
			if (!line.isEmpty()) {
				reports.put(line.split(" ")[0], line);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String ids = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String param : query == null ? new String[0] : query.split("&")) {
			if (param.startsWith("stationString=")) {
				ids = URLDecoder.decode(param.substring("stationString=".length()), StandardCharsets.UTF_8);
			}
		}
		Date now = new Date();
		List<String> lines = new ArrayList<>();
		for (String id : ids.split(",")) {
			if (reports.containsKey(id)) {
				lines.add(csvLine(reports.get(id), now));
			}
		}
		// The timing line is always 1 ms, however long the request took.
		StringBuilder csv = new StringBuilder("No errors\nNo warnings\n1 ms\ndata source=metars\n");
		csv.append(lines.size()).append(" results\n").append(COLUMNS).append('\n');
		for (String line : lines) {
			csv.append(line).append('\n');
		}
		byte[] body = csv.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The report's CSV line: the time group goes in after the station id, columns 0 to 12. */
	static String csvLine(String report, Date time) {
		String id = report.split(" ")[0];
		String[] columns = new String[13];
		Arrays.fill(columns, "");
		columns[0] = id + " " + utc("ddHHmm'Z'").format(time) + report.substring(id.length());
		columns[1] = id;
		columns[2] = utc("yyyy-MM-dd'T'HH:mm:ss'Z'").format(time);
		for (String token : report.split(" ")) {
			Matcher m;
			if ((m = WIND.matcher(token)).matches()) {
				columns[7] = m.group(1);
				columns[8] = m.group(2);
				columns[9] = m.group(3) == null ? "" : m.group(3);
			} else if ((m = TEMPERATURES.matcher(token)).matches()) {
				columns[5] = m.group(1).replace('M', '-');
				columns[6] = m.group(2).replace('M', '-');
			} else if ((m = QNH.matcher(token)).matches()) {
				columns[11] = String.format(Locale.ROOT, "%.2f", Integer.parseInt(m.group(1)) / 33.8639);
				columns[12] = m.group(1);
			} else if ((m = ALTIMETER.matcher(token)).matches()) {
				columns[11] = String.format(Locale.ROOT, "%.2f", Integer.parseInt(m.group(1)) / 100.0);
			}
		}
		return String.join(",", columns);
	}

	private static SimpleDateFormat utc(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static void main(String[] args) throws IOException {
		MetarServer server = new MetarServer(Integer.parseInt(args[0]), Files.readAllLines(Paths.get(args[1])));
		System.out.println("METAR stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}
}
