package metar;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class MetarFetcher {

   /**
    * Holds at most one report per station ID, the newest one seen.
    */
   private Map<String,MetarReport> reportsByStation = new HashMap<String,MetarReport>();

   // HTTP client used to fetch the report data
   private OkHttpClient client;

   /** Format of the observation times in the CSV reports, in UTC */
   static SimpleDateFormat DATE_FORMAT ;
   
   static {
      // SimpleDateFormat is not thread-safe. This shared instance is also used by
      // MetarReport.parse and must not be used from several threads at once.
      DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      // The pattern treats Z as literal text, so the zone must be set here for times to be read as
      // UTC.
      DATE_FORMAT.setTimeZone (TimeZone.getTimeZone("UTC"));
   }
   
   /** Regex for the lines being returned with the METAR weather data */
   private static Pattern LINE_PATTERN = Pattern.compile ("[A-Z]{4} [0-9]{6}Z.*");
   
   public MetarFetcher () {
      client = new OkHttpClient ();
   }
   
   /** Requests the CSV reports for all given stations that have no fresh cached report and
    * keeps each newer report in the cache.
    *  
	 * @param url
    * @param stationIds
    * @throws IOException
    * @throws ParseException
    */
   private void requestReports (String url, List<String> stationIds) throws IOException, ParseException {
      // Each ID is appended with a trailing comma, e.g. "ABCD,EFGH,". If every station has a fresh
      // cached report, no request is sent.
      boolean load = false;
      // Append every station without a fresh cached report to the request
		for (String station: stationIds) {
			MetarReport report = reportsByStation.get (station);
			if (report == null || !report.isFresh ())	{
				url += station + ",";
				load = true;
			}
		}	
		
		if (!load) return;

      Request.Builder getRequestBuilder = new Request.Builder();
      getRequestBuilder.url(url);
	   Request request = getRequestBuilder.build();
	   String data = client.newCall(request).execute().body().string();
      
		BufferedReader reader = new BufferedReader(new StringReader(data));

		String line = reader.readLine ();
		while (line != null) {
			// Non-matching lines are skipped. A report for a station that was not requested is
			// still cached.
			if (LINE_PATTERN.matcher (line).matches ()) {
				MetarReport report = MetarReport.parse (line);
				if (report != null) {
					MetarReport oldReport = reportsByStation.get (report.getStationId ());
					// Only a strictly newer observation replaces the cached report, so a repeat
					// with the same time keeps the first one.
					if (oldReport == null ||  oldReport.getObservationTime () < report.getObservationTime ()) {
						reportsByStation.remove (report.getStationId ());
						reportsByStation.put (report.getStationId (), report);	
					}
				}
			}
			line = reader.readLine();
		}
	}
   
   /**
    * Evicts a stale report on lookup. Returns null when the station was never fetched or its
    * report is 90 minutes old or more.
    */
   public MetarReport getReport (String id) {
		// Check for a cached report
		MetarReport report = reportsByStation.get (id);
		if (report != null && !report.isFresh()) {
			reportsByStation.remove (id);
			report = null;
		}
		return report;
	}
   
   public void fetchAll (List<String> stationIds) throws IOException, ParseException {

	   // Sends at most 200 IDs per request; e.g. 450 IDs go out as 200, 200 and 50. An empty list
	   // sends nothing.
	   final int MAX_REQUEST = 200;
		for (int from=0; from< stationIds.size(); from += MAX_REQUEST) {
			List <String> subset = new ArrayList <String> ();

			for (int sid=from; sid<from+MAX_REQUEST && sid<stationIds.size(); sid++)
				subset.add (stationIds.get(sid));

			fetchWithFallback(subset);
		}
	}
   
   /**
    * Stops at the end of the list, so a range running past it fetches fewer stations or none. A
    * negative startIdx makes get throw.
    */
   public void fetchRange (List<Station> stations, int startIdx, int numStations)
         throws IOException, ParseException {

			List <String> stationIds = new ArrayList <String> ();

			for (int idx=startIdx; idx<startIdx+numStations && idx<stations.size(); idx++)
				stationIds.add (stations.get (idx).getStationId());

			fetchAll (stationIds);
   }
   
   private void fetchWithFallback(List<String> stationIds) throws IOException, ParseException {
      // Both URLs ask for the latest report per station from the last 1.5 hours, which matches the
      // 90-minute window of MetarReport.isFresh. The system properties metar.primary.url and
      // metar.backup.url point them elsewhere, such as at a server on this machine.
      String primaryUrl = System.getProperty ("metar.primary.url", "https://www.aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=csv&mostRecentForEachStation=true&hoursBeforeNow=1.5&stationString=");
      String backupUrl = System.getProperty ("metar.backup.url", "https://bcaws.aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=csv&mostRecentForEachStation=true&hoursBeforeNow=1.5&stationString=");
      
      // Only an IOException falls back to the backup host, which gets the whole batch; a
      // ParseException propagates directly. If the backup also fails, its exception is thrown and
      // the primary's is lost.
      try {
         requestReports (primaryUrl, stationIds);
      }
      catch (IOException e1) {
         try {
            requestReports (backupUrl, stationIds);
         }
         catch (IOException  e2) {
               throw e2;
         }
      }
   }
}
