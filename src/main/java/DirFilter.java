/*
 * FileFilter passing only directories; plain files and missing paths fail.
 */
import java.io.File;
import java.io.FileFilter;

/** Accepts folders. */
public class DirFilter implements FileFilter {

	public boolean accept(File f) {
		return f.isDirectory();
	}
}
