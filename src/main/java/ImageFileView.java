import java.io.File;

import javax.swing.filechooser.FileView;

/** File chooser view that names the type of a picture file. */
public class ImageFileView extends FileView {

	public String getTypeDescription(File f) {
		String ext = Utils.getExtension(f);
		// Returning null lets the chooser use its own description for files without an extension
		// or of other types.
		if (ext == null) { return null; }
		if (ext.equals(Utils.jpeg) || ext.equals(Utils.jpg)) { return "JPEG Image"; }
		if (ext.equals(Utils.gif)) { return "GIF Image"; }
		if (ext.equals(Utils.tiff) || ext.equals(Utils.tif)) { return "TIFF Image"; }
		if (ext.equals(Utils.png)) { return "PNG Image"; }
		return null;
	}
}
