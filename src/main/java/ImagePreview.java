/*
 * Listens to a file chooser's selection changes and paints the selected picture, loading and
 * scaling it on the first paint after a change and reusing it until the next change.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/** File chooser accessory that shows a small preview of the selected picture. */
public class ImagePreview extends JComponent implements PropertyChangeListener {
	private ImageIcon thumbnail = null;
	private File file = null;

	public ImagePreview(JFileChooser fc) {
		setPreferredSize(new Dimension(100, 50));
		fc.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
			file = (File) e.getNewValue();
			// Dropping the cached icon makes the next paint load the new file.
			thumbnail = null;
			if (isShowing()) { repaint(); }
		}
	}

	protected void paintComponent(Graphics g) {
		if (thumbnail == null && file != null && new ImageFilter().accept(file) && !file.isDirectory()) {
			ImageIcon icon = new ImageIcon(file.getPath());
			// wider pictures are scaled down to 90 pixels
			if (icon.getIconWidth() > 90) {
				// A height of -1 keeps the aspect ratio, so a 180x120 picture becomes 90x60.
				icon = new ImageIcon(icon.getImage().getScaledInstance(90, -1, Image.SCALE_DEFAULT));
			}
			thumbnail = icon;
		}
		if (thumbnail != null) {
			// Centres the icon, clamped at 0 so an icon larger than the component starts at its
			// top-left corner.
			int x = Math.max(getWidth() / 2 - thumbnail.getIconWidth() / 2, 0);
			int y = Math.max(getHeight() / 2 - thumbnail.getIconHeight() / 2, 0);
			thumbnail.paintIcon(this, g, x, y);
		}
	}
}
