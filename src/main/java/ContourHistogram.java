import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import com.google.common.util.concurrent.AtomicDouble;

/**
 * The normalised form of one contour and its histogram, used to compare two contours.

 The final contour is the traced contour moved so that it starts at the origin, turned so that
 it ends on the positive x axis and scaled so that start and end lie LENGTH drawing units apart;
 y is positive above the start-end line (the picture's y runs downwards). The histogram holds
 the final contour's y (its signed offset from the start-end line) at SIZE points spread evenly
 along the contour's arc length.
 */
public class ContourHistogram {
	/** Number of values in a histogram. */
	public final static int SIZE = 500;
	/** Distance between start and end of the final contour, in drawing units. */
	final static double LENGTH = 300.0;
	/** Largest shift (in samples) tried when two histograms are aligned. */
	final static int MAX_SHIFT = 15;
	/** Least distance (drawing units) between the points along which the arc length is measured. */
	final static double STEP = 5.0;

	// drawing cell: 400x250, plot area from MARGIN to MARGIN+LENGTH, centred vertically
	final static int CELL_HEIGHT = 250;
	final static int MARGIN = 50;
	final static int HALF_HEIGHT = 100;

	private ArrayList<Integer> pointsX;             // copy of the traced points
	private ArrayList<Integer> pointsY;
	private ArrayList<Double> finalX = null;
	private ArrayList<Double> finalY = null;
	private double[] histogram = null;
	private double[] bestHistogram = null;

	/** Builds the final contour and the histogram of the points at once (no smoothing). The lists
	  are copied, so later changes to them do not change this object. */
	public ContourHistogram(ArrayList<Integer> x, ArrayList<Integer> y) {
		pointsX = new ArrayList<Integer>(x);
		pointsY = new ArrayList<Integer>(y);
		process(0.0);
	}

	public ArrayList<Double> getFinalContourX() { return finalX; }
	public ArrayList<Double> getFinalContourY() { return finalY; }
	public double[] getHistogram() { return histogram; }

	/** The histogram as aligned (and, when normalised, scaled) by the last compare; the plain
	  histogram before any compare. */
	public double[] getBestHistogram() { return bestHistogram; }

	/** Rebuilds the final contour and the histogram; radius: each histogram value becomes the
	  mean of the values up to radius samples on either side (0 = no smoothing). */
	public void process(double radius) {
		makeFinalContour();
		makeHistogram();
		int r = (int) radius;
		if (r > 0) {
			double[] smooth = new double[SIZE];
			for (int i = 0; i < SIZE; i++) {
				// The window is clipped at the ends: with r = 2, value 0 is the mean of values 0
				// to 2 (three values), not five.
				int from = Math.max(0, i-r), to = Math.min(SIZE-1, i+r);
				double sum = 0;
				for (int j = from; j <= to; j++) { sum += histogram[j]; }
				smooth[i] = sum/(to-from+1);
			}
			histogram = smooth;
		}
		// Resets the best histogram to the new histogram until the next compare.
		bestHistogram = histogram.clone();
	}

	// ***************************************************************
	// translate, rotate and scale the points to the final contour
	// ***************************************************************
	private void makeFinalContour() {
		finalX = new ArrayList<Double>();
		finalY = new ArrayList<Double>();
		int n = pointsX.size();
		// With no points the final contour stays empty and makeHistogram leaves all values 0.
		if (n == 0) { return; }
		double x0 = pointsX.get(0), y0 = pointsY.get(0);
		double dx = pointsX.get(n-1) - x0, dy = pointsY.get(n-1) - y0;
		double chord = Math.sqrt(dx*dx + dy*dy);
		// start and end coincide (one point or a closed contour): no direction to turn to, no scaling
		double ux = 1.0, uy = 0.0, k = 1.0;
		// Example: start (0,0) and end (100,0) give ux = 1, uy = 0 and k = 3; the point (50,-10)
		// becomes (150, 30).
		if (chord > 0) { ux = dx/chord; uy = dy/chord; k = LENGTH/chord; }
		for (int i = 0; i < n; i++) {
			double px = pointsX.get(i) - x0, py = pointsY.get(i) - y0;
			finalX.add((px*ux + py*uy)*k);
			finalY.add((px*uy - py*ux)*k);          // picture y runs downwards: above the line is positive
		}
	}

