package metar;

import lombok.SneakyThrows;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;

public class StationCacheReader extends StationSource {

   private InputStream input;
   
   public StationCacheReader (InputStream input) {
      this.input = input;
   }
   
   /**
    * IOExceptions from the stream are rethrown unchecked.
    */
   @Override
   @SneakyThrows
   public List<Station> getStations() {
      // Returns the already-filled list without reading again. An empty cache is read again on
      // every call.
      if (!stations.isEmpty ())
		   return stations;

      // The layout must be an int count, then per station a UTF ID, a float latitude and a float
      // longitude. A count of zero or less reads nothing.
      ObjectInputStream ois = new ObjectInputStream (input);
      int stationCount = ois.readInt();
      while (stationCount > 0) {
         stationCount--;
         Station station = new Station ();
         station.setStationId (ois.readUTF ());
         station.setLatitude (ois.readFloat ());
         station.setLongitude (ois.readFloat ());
         stations.add (station);
      }
         
      return stations;
   }

}
