/*
 * Builds a panel that loads a second fingerprint from a file, matches it against the given one and
 * draws the contour histograms of both, one above the other, on a shared vertical scale. The
 * constructor runs the match, then passes each histogram to determineScale, which widens the
 * shared max and min fields; paintComponent then draws with that scale, adding the second contour
 * to the right only for database type 2.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class Histograms extends JPanel {

  private int dbType; /* type of the database */
  private double max = 0, min = 0;
  private FingerPrint orig = null;
  private FingerPrint found = null;
  private boolean mirror = false;

  public Histograms(FingerPrint fpOrig, String filePath, int level) {

    orig = fpOrig;
    found = new FingerPrint(-1, null);
    StringBuffer sb = new StringBuffer();
    found.read(filePath, sb);

    dbType = orig.getDbType();

    // Mirroring is used only for database type 1, and only when the two fingerprints show
    // different views.
    mirror = dbType == 1 && found.differentViews(orig);
    found.match(orig, level, true, mirror);

    // The given fingerprint contributes its plain histograms, and the loaded one its best
    // histograms, taken after match has run.
    determineScale(orig.getContourHistogram(0), false);
    determineScale(orig.getContourHistogram(1), false);
    determineScale(found.getContourHistogram(0), true);
    determineScale(found.getContourHistogram(1), true);
  }

  /*
     * Aim: find the max/min values in both single length histograms
     */
  void determineScale(ContourHistogram current, boolean contextHistogram) {

    if (current == null) {
      return;
    }
    double[] cHist = null;

    if (contextHistogram) {
      cHist = current.getBestHistogram();
    } else {
      cHist = current.getHistogram();
    }

    for (int i = 0; i < ContourHistogram.SIZE; ++i) {

      if (max < cHist[i]) {
        max = cHist[i];
      }
      if (min > cHist[i]) {
        min = cHist[i];
      }
    }

    // max and min accumulate over all calls, then are rounded outward to multiples of 50 and made
    // symmetric. Example: max 73.2 and min -12 give 100 and -50, then min becomes -100; the
    // 0.00001 offset keeps an existing multiple such as 100 from growing on later calls.
    max = ((int) (max - 0.00001) / 50 + 1) * 50;
    min = ((int) (min + 0.00001) / 50 - 1) * 50;

    if (max < Math.abs(min)) {
      max = Math.abs(min);
    } else {
      min = -max;
    }
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2D = (Graphics2D) g;

    orig.getContourHistogram(0).drawHistogram(g2D, max, 0, 0, false, false);
    orig.getContourHistogram(0).drawContext(g2D, ImageFilePair.getImageFilePath(orig.getFileName()), min, max, 0, 0);
    found.getContourHistogram(0).drawHistogram(g2D, max, 0, 250, true, mirror);
    found.getContourHistogram(0).drawContext(g2D, ImageFilePair.getImageFilePath(found.getFileName()), min, max, 0, 250);

    // The second contour is drawn only for database type 2, 400 pixels to the right, without an
    // image.
    if (dbType != 2) {
      return;
    }
    // Now the histograms of the other contour
    orig.getContourHistogram(1).drawHistogram(g2D, max, 400, 0, false, false);
    orig.getContourHistogram(1).drawContext(g2D, null, min, max, 400, 0);
    found.getContourHistogram(1).drawHistogram(g2D, max, 400, 250, true, mirror);
    found.getContourHistogram(1).drawContext(g2D, null, min, max, 400, 250);
  }
}
