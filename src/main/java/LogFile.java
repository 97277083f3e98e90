import java.text.SimpleDateFormat;
import java.util.Date;

/** Names for log files. */
public class LogFile {

	/** A date-time stamp such as "_20261212_141500" to make a log file name unique. */
	public static String extension() {
		// Two calls within the same second give the same stamp.
		return new SimpleDateFormat("_yyyyMMdd_HHmmss").format(new Date());
	}
}
