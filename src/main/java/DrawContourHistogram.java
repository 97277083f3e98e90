/*
 * Draws one or two contour histograms in a panel on a shared vertical scale. The constructor folds
 * both histograms' y values into max and min through determineScale, and paintComponent passes
 * that range to every drawing call so the plots line up. In whale-tail mode, a left column at x 0
 * and a right column at x 400 each show a contour above a histogram. Otherwise only ch1 is drawn,
 * with the contour and histogram side by side.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class DrawContourHistogram extends JPanel {
	private ContourHistogram ch1 = null;
	private ContourHistogram ch2 = null;
	private String name;
	/**
	 * Both start at zero and each determineScale call widens them, so the range always includes 0
	 * and covers both histograms.
	 */
	private double max = 0.0, min = 0.0;
	private boolean whaleTail = false;

	public DrawContourHistogram(ContourHistogram ch1, ContourHistogram ch2, String name, boolean whaleTail) {
		this.ch1 = ch1;
		this.ch2 = ch2;
		this.name = name;
		this.whaleTail = whaleTail;
		determineScale(this.ch1);
		determineScale(this.ch2);
	}

	void determineScale(ContourHistogram ch) {          // determine y range in order to draw axis
		if (ch != null && ch.getFinalContourX() != null && ch.getFinalContourY() != null) {
			for (int i = 0; i < ch.getFinalContourY().size(); i++) {
				if (max < ch.getFinalContourY().get(i)) {
					max = ch.getFinalContourY().get(i);
				}
				if (min > ch.getFinalContourY().get(i)) {
					min = ch.getFinalContourY().get(i);
				}
			}
		}

		// round the range outwards to multiples of 50
		max = (((int) (max-1e-05) / 50) + 1) * 50;
		// The 1e-05 offsets keep exact multiples unchanged. For example, max 120 becomes 150 while
		// max 100 stays 100, and min -70 becomes -100. An empty or missing histogram gives at
		// least ±50, and rounding an already rounded value leaves it unchanged.
		min = (((int) (min+1e-05) / 50) - 1) * 50;

		// Makes the range symmetric about zero using the larger magnitude, so max 150 and min -100
		// become ±150.
		if (max < Math.abs(min)) {
			max = Math.abs(min);
		} else {
			min = -max;
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		if (ch1 != null) {
			ch1.drawContour(g2, max, 0, 0);
			if (whaleTail) {
				ch1.drawHistogram(g2, max, 0, 300, false, false);
				ch1.drawContext(g2, "Left contour", min, max, 0, 0);
				ch1.drawContext(g2, "Left histogram", min, max, 0, 300);
			} else {
				ch1.drawContext(g2, "Contour", min, max, 0, 0);
				ch1.drawContext(g2, "Histogram", min, max, 400, 0);
				ch1.drawHistogram(g2, max, 400, 0, false, false);
			}
		} else {
			if (whaleTail) {
				g.setColor(Color.red);
				g.drawString("Left contour is not available", 50, 30);
				g.drawString("Left histogram is not available", 50, 330);
			}
		}
		if (!whaleTail) {
			return;
		}
		if (ch2 != null) {
			ch2.drawContour(g2, max, 400, 0);
			ch2.drawHistogram(g2, max, 400, 300, false, false);
			ch2.drawContext(g2, "Right contour", min, max, 400, 0);
			ch2.drawContext(g2, "Right histogram", min, max, 400, 300);
		} else {
			g.setColor(Color.red);
			g.drawString("Right contour is not available", 450, 30);
			g.drawString("Right histogram is not available", 450, 330);
		}
	}
}
