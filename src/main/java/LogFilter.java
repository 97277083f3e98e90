/*
 * Accepts only regular files whose name ends in .log, in any letter case.
 */
import java.io.File;
import java.io.FileFilter;

/** Accepts log files (*.log). */
public class LogFilter implements FileFilter {

	public boolean accept(File f) {
		return f.isFile() && f.getName().toLowerCase().endsWith(".log");
	}
}
