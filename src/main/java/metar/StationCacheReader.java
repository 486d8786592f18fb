package metar;

import lombok.SneakyThrows;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;

public class StationCacheReader extends StationSource {

   private InputStream input;
   /** Set once the whole cache has been read, even if it held no station. */
   private boolean read;
   
   public StationCacheReader (InputStream input) {
      this.input = input;
   }
   
   /**
    * IOExceptions from the stream are rethrown unchecked.
    */
   @Override
   @SneakyThrows
   public List<Station> getStations() {
      // Returns the already-filled list without reading again, also when the cache was empty.
      if (read || !stations.isEmpty ())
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
      read = true;
         
      return stations;
   }

}
