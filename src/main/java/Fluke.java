/*
 * Holds one contour traced by mouse clicks as parallel x and y point lists, grouped into segments
 * whose end indices are kept in a separate list, along with the first and most recent click and a
 * state flag. Clicks go through handleClick, which tells the caller whether a click closes the
 * contour, while add appends segments and removeLastPart undoes one segment at a time. The same
 * fields are written and read back in one fixed binary order, exported as plain text, and painted
 * scaled and shifted onto a Graphics2D. The value -1 in the click fields means no click yet.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

class Fluke {
  // states for each fluke   
  final static int FLUKE_NOT_AVAILABLE = 0;
  final static int FLUKE_ACTIVE = 1;
  final static int FLUKE_FINAL = 2;

  // the list with the coordinates of the contour 
  private ArrayList<Integer> pathX = null;
  private ArrayList<Integer> pathY = null;

  //the list of the last coordinates of each clicking session
  private ArrayList<Integer> indexList = null;

  /**
   * These hold -1 until the first click; the code tests lastX == -1 or firstX == -1 to tell
   * whether a click has been made.
   */
  private int lastX = -1;
  private int lastY = -1;
  private int firstX = -1;
  private int firstY = -1;

  private int state = FLUKE_ACTIVE;

  // *********************************
  // the constructor
  // *********************************
  public Fluke() {
    reset();

  }//_fluke

  // ****************************************************************
  // delete all fluke data
  // ****************************************************************
  public void reset() {
    // The lists are created only on the first call, from the constructor; later calls clear them
    // in place, so lists returned earlier by getPathX and getPathY keep pointing at the live
    // contour.
    if (pathX == null) {
      pathX = new ArrayList<Integer>();
      pathY = new ArrayList<Integer>();
      indexList = new ArrayList<Integer>();
    } else {
      pathX.clear();
      pathY.clear();
      indexList.clear();
    }

    firstX = -1;
    firstY = -1;
    lastX = -1;
    lastY = -1;
    state = FLUKE_ACTIVE;
  }//reset

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }
 
  /**
   * Returns the live list rather than a copy, so a caller's changes alter the contour itself.
   */
  public ArrayList<Integer> getPathX() {
    return pathX;
  }

  public ArrayList<Integer> getPathY() {
    return pathY;
  }



  // **************************************************
  // read a fluke from an open inputstream
  // **************************************************
  public void read(DataInputStream dataInput, StringBuffer sb) throws IOException {
    try {
      pathX.clear();
      pathY.clear();
      indexList.clear();
      int len;
      // Fields are read in exactly the order write emits them: lastX, lastY, firstX, firstY,
      // state, point count, each point as x then y, then the segment count and its end indices.
      lastX = dataInput.readInt();
      lastY = dataInput.readInt();
      firstX = dataInput.readInt();
      firstY = dataInput.readInt();
      state = dataInput.readInt();

      len = dataInput.readInt();
      for (int i = 0; i < len; i++) {
        int x = dataInput.readInt();
        int y = dataInput.readInt();

        pathX.add(x);
        pathY.add(y);
      }//for

      // read indexlist for coordinates 
      len = dataInput.readInt();
      for (int i = 0; i < len; i++) {
        int x = dataInput.readInt();
        indexList.add(x);
      }
    } catch (IOException ex) {

      // A stream that ends midway would leave partly filled lists, so the fluke is reset to an
      // empty active contour before the error is reported and rethrown.
      reset();
      sb.append("Error while reading fluke data");
      throw ex;
    }

  }//read

  // ***************************************************
  // write a fluke to an open outputstream
  // ***************************************************
  public void write(DataOutputStream dataOutput, StringBuffer sb) throws IOException {
    try {
      // This order must match read; changing one side alone breaks loading of saved data.
      dataOutput.writeInt(lastX);
      dataOutput.writeInt(lastY);
      dataOutput.writeInt(firstX);
      dataOutput.writeInt(firstY);
      dataOutput.writeInt(state);
      dataOutput.writeInt(pathX.size());

      for (int i = 0; i < pathX.size(); i++) {
        dataOutput.writeInt(pathX.get(i));
        dataOutput.writeInt(pathY.get(i));
      }// for i

      dataOutput.writeInt(indexList.size());
      for (int i = 0; i < indexList.size(); i++) {
        dataOutput.writeInt(indexList.get(i));
      }
    } catch (IOException ex) {
      sb.append("Error while writing fluke data.");
      throw ex;
    }

  }//write


  public void writePath(String filePath, StringBuffer errorMsg) throws IOException {
    try (FileWriter fw = new FileWriter(filePath)) {
      // Text layout: the point count on the first line, then each point as its x line followed by
      // its y line.
      fw.write(pathX.size() + "\n");
      for (int i = 0; i < pathX.size(); i++) {
        fw.write(pathX.get(i).toString() + "\n");
        fw.write(pathY.get(i).toString() + "\n");
      }
    } catch (IOException ex) {
      errorMsg.append("Error while writing fluke path data.");
      throw ex;
    }

  }//writePath

  public void add(int[] xcoords, int ycoords[], int sz) {

    // add the new contour segment to the pathlists, skipping a first point that repeats the current endpoint
    for (int i = 0; i < sz; i++) {
      // A point is skipped only when it is the first of the new segment and equals the end of a
      // non-empty path, so joined segments do not repeat their shared point. Example: a path
      // ending at (5,5) plus xs {5,8}, ys {5,9} appends only (8,9).
      if (i != 0 || pathX.size() <= 0 || pathX.get(pathX.size() - 1) != xcoords[0] || pathY.get(pathY.size() - 1) != ycoords[0]) {
        pathX.add(xcoords[i]);
        pathY.add(ycoords[i]);
      }

    }

    // save the endpoint of this insert...
    indexList.add(pathX.size() - 1);
  }//add

  public boolean removeLastPart() {

    // With no points, a recorded start click alone is undone and true returned; false means there
    // was nothing to remove.
    if (pathX.size() == 0) {

      // check if we have an un-worked single click
      if (firstX > -1) {

        firstX = -1;
        firstY = -1;
        lastX = -1;
        lastY = -1;
        return true;
      }

      return false;
    }

    if (indexList.size() > 1) {
      // there are multiple segments

      int start = indexList.get(indexList.size() - 1);
      int next = indexList.get(indexList.size() - 2);

      // Removes from the last segment's end index down to just after the previous end, so the
      // joining point stays. Example: indexList [3, 7] removes points 7, 6, 5 and 4, leaving 0 to
      // 3, and point 3 becomes the new last point.
      for (int i = start; i > next; i--) {
        pathX.remove(i);
        pathY.remove(i);
      }

      lastX = pathX.get(pathX.size() - 1);
      lastY = pathY.get(pathY.size() - 1);

      indexList.remove(indexList.size() - 1);
    } else {
      if (indexList.size() <= 1) {
        // remove all
        indexList.clear();
        pathX.clear();
        pathY.clear();
        // With one segment or none left, every point is cleared but the start click survives,
        // since last moves back to first.
        lastX = firstX;
        lastY = firstY;
        return true;
      }

    }
    return true;
  }//removeLastPart

  public int handleClick(int x, int y) {

    // The first click sets both start and last to the click; later, last is taken from the path
    // end when points exist, so it follows the points added through add rather than the raw
    // clicks.
    if (lastX == -1) {
      lastX = x;
      lastY = y;
      firstX = x;
      firstY = y;
    } else {
      if (pathX.size() > 0) {
        lastX = pathX.get(pathX.size() - 1).intValue();
        lastY = pathY.get(pathY.size() - 1).intValue();
      }
    }

    ///  check if the contour is close
    if (lastX == x && lastY == y) {
      // return a 'finish' condition
      return 0;
    }

    // Reached only when the click differs from the last point; an exact hit returned 0 above, and
    // that includes the first click, because last was just set to it.
    return 1;
    

  }//handleClick

  public int getLastX() {
    return lastX;
  }

  public int getLastY() {
    return lastY;
  }

  public int getFirstX() {
    return firstX;
  }

  public int getFirstY() {
    return firstY;
  }


  // *******************************************************
  // paint the fluke on a graphics screen object
  // *******************************************************
  public void paint(Graphics2D g2, double zoomfactor, int xmove, int ymove) {

    int x1, y1;


    // --------------------------------------
    // draw the contour path
    // --------------------------------------

    int red = I3SCPrefs.getContourRed();
    int green = I3SCPrefs.getContourGreen();
    int blue = I3SCPrefs.getContourBlue();

    // Each channel moves halfway towards 255 in integer arithmetic; a red of 100 becomes 100 + 155
    // / 2 = 177.
    if (state == FLUKE_NOT_AVAILABLE) {
      // wash out the color 

      red += (255 - red) / 2;
      green += (255 - green) / 2;
      blue += (255 - blue) / 2;
    }
    g2.setColor(new Color(red, green, blue));

    // Draws a line between each pair of consecutive points, each coordinate scaled by zoomfactor
    // and then shifted; a path of fewer than two points draws nothing.
    for (int i = 0; i < pathX.size() - 1; i++) {
      Line2D l2 = new Line2D.Double(pathX.get(i) * zoomfactor + xmove,
              pathY.get(i) * zoomfactor + ymove,
              pathX.get(i + 1) * zoomfactor + xmove,
              pathY.get(i + 1) * zoomfactor + ymove);
      g2.draw(l2);
    }




    // --------------------------------------
    // draw the start marker and the
    // control points of the drawn path
    // --------------------------------------


    int controlRed = I3SCPrefs.getControlRed();
    int controlGreen = I3SCPrefs.getControlGreen();
    int controlBlue = I3SCPrefs.getControlBlue();

    if (state == FLUKE_NOT_AVAILABLE) {
      // wash out the color 
      controlRed += (255 - controlRed) / 2;
      controlGreen += (255 - controlGreen) / 2;
      controlBlue += (255 - controlBlue) / 2;
    }



    g2.setColor(new Color(controlRed, controlGreen, controlBlue));


    Font f = new Font("Arial", Font.BOLD, 14);

    g2.setFont(f);

    // This hint is set after the path lines, so on a fresh Graphics2D it applies only to the text
    // and markers.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Without a start click no markers are drawn.
    if (firstX == -1) {
      return;

    }

    double delta = -1;
    // delta compares the start x with the x of the path end; with fewer than two points it stays
    // -1.
    if (pathX.size() > 1) {
      delta = firstX - pathX.get(pathX.size() - 1).intValue();
    }

    // When the start lies left of the path end, or the path is too short, the label goes 50 pixels
    // left of the start, otherwise 15 pixels right.
    double xdisplace = delta < 0 ? -50 : 15;

    g2.drawString("start", (int) (firstX * zoomfactor + xdisplace + xmove),
            (int) (firstY * zoomfactor + ymove));
    // Each marker is a circle of radius 10 with a 3 by 3 square at its centre.
    g2.drawOval((int) (firstX * zoomfactor) - 10 + xmove,
            (int) (firstY * zoomfactor) - 10 + ymove, 20, 20);
    g2.fill(new Rectangle2D.Double(firstX * zoomfactor - 1 + xmove,
            firstY * zoomfactor - 1 + ymove, 3, 3));


    // A marker is also drawn at the end point of every added segment, found through indexList.
    for (int i = 0; i < indexList.size(); i++) {

      x1 = pathX.get(indexList.get(i));
      y1 = pathY.get(indexList.get(i));

      g2.drawOval((int) (x1 * zoomfactor) - 10 + xmove,
              (int) (y1 * zoomfactor) - 10 + ymove, 20, 20);
      g2.fill(new Rectangle2D.Double(x1 * zoomfactor - 1 + xmove,
              y1 * zoomfactor - 1 + ymove, 3, 3));
    }



  }//paint

  // printing of a fluke is not supported
  public int print(Graphics2D g2, double zoomfactor, double viewsize, int xmove, int ymove, int curpage) {
    return Printable.NO_SUCH_PAGE;
  }

  public boolean isInitialized() {
    if (pathX == null || pathY == null || indexList == null) {
      return false;
    }
    return true;
  }

  public boolean isOk() {

    if (!isInitialized()) {
      return false;
    }

    // An unavailable fluke counts as valid without clicks; otherwise both a start and a last click
    // must exist.
    if (state == FLUKE_NOT_AVAILABLE) {
      return true;
    }

    if (lastX == -1 || firstX == -1) {
      return false;
    }
    return true;

  }//isOk

}// fluke
