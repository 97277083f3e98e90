/*
 * FileFilter passing regular files whose name ends in .fgp, in any letter case.
 */
import java.io.File;
import java.io.FileFilter;

/** Accepts fingerprint files (*.fgp). */
public class FgpFilter implements FileFilter {

	public boolean accept(File f) {
		return f.isFile() && f.getName().toLowerCase().endsWith(".fgp");
	}
}
