import java.awt.Color;

import javax.swing.JColorChooser;

/**
 * Modal colour dialog for the options window. The colour chosen replaces the one it was opened
 * with: the contour colour when that was the option window's contour colour, else the control
 * colour. Cancel changes nothing.
 */
public class ColorChooser {

	public ColorChooser(Color color, String title, OptionWindow ow) {
		Color chosen = JColorChooser.showDialog(OptionWindow.dialog, title, color);
		if (chosen == null) { return; }
		// The colours are compared as objects, not by value: an equal colour that is not the
		// contour colour object counts as the control colour.
		if (color == ow.contourColor) {
			ow.setContourColor(chosen);
		} else {
			ow.setControlColor(chosen);
		}
	}
}
