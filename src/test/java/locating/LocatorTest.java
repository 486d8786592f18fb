/*
 * Checks Locator's three-station interpolation against a pressure field that is linear in latitude
 * and longitude, so a plane through any three stations reproduces it exactly. setUp builds a grid
 * of 99 stations from 46 to 54 N and 4 to 14 E, serves one METAR each from a local MetarServer,
 * and points both fetch URLs at it.
 */
package locating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import metar.MetarReport;
import metar.Station;
import metar.StationSource;
import metarserver.MetarServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Stations on a one-degree grid report pressures that are a linear function of position; the
 * METAR stand-in serves them.
 */
public class LocatorTest {

	private MetarServer server;
	private final StationSource grid = new StationSource() {
		@Override
		public List<Station> getStations() {
			return stations;
		}
	};

	static double pressure(double lat, double lon) {
		// At whole-degree grid points this is a whole number, so the Q group carries it without
		// rounding.
		return 900 + 2 * lat + 3 * lon;
	}

	@Before
	public void serveGrid() throws Exception {
		List<String> reports = new ArrayList<>();
		for (int lat = 46; lat <= 54; lat++) {
			for (int lon = 4; lon <= 14; lon++) {
				Station station = new Station();
				// The ids take a letter for the latitude row and one for the longitude column,
				// e.g. 50 N 8 E gives GEEX.
				station.setStationId("G" + (char) ('A' + lat - 46) + (char) ('A' + lon - 4) + "X");
				station.setLatitude(lat);
				station.setLongitude(lon);
				grid.stations.add(station);
				reports.add(station.getStationId() + " 27010KT 9999 05/01 Q" + Math.round(pressure(lat, lon)));
			}
		}
		server = new MetarServer(0, reports);
		// Primary and backup share the same URL, so either one reaches the grid.
		String url = "http://127.0.0.1:" + server.getPort() + "/metars?stationString=";
		System.setProperty("metar.primary.url", url);
		System.setProperty("metar.backup.url", url);
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty("metar.primary.url");
		System.clearProperty("metar.backup.url");
	}

	@Test
	public void interpolatesALinearPressureFieldBetweenThreeEnclosingStations() throws Exception {
		double[][] places = { { 50.3, 8.7 }, { 48.55, 11.2 }, { 52.9, 5.35 }, { 47.1, 13.8 } };
		for (double[] place : places) {
			MetarReport report = new Locator(grid).locate(place[0], place[1], 0.0, null);
			// Places between grid points must come out at the field's value within 0.02 hPa.
			assertEquals(pressure(place[0], place[1]), report.getPressure(), 0.02);
		}
		// North of the grid no three stations enclose the place.
		assertNull(new Locator(grid).locate(60, 9, 0.0, null));
	}
}
