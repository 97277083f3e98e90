import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filter that shows folders and the picture types listed in Utils. */
public class ImageFilter extends FileFilter {

	public boolean accept(File f) {
		if (f.isDirectory()) { return true; }
		String ext = Utils.getExtension(f);
		// A file without an extension (ext null) is refused. The list is the same one the pair
		// helpers search.
		for (int i = 0; ext != null && i < ImageFilePair.extensions.length; i++) {
			if (ext.equals(ImageFilePair.extensions[i])) { return true; }
		}
		return false;
	}

	public String getDescription() {
		return "Images (jpg, jpeg, gif, tif, tiff, png)";
	}
}
