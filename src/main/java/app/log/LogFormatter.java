package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {
	
	/**
	 * One formatter instance is shared by every LogFormatter; the static block below sets its
	 * zone. SimpleDateFormat is not thread-safe, so format locks it.
	 */
	private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	static {
		// Timestamps are written in UTC, not in the device or JVM default zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public String format(LogRecord r) {
		String str;
		synchronized(dateFormat) {
			str = dateFormat.format(new Date(r.getMillis()));
		}
		str += " " + r.getSourceClassName() + " "+ r.getSourceMethodName();
		str += "\n" + r.getLevel().getName() + ": " + r.getMessage();
		if(r.getThrown() == null) {
			str += "\n";
		} else {
			Throwable t = r.getThrown();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			// printStackTrace ends with a line separator, so a record with a throwable ends in a
			// blank line.
			str += ": " + sw.toString() + "\n";
		}
		return str;
	}
}
