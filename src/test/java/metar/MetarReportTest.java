/*
 * Checks that MetarReport.parse reads the station id and time from a CSV line, and pressure from a
 * Q group ahead of column 12, an A group at 33.86 hPa per inHg, or else column 12.
 */
package metar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.text.ParseException;
import java.time.Instant;

public class MetarReportTest {

	private static final String TIME = "2026-12-16T12:00:00Z";

	/** A CSV line with the raw report, station id, time, empty columns 3 to 11, then the rest. */
	static String line(String raw, String... fromColumn12) {
		return raw + "," + raw.split(" ")[0] + "," + TIME + ",,,,,,,,," + "," + String.join(",", fromColumn12);
	}

	@Test
	public void pressureFromQGroupAGroupOrColumnTwelve() throws ParseException {
		// Column 12 holds 1013.2, but the Q group's 1013 is expected, so the group wins over the
		// column.
		MetarReport q = MetarReport.parse(line("EDDF 161200Z 27010KT 9999 05/01 Q1013", "1013.2"));
		assertEquals("EDDF", q.getStationId());
		assertEquals(Instant.parse(TIME).toEpochMilli(), q.getObservationTime());
		assertEquals(1013, q.getPressure(), 0);
		assertEquals(998, MetarReport.parse(line("EGCC 161200Z 25016KT Q998", "")).getPressure(), 0);
		// A3012 is 30.12 inHg.
		assertEquals(30.12 * 33.86, MetarReport.parse(line("KJFK 161200Z 31012KT A3012", "")).getPressure(), 1e-9);
		assertEquals(1008.5, MetarReport.parse(line("KXYZ 161200Z AUTO", "1008.5")).getPressure(), 0);
		// An empty column 12 followed by a fourteenth column, "METAR", is expected to make parse
		// return null.
		assertNull(MetarReport.parse(line("KXYZ 161200Z AUTO", "", "METAR")));
	}
}
