package metar;

import app.log.LogFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * StationSource serves as a superclass for other objects used to create and store a list of Station
 * objects. Subclasses inherit the List <code>stations</code>.
 */

public class StationSource {

   protected static final Logger LOG = Logger.getLogger("metarstationlister");

   static {
      // Logs only through this console handler, with LogFormatter, at every level. Turning off
      // parent handlers stops messages from printing again through the root logger.
      LOG.setUseParentHandlers(false);
	   ConsoleHandler consoleHandler = new ConsoleHandler();
	   consoleHandler.setFormatter (new LogFormatter());
	   consoleHandler.setLevel (Level.ALL);
	   LOG.addHandler (consoleHandler);
	   LOG.setLevel (Level.ALL);
   }

   /**
    * Shared, mutable list that subclasses fill and return.
    */
   public List<Station> stations = new ArrayList<Station>();

   /**
    * Subclasses must override this; the base version always throws.
    */
   public List<Station> getStations() {
      throw new NullPointerException();
   }
}