	// ***************************************************************
	// sample the final contour's y evenly along its arc length
	// ***************************************************************
	private void makeHistogram() {
		histogram = new double[SIZE];
		// the arc length is measured along points at least STEP apart, so that the pixel staircase
		// of the traced contour does not lengthen it
		ArrayList<Double> px = new ArrayList<Double>(), py = new ArrayList<Double>();
		for (int i = 0; i < finalX.size(); i++) {
			boolean last = (i == finalX.size()-1);
			// The first and last points are always kept, so the arc runs from start to end.
			// Single-pixel steps are skipped until STEP units are covered.
			if (px.isEmpty() || last || Math.hypot(finalX.get(i) - px.get(px.size()-1), finalY.get(i) - py.get(py.size()-1)) >= STEP) {
				px.add(finalX.get(i));
				py.add(finalY.get(i));
			}
		}
		int n = px.size();
		// Fewer than two kept points, or a zero arc length, leave the histogram all zeros.
		if (n < 2) { return; }
		double[] arc = new double[n];            // arc length up to each point
		for (int i = 1; i < n; i++) {
			arc[i] = arc[i-1] + Math.hypot(px.get(i) - px.get(i-1), py.get(i) - py.get(i-1));
		}
		if (arc[n-1] == 0) { return; }
		int j = 0;
		for (int i = 0; i < SIZE; i++) {
			// s runs from 0 (i = 0) to the full arc (i = SIZE-1). As s only grows, j only moves
			// forward, and j < n-2 keeps j+1 a valid index.
			double s = arc[n-1]*i/(SIZE-1);
			while (j < n-2 && arc[j+1] < s) { j++; }
			double seg = arc[j+1] - arc[j];
			double f = (seg > 0 ? (s - arc[j])/seg : 0.0);
			// The clamp keeps rounding in s from extrapolating past the segment.
			f = Math.min(1.0, Math.max(0.0, f));
			histogram[i] = py.get(j) + f*(py.get(j+1) - py.get(j));
		}
	}

	/**
	 Returns the mean absolute difference between this histogram and that of <code>other</code>
	 (smaller is better, 0 for the same shape) at the best shift of at most MAX_SHIFT samples,
	 and keeps this histogram so aligned as the best histogram. With <code>normalize</code> a copy
	 of this histogram is first scaled to the mean magnitude of the other one, unless either
	 magnitude is 0 (an empty contour). <code>reliability</code> is set to the ratio of the larger
	 point count to the smaller one.
	 */
	public double compare(ContourHistogram other, AtomicDouble reliability, boolean normalize) {
		// A copy, so normalising does not change this object's own histogram.
		double[] a = histogram.clone();
		double[] b = other.histogram;
		if (normalize) {
			double ma = meanMagnitude(a), mb = meanMagnitude(b);
			if (ma > 0 && mb > 0) {
				// Example: mean magnitudes 10 here and 20 there double every value of the copy.
				for (int i = 0; i < SIZE; i++) { a[i] *= mb/ma; }
			}
		}

		double best = Double.MAX_VALUE;
		int bestShift = 0;
		// 2*MAX_SHIFT+1 = 31 shifts are tried. On a tie the earlier, more negative shift is kept,
		// because the test is strict.
		for (int shift = -MAX_SHIFT; shift <= MAX_SHIFT; shift++) {
			double sum = 0;
			for (int i = 0; i < SIZE; i++) {
				sum += Math.abs(a[shifted(i, shift)] - b[i]);
			}
			if (sum < best) { best = sum; bestShift = shift; }
		}
		bestHistogram = new double[SIZE];
		for (int i = 0; i < SIZE; i++) { bestHistogram[i] = a[shifted(i, bestShift)]; }

		// The floor of 1 avoids division by zero for empty contours. Example: 200 and 100 points
		// give 2.0, whichever order.
		int n1 = Math.max(1, pointsX.size()), n2 = Math.max(1, other.pointsX.size());
		reliability.set((double) Math.max(n1, n2)/Math.min(n1, n2));
		// The mean difference per sample, so the score does not depend on SIZE.
		return best/SIZE;
	}

