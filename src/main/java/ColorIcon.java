/*
 * A fixed-size Icon that paints a solid rectangle of one colour at whatever position the caller
 * passes.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** An icon of the given size filled with one colour. */
public class ColorIcon implements Icon {
	private int width, height;
	private Color color;

	public ColorIcon(int width, int height, Color color) {
		this.width = width;
		this.height = height;
		this.color = color;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		// The rectangle fills exactly the reported width and height from (x, y), so the icon
		// covers its whole area.
		g.fillRect(x, y, width, height);
	}

	public int getIconWidth() { return width; }

	public int getIconHeight() { return height; }
}
