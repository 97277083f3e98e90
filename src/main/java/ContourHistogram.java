import java.awt.Graphics2D;
import java.util.ArrayList;

import com.google.common.util.concurrent.AtomicDouble;

// SKELETON: signatures only, to be written
public class ContourHistogram {
	public ContourHistogram(ArrayList<Integer> x, ArrayList<Integer> y) {}
	public ArrayList<Double> getFinalContourX() { return null; }
	public ArrayList<Double> getFinalContourY() { return null; }
	public double[] getHistogram() { return new double[500]; }
	public double[] getBestHistogram() { return new double[500]; }
	public void process(double arg) {}
	public double compare(ContourHistogram other, AtomicDouble reliability, boolean normalize) { return 0; }
	public void mirror() {}
	public void drawContour(Graphics2D g, double max, int x, int y) {}
	public void drawHistogram(Graphics2D g, double max, int x, int y, boolean best, boolean mirror) {}
	public void drawContext(Graphics2D g, String title, double min, double max, int x, int y) {}
}