	/** Index i moved by shift, the end values repeated beyond the ends. */
	private static int shifted(int i, int shift) {
		return Math.min(SIZE-1, Math.max(0, i+shift));
	}

	private static double meanMagnitude(double[] h) {
		double sum = 0;
		for (int i = 0; i < h.length; i++) { sum += Math.abs(h[i]); }
		// h always holds SIZE values here, so the division is never by 0.
		return sum/h.length;
	}

	/** Negates the histograms and the final contour's y (a left view against a right one); a
	  second call restores them. */
	public void mirror() {
		for (int i = 0; i < SIZE; i++) {
			histogram[i] = -histogram[i];
			// The best histogram is negated too, so a later drawing of it matches; the traced
			// points are left as they are.
			bestHistogram[i] = -bestHistogram[i];
		}
		for (int i = 0; i < finalY.size(); i++) {
			finalY.set(i, -finalY.get(i));
		}
	}

	// ***************************************************************
	// drawing in a cell of 400x250 at (x, y); max is the y range drawn
	// ***************************************************************

	/** Screen y of value v in the cell at y. */
	private static double screenY(double v, double max, int y) {
		// With max = 100 the value 100 is drawn 25 below the cell top, 0 at the middle (125) and
		// -100 at 225.
		return y + CELL_HEIGHT/2 - v*HALF_HEIGHT/max;
	}

	public void drawContour(Graphics2D g, double max, int x, int y) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.blue);
		for (int i = 0; i < finalX.size()-1; i++) {
			g.draw(new Line2D.Double(x + MARGIN + finalX.get(i), screenY(finalY.get(i), max, y),
					x + MARGIN + finalX.get(i+1), screenY(finalY.get(i+1), max, y)));
		}
	}

	/** Draws the histogram (or with <code>best</code> the best-aligned one), negated when
	  <code>mirror</code>. */
	public void drawHistogram(Graphics2D g, double max, int x, int y, boolean best, boolean mirror) {
		double[] h = (best ? bestHistogram : histogram);
		double sign = (mirror ? -1.0 : 1.0);
		// 300/499 units per sample, so the 500 values span the same LENGTH as the contour drawing.
		double step = LENGTH/(SIZE-1);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(best ? Color.red : Color.blue);
		for (int i = 0; i < SIZE-1; i++) {
			g.draw(new Line2D.Double(x + MARGIN + i*step, screenY(sign*h[i], max, y),
					x + MARGIN + (i+1)*step, screenY(sign*h[i+1], max, y)));
		}
	}

	/** Draws the axes, the zero line, the min and max labels and the title when not null. */
	public void drawContext(Graphics2D g, String title, double min, double max, int x, int y) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.black);
		g.setFont(new Font("Arial", Font.PLAIN, 12));
		// The labels below are truncated to whole numbers by the int cast.
		int top = (int) screenY(max, max, y), bottom = (int) screenY(-max, max, y), zero = y + CELL_HEIGHT/2;
		g.drawLine(x + MARGIN, top, x + MARGIN, bottom);                        // y axis
		g.drawLine(x + MARGIN, zero, x + MARGIN + (int) LENGTH, zero);          // zero line
		g.drawString(String.valueOf((int) max), x + 5, top + 5);
		g.drawString("0", x + 5, zero + 5);
		g.drawString(String.valueOf((int) min), x + 5, (int) screenY(min, max, y) + 5);
		if (title != null) {
			g.drawString(title, x + MARGIN, y + 15);
		}
	}
}
