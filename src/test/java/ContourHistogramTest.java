import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.google.common.util.concurrent.AtomicDouble;

/** The contour comparison as FingerPrint finalises, matches and draws it. */
class ContourHistogramTest {

	/** A fin whose peak lies towards the front (t = 0) when front is true, else towards the back. */
	private static double[] fin(double t, boolean front) {
		// w tilts the arch: front runs from 1.3 at t = 0 to 0.3 at t = 1, back the other way
		// round.
		double w = (front ? 1.3 - t : 0.3 + t);
		// The minus sign makes the arch rise upwards in screen coordinates.
		return new double[] { 200*t, -150*Math.sin(Math.PI*t)*w };
	}

	/**
	 * A fingerprint of the given type whose left fluke holds the fin sampled at n points, drawn
	 * at the given scale, turned by angle (radians), moved by (tx, ty) and, when flip, mirrored
	 * left-right in the picture; finalised.
	 */
	private static FingerPrint print(int type, boolean front, int n, double scale, double angle,
			int tx, int ty, boolean flip) {
		FingerPrint fp = new FingerPrint(type, null);
		int[] x = new int[n], y = new int[n];
		for (int i = 0; i < n; i++) {
			// Dividing by n-1 makes t run from 0 to 1 inclusive, so n must be at least 2.
			double[] p = fin((double) i/(n-1), front);
			double px = (flip ? -p[0] : p[0])*scale, py = p[1]*scale;
			// This is a rotation by angle, then a shift by (tx, ty), rounded to whole pixels.
			x[i] = (int) Math.round(tx + px*Math.cos(angle) - py*Math.sin(angle));
			y[i] = (int) Math.round(ty + px*Math.sin(angle) + py*Math.cos(angle));
		}
		fp.add(x, y, n);
		fp.setFinal();
		return fp;
	}

	@Test
	void searchScoresSameShapeFarBelowOtherShape() {
		FingerPrint query = print(0, true, 600, 1.0, 0.0, 100, 400, false);
		// Same shape, but another point count, scale, angle and place.
		FingerPrint same = print(0, true, 900, 1.7, 0.4, 700, 500, false);
		FingerPrint other = print(0, false, 600, 1.0, 0.0, 100, 400, false);

		query.match(query, 0, true, false);
		// A print matched with itself must score exactly 0.
		assertEquals(0.0, query.getLeftScore(), 1e-12);
		assertEquals(0.0, query.getTotalScore(), 1e-12);

		for (boolean normalize : new boolean[] { false, true }) {
			same.match(query, 0, normalize, false);
			other.match(query, 0, normalize, false);
			double sameScore = same.getTotalScore(), otherScore = other.getTotalScore();
			// A margin of 10 shows that scale, rotation and shift do not hide the shape.
			assertTrue(sameScore < otherScore/10, sameScore+" vs "+otherScore);
			assertEquals(FingerPrint.NO_MATCH, same.getRightScore());      // generic: left only
		}
	}

	@Test
	void dorsalFinRightViewMatchesLeftViewOnlyWhenMirrored() {
		FingerPrint left = print(1, true, 600, 1.0, 0.1, 100, 400, false);
		// right view: the picture mirrored, still traced from the front of the fin to its back
		FingerPrint right = print(1, true, 700, 1.2, -0.1, 600, 300, true);
		FingerPrint other = print(1, false, 600, 1.0, 0.1, 100, 400, false);

		// The fourth argument mirrors; without it, the right view must score far worse.
		right.match(left, 1, true, true);
		double mirrored = right.getLeftScore();
		other.match(left, 1, true, true);
		assertTrue(mirrored < other.getLeftScore()/10, mirrored+" vs "+other.getLeftScore());

		right.match(left, 1, true, false);
		assertTrue(mirrored < right.getLeftScore()/10, mirrored+" vs "+right.getLeftScore());

		// match mirrors the other print twice, so its histogram is restored afterwards
		right.match(left, 1, true, true);
		assertEquals(mirrored, right.getLeftScore(), 1e-12);
	}

	@Test
	void unreliablePointCountQuadruplesScore() {
		FingerPrint dense = print(0, true, 800, 1.0, 0.0, 100, 400, false);
		FingerPrint sparse = print(0, true, 100, 1.0, 0.0, 100, 400, false);   // 8 times fewer points
		FingerPrint medium = print(0, true, 300, 1.0, 0.0, 100, 400, false);   // under 3 times fewer

		// The same holder is reused; each compare sets it anew.
		AtomicDouble reliability = new AtomicDouble(1.0);
		double distance = sparse.getContourHistogram(0).compare(dense.getContourHistogram(0), reliability, true);
		// The point count ratio is 800/100 = 8.
		assertEquals(8.0, reliability.get(), 1e-12);
		sparse.match(dense, 0, true, false);
		assertEquals(4*distance, sparse.getLeftScore(), 1e-12);

		distance = medium.getContourHistogram(0).compare(dense.getContourHistogram(0), reliability, true);
		assertTrue(reliability.get() < 3.5);
		medium.match(dense, 0, true, false);
		// At 800/300 ≈ 2.67, under 3.5, the score stays the plain distance.
		assertEquals(distance, medium.getLeftScore(), 1e-12);
	}

	@Test
	void whaleTailWithoutRightFlukeDrawsAndMatchesNoEmptyFluke() {
		FingerPrint tail = print(2, true, 600, 1.0, 0.0, 100, 400, false);
		tail.setSideSelected(1);
		tail.setNotAvailable();
		assertTrue(tail.readyForProcessing(new StringBuffer()));      // builds the empty right histogram

		DrawContourHistogram view = tail.draw(true);
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		view.setSize(800, 600);
		view.paint(g);
		g.dispose();
		// the left contour and the left histogram are drawn in blue in their cells
		assertTrue(countBlue(image, 0, 0) > 100);
		assertTrue(countBlue(image, 0, 300) > 100);

		// searched with both flukes, a stored right fluke is no perfect match for the missing one
		FingerPrint stored = print(2, true, 600, 1.0, 0.0, 100, 400, false);
		stored.setSideSelected(1);
		int[] x = new int[600], y = new int[600];
		for (int i = 0; i < 600; i++) {
			// The stored right fluke is the back-leaning fin, unmoved and unscaled.
			double[] p = fin(i/599.0, false);
			x[i] = 100 + (int) Math.round(p[0]);
			y[i] = 400 + (int) Math.round(p[1]);
		}
		stored.add(x, y, 600);
		stored.setFinal();
		stored.match(tail, 0, true, false);
		// The left flukes are identical, so the left score is 0.
		assertEquals(0.0, stored.getLeftScore(), 1e-12);
		assertTrue(stored.getRightScore() > 10, "right score "+stored.getRightScore());
	}

	private static int countBlue(BufferedImage image, int x0, int y0) {
		int count = 0;
		for (int x = x0; x < x0+400; x++) {
			for (int y = y0; y < y0+250; y++) {
				Color c = new Color(image.getRGB(x, y));
				// A pixel counts as blue when blue is high and red and green are low.
				if (c.getBlue() > 150 && c.getRed() < 100 && c.getGreen() < 100) { count++; }
			}
		}
		return count;
	}
}
