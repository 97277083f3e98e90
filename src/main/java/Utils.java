import java.io.File;

/**
 * Utils is static class with several utility methods.
 */

public class Utils {

	public final static String jpeg = "jpeg";
	public final static String jpg  = "jpg";
	public final static String gif  = "gif";
	public final static String tiff = "tiff";
	public final static String tif  = "tif";
	public final static String png  = "png";

	/*
	 * Get the extension of a file.
	 */

	public static String getExtension(File f) {
		return getExtension(f.getName());
	}
	
	/**
	 * Get the extension of a file.
	 */
	public static String getExtension(String path) {
		String ext = null;

		if (path == null)
			return null;

		int i = path.lastIndexOf('.');

		// A leading dot (".bashrc") or a trailing dot gives null; "a.TIF" gives "tif".
		if (i > 0 && i < path.length() - 1) {
			ext = path.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	public static String getBase(File f) {
		return Utils.getBase(f.getName());
	}

	public static String getBase(String s) {
		String base = null;

		int i = s.lastIndexOf('.');
		// Same dot rule as getExtension: "photo.tar.gz" gives "photo.tar", ".bashrc" gives null.
		if (i > 0 && i < s.length() - 1) {
			base = s.substring(0, i);
		}
		return base;
	}
	
	
}
