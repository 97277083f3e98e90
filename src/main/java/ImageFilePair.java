import java.io.File;

/**
 * Static helpers for a picture and the files kept beside it under the same base name: its
 * fingerprint base.fgp and its thumbnail base_thmb.jpg. Each takes the path of either the picture
 * or its fingerprint.
 */
public class ImageFilePair {

	/**
	 * The order is the search order of getImageFilePath: the first extension with an existing file
	 * wins, and lower case is tried before upper case.
	 */
	static final String[] extensions = { Utils.jpg, Utils.jpeg, Utils.gif, Utils.tiff, Utils.tif, Utils.png };

	/** The path without its extension. */
	private static String base(String path) {
		String name = new File(path).getName();
		// Keeps the folder part of path exactly as given, so a relative path gives a relative
		// base.
		return path.substring(0, path.length() - name.length()) + Utils.getBase(name);
	}

	/** The existing picture beside path with the same base name, or null if there is none. */
	public static String getImageFilePath(String path) {
		String base = base(path);
		for (int i = 0; i < extensions.length; i++) {
			File f = new File(base + "." + extensions[i]);
			if (f.exists()) { return f.getPath(); }
			f = new File(base + "." + extensions[i].toUpperCase());
			if (f.exists()) { return f.getPath(); }
		}
		return null;
	}

	/** The name of the picture without its folder. */
	public static String getImageFileName(String path) {
		String image = getImageFilePath(path);
		// When no picture is found, this falls back to the name in path itself, which may be the
		// fingerprint's name.
		return new File(image != null ? image : path).getName();
	}

	/** The extension of the picture with its dot, e.g. ".jpg". */
	public static String getImageFileExtension(String path) {
		String image = getImageFilePath(path);
		String name = new File(image != null ? image : path).getName();
		// A name without a dot makes lastIndexOf return -1, and substring then throws.
		return name.substring(name.lastIndexOf('.'));
	}

	/**
	 * Only the base is used, so a picture path and its fingerprint path give the same thumbnail
	 * path. The file is not checked for existence.
	 */
	public static String getImageFilePathThumb(String path) {
		return base(path) + "_thmb.jpg";
	}

	/**
	 * Renames the picture to newFileName in its own folder, and its fingerprint and thumbnail to the
	 * new base name. Renames nothing and returns false when a picture, fingerprint or thumbnail of the
	 * new name exists already; returns false when one of the existing files could not be renamed.
	 */
	public static boolean renameBoth(String imagePath, String newFileName) {
		String dir = new File(imagePath).getAbsoluteFile().getParent() + File.separator;
		String oldBase = base(imagePath);
		String newBase = dir + Utils.getBase(newFileName);
		// All three targets are checked before anything moves, so a name clash leaves every file
		// as it was.
		if (new File(dir + newFileName).exists() || new File(newBase + ".fgp").exists()
				|| new File(newBase + "_thmb.jpg").exists()) { return false; }
		boolean ok = new File(imagePath).renameTo(new File(dir + newFileName));
		File fgp = new File(oldBase + ".fgp");
		// The rename comes before "&& ok", so it still runs after an earlier failure. One failure
		// makes the result false, but the other files still move.
		if (fgp.exists()) { ok = fgp.renameTo(new File(newBase + ".fgp")) && ok; }
		File thumb = new File(oldBase + "_thmb.jpg");
		if (thumb.exists()) { ok = thumb.renameTo(new File(newBase + "_thmb.jpg")) && ok; }
		return ok;
	}
}
