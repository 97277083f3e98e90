import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.google.common.util.concurrent.AtomicDouble;

import javax.swing.JOptionPane;

/** Class that deals with 2 flukes.

 Swapping between the two flukes is allowed.
 Also the fingerprint can be written to a file and a lot of other things.
 */
class FingerPrint implements Comparable<FingerPrint> {
	/**
	 * Scores rank smaller as better, so this value sorts after every real score.
	 */
	public final static double NO_MATCH = 1e9;

	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	/**
	 * Static, so all fingerprints share one database type. -1 means none has been set yet.
	 */
	private static int dbType = -1;

	private I3SC i3s;
	private StringBuffer comment = null;
	private String filename;
	private MetaDataList mdl;
	private int sideSelected = 0;
	private int contourType = -1;
	private double leftScore = -1, rightScore = -1, totalScore = -1;
	private double reliability = -1;
	/**
	 * Indexed by LEFT or RIGHT. Fluke states used here are 0 not available, 1 under definition and
	 * 2 finalized.
	 */
	private Fluke[] fluke = null;               // left and right contour
	private ContourHistogram[] hist = null;     // left and right histogram
	private double scale = 1.0;

	/** type is the type of database that is contained. The following values are possible:<br>
	 * A whale tail: dbType = 2, the left histogram and contour are on the left and the
	 * right histogram and contour are on the right (since whales can independently
	 * move the left and right flukes, the two flukes must be considered separately)<br>
	 * A dorsal fin: dbType = 1, the fluke (left or right depending on the selected view)
	 * and contour are on the left and the other histogram and contour are not used
	 * (since a dorsal fin can be considered as a rigid object the only information that
	 * matters is whether the photo is taken from the left or from the right).
	 * Thus comparing two contours always is done on the left side.<br>
	 * A generic subject where it is not known how it behaves: dbType = 0, the left fluke
	 * and contour are on the left and the right fluke and contour are not used.
	 *
	 * @param dbType If the database type is -1 and a type has been set before, the current type is kept.
	 * Otherwise the database type is set to this value.
	 */
	public FingerPrint(int dbType, I3SC i3s) {
		// A -1 argument keeps the earlier type. Any change also applies to every existing
		// instance.
		if (FingerPrint.dbType == -1 || dbType != -1) {
			FingerPrint.dbType = dbType;
		}
		this.i3s = i3s;
		reset();
	}

	/** Ordering between two FingerPrint objects is defined by the total scores */
	public int compareTo(FingerPrint other) {
		// Ascending by total score, so sorting puts the best (smallest) score first and NO_MATCH
		// last.
		if (this.totalScore < other.totalScore) {
			return -1;
		}
		if (this.totalScore > other.totalScore) {
			return 1;
		}
		return 0;
	}

	/** Get information about the database type <code>dbType</code>. For more
	  information about this please see the constructor.
	  */

	public int getDbType() {
		return dbType;
	}

	/** The complete fingerprint (both contours + metadata + other info) is reset. */

	public void reset() {
		mdl = new MetaDataList();
		comment = new StringBuffer();
		// Flukes are reused across resets. Histograms are dropped and stay null until they are
		// rebuilt from the paths.
		if (fluke == null) {
			fluke = new Fluke[2];
			fluke[LEFT] = new Fluke();
			fluke[RIGHT] = new Fluke();
		} else {
			fluke[LEFT].reset();
			fluke[RIGHT].reset();
		}
		hist = new ContourHistogram[2];
		scale = 1.0;
		sideSelected = LEFT;
		contourType = dbType;
		// Only whale tail uses the right fluke, so for other types it starts as not available.
		if (dbType != 2) {
			fluke[RIGHT].setState(Fluke.FLUKE_NOT_AVAILABLE);       // not available
		}
		filename = null;
	}

	/** Get the state of the currently selected fluke (left or right) */

	public int getState() {
		return fluke[sideSelected].getState();
	}

	/** Get the current side selected (left or right) */

	public int getSideSelected() {
		return sideSelected;
	}

	/** Set the current state of the selected fluke (left or right). */

	public void setState(int state) {
		fluke[sideSelected].setState(state);
	}

	/** Select another fluke to read/write from/to (right/left). */

	public void setSideSelected(int side) {
		// Any value other than LEFT selects RIGHT, so the index stays within the two-element
		// arrays.
		if (side == LEFT) {
			this.sideSelected = side;
		} else {
			this.sideSelected = RIGHT;
		}
	}

	/** Read from the file <code>filename</code>. If after reading the entire fingerprint
	  the file has not been closed because of a warning, read returns <code>true</code>, otherwise <code>false</code>.
	  The error message is filled in the buffer <code>msg</code>.
	  */

	public boolean read(String filename, StringBuffer msg) {
		// Reset first so a new read never mixes in data from an earlier file.
		reset();
		this.filename = filename;
		DataInputStream dataInput = null; 
		boolean ok;
		try {
			dataInput = new DataInputStream(new FileInputStream(this.filename));
			ok = readData(dataInput, msg);
			dataInput.close();
		} catch (FileNotFoundException e) {msg.append("Could not open "+this.filename+" for reading.\n"); return true;
		} catch (IOException e) {msg.append("Error while reading from "+this.filename); return false; }
		if (!ok) { return false; }
		return true;
	}

	/** Read from the stream <code>dataInput</code>. If after reading the entire fingerprint
	  the stream has not been closed because of a warning, readData returns <code>true</code>, otherwise <code>false</code>.
	  The error message is filled in the buffer <code>msg</code>.
	  */

	public boolean readData(DataInputStream dataInput, StringBuffer msg) {
		// Fields are read in exactly the order writeData writes them: header, left fluke, right
		// fluke, side, contour type, comment length and bytes, metadata. Changing one method
		// requires changing the other.
		try {
			byte[] b = new byte[4];
			dataInput.read(b, 0, 4);
			int version = versionOk(b);
			if (version == -1) {
				msg.append("Unknown type of fingerprint file: "+filename); return false;
			}
			// Only version 5, the header that writeData produces, is accepted.
			if (version == 4) {
				msg.append("Fingerprint file "+filename+" is from an old I3S Contour version and cannot be used."); return false;
			}
			if (version != 5) {
				msg.append("Fingerprint file "+filename+" is from another I3S version and cannot be used."); return false;
			}
			fluke[LEFT].read(dataInput, msg);
			fluke[RIGHT].read(dataInput, msg);
			// Histograms are not stored in the file; they are rebuilt from the fluke paths.
			hist[LEFT] = new ContourHistogram(fluke[LEFT].getPathX(), fluke[LEFT].getPathY());
			hist[RIGHT] = new ContourHistogram(fluke[RIGHT].getPathX(), fluke[RIGHT].getPathY());
			sideSelected = dataInput.readInt();
			contourType = dataInput.readInt();
			// A file whose contour type differs from the shared database type is rejected.
			if (dbType == 2 && contourType != 2) {
				msg.append("Fingerprint file "+filename+" does not correspond with the current database type 'whale tail' and is ignored."); return false;
			}
			if (dbType == 1 && contourType != 1) {
				msg.append("Fingerprint file "+filename+" does not correspond with the current database type 'dorsal fin' and is ignored."); return false;
			}
			if (dbType == 0 && contourType != 0) {
				msg.append("Fingerprint file "+filename+" does not correspond with the current database type 'generic' and is ignored."); return false;
			}
			int stringLength = dataInput.readInt();
			byte[] c = readBytes(dataInput, stringLength);
			comment = new StringBuffer(new String(c, StandardCharsets.ISO_8859_1));
			try {
				// A metadata failure adds its own message and is rethrown. The outer handler then
				// appends the general read error and resets the fingerprint.
				if (version >= 3) { mdl.readData(dataInput); }
			} catch (IOException e) { msg.append("Error while reading metadata."); throw e; }
			return true; 
		} catch (IOException e) {
			msg.append("Error while reading from "+filename+"."); reset(); return false;
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, so a large declared length is not
	 * allocated up front. For example, 20000 is read as 8192, 8192 and 3616. A negative length or
	 * an early end of stream throws.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0) { throw new IOException("Invalid string length: " + length); }
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		// A read may return fewer bytes than asked for, so the loop continues until all bytes are
		// in.
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) { throw new EOFException(); }
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/** Writes this fingerprint into the file specified by <code>filename</code>. All errors are reported by
	  the string buffer <code>msg</code>. Before writing the fingerprint it is checked to see
	  whether it is ready for processing, if not writing is aborted and <code>false</code> is returned.
	  If writing went ok <code>true</code> is returned.
	  */

	public boolean write(StringBuffer msg) {
		DataOutputStream dataOutput = null; 
		boolean ok;
		// filename is set only by read, so a fingerprint that was never read cannot be written.
		if (filename == null) { msg.append("Invalid file name.\nNo data has been written."); return false; }
		// This check also rebuilds both histograms from the current paths before anything is
		// written.
		if (!readyForProcessing(msg))       {  return false; }
		try {
			dataOutput = new DataOutputStream(new FileOutputStream(filename));
			ok = writeData(dataOutput, msg);
			dataOutput.close();
			if (!ok) { return false; }
		} catch (FileNotFoundException e) {msg.append("Could not open "+filename+" for writing."); return false;
		} catch (IOException e)           {msg.append("Error while writing to "+filename+"."); return false; }
		return true;
	}

	/** Writes this fingerprint into the stream <code>dataOutput</code>. All errors are reported by
	  the string buffer <code>msg</code>.
	  */

	public boolean writeData(DataOutputStream dataOutput, StringBuffer msg) {
		try {
			byte[] b = new byte[4];
			// This header must map to version 5 in versionOk, or files written here cannot be read
			// back.
			b[0] = 'I'; b[1] = 'F'; b[2] = '2'; b[3] = '2';            // version header
			dataOutput.write(b, 0, 4);
			fluke[LEFT].write(dataOutput, msg);
			fluke[RIGHT].write(dataOutput, msg);
			dataOutput.writeInt(sideSelected);
			dataOutput.writeInt(contourType);
			// ISO-8859-1: one byte a character, so the length counts both
			byte[] c = comment.toString().getBytes(StandardCharsets.ISO_8859_1);
			dataOutput.writeInt(c.length);
			dataOutput.write(c, 0, c.length);
			try {
				mdl.writeData(dataOutput);
			} catch(IOException err) { msg.append("Error while writing metadata."); throw err; }
			return true; 
		} catch (IOException e) {
			msg.append("Error while writing to "+filename+"."); return false; 
		}
	}

	/** Check whether this fingerprint has metadata fields that match the metadata fields
	  in <code>other</code>. If the fingerprint matches, <code>true</code> is
	  returned, else <code>false</code> is returned and the
	  totalScore set to <code>NO_MATCH</code>.
	  */

	public boolean match(MetaDataCompareList other, boolean complete) {
		// A failed metadata match sets the score to NO_MATCH so the fingerprint sorts last.
		boolean ok = other.match(mdl, complete);
		if (!ok) { totalScore = NO_MATCH; }
		return ok;
	}

	/** Returns true iff the view fields of two fingerprints are viewed from different sides.
	  If one of the fingerprints does not have a view field (which should not happen if we restrict
	  to database type dorsal fin) a warning message is shown and false is returned (no match). 
	  */

	public boolean differentViews(FingerPrint p) {
		Number n1 = getMetaDataList().getValue("View", 3);
		Number n2 = p.getMetaDataList().getValue("View", 3);
		if (n1 == null || n2 == null) { JOptionPane.showMessageDialog(I3SC.frame, "Unexpected error in differentViews."); return false; }
		// A sum of 3 is taken as one left and one right view.
		if (n1.intValue() + n2.intValue() == 3) { return true; }     // one left and one right view
		return false;
	}


	/** Parts of the flukes are connected by means of straight lines. Each part
	  is marked with an index. Index 1 corresponds with the part indegated by the
	  first pair of int's in the arrays <code>x_input</code> and <code>y_input</code>.
	  See <code>Fluke.add</code>. */

	public void add(int[] x_input, int[] y_input, int n) {
		fluke[sideSelected].add(x_input, y_input, n);
	}

	/** Removes the coordinates that make up the last part of the currently
	  selected fluke. See <code>Fluke.removeLastPart</code>. */

	public boolean removeLastPart() {
		return fluke[sideSelected].removeLastPart();
	}

	public int handleClick(int x, int y) {
		return fluke[sideSelected].handleClick(x, y);
	}

	public boolean readyForProcessing(StringBuffer msg) {
		// Any fluke still under definition blocks processing, as does having neither fluke
		// available.
		if (fluke[LEFT].getState() == Fluke.FLUKE_ACTIVE) {         // still under definition
			if (dbType != 2) 	{ msg.append("The contour is not finalized. Please do this first."); }
			else 				{ msg.append("The left fluke is not finalized. Please do this first."); }
			return false;
		}
		if (fluke[RIGHT].getState() == Fluke.FLUKE_ACTIVE) {
			msg.append("The right fluke is not finalized. Please do this first."); return false;
		}

		if (fluke[LEFT].getState() == Fluke.FLUKE_NOT_AVAILABLE &&
				fluke[RIGHT].getState() == Fluke.FLUKE_NOT_AVAILABLE) {
			msg.append("Both flukes are not available. There is nothing to write or compare."); return false;
		}

		// Comparison for dorsal fin depends on the view, so that field must be filled in.
		if (dbType == 1) {
			Number n = mdl.getValue("View", 3);
			if (n==null || n.intValue() == -1) {
				msg.append("In a database of type 'dorsal fin' it is required to fill in the metadata field 'view' first. Please press the button marked with 'i' to do this."); return false;
			}
		}

		// Histograms are rebuilt here so they reflect the finalized paths.
		hist[LEFT] = new ContourHistogram(fluke[LEFT].getPathX(), fluke[LEFT].getPathY());
		hist[RIGHT] = new ContourHistogram(fluke[RIGHT].getPathX(), fluke[RIGHT].getPathY());
		return true;
	}


	/**
	  Compare this histogram with the histogram of another FingerPrint object.
	  This results in a measure of correspondence where smaller means better. The
	  left, right and total scores are stored in this object.<br>

	  whatToMatch determines what should be matched: with 1 only the left contours
	  are compared, with 2 only the right ones, with 0 both.<br>

	  First individual scores are calculated; a score is multiplied by 4 if its
	  reliability factor exceeds 3.5. Then a total score is calculated like this:<br>
	  1) If both scores are NO_MATCH, the total score is NO_MATCH;<br>
	  2) Else if one of them is NO_MATCH the other one is used, multiplied by 2.5
	  when whatToMatch is 0;<br>
	  3) Else the unweighted sum of both scores is used.
	  */

	public void match(FingerPrint otherhf, int whatToMatch, boolean normalize, boolean mirrorImages) {
		AtomicDouble leftReliabilityFactor = new AtomicDouble(1.0);
		AtomicDouble rightReliabilityFactor = new AtomicDouble(1.0);

		// Only the other fingerprint's left histogram is mirrored, and mirror is called on it
		// again after both comparisons. Nothing returns in between, so the two calls always run as
		// a pair.
		if (mirrorImages) { otherhf.hist[LEFT].mirror(); }

		// compare left and right histograms individually and get the
		// score of how similar they are

		if (fluke[LEFT].getState() == Fluke.FLUKE_FINAL && whatToMatch != 2) {
			// Only a finalized fluke of this fingerprint is compared, and whatToMatch 2 skips the
			// left side. A reliability factor above 3.5 quadruples the score, so 10 with factor 4
			// becomes 40.
			leftScore = hist[LEFT].compare(otherhf.hist[LEFT], leftReliabilityFactor, normalize);
			if (leftReliabilityFactor.get() > 3.5) {
				leftScore *= 4;
			}
		} else {
			leftScore = NO_MATCH;
		}
		// Same rule for the right side; whatToMatch 1 skips it.
		if (fluke[RIGHT].getState() == Fluke.FLUKE_FINAL && whatToMatch != 1) {
			rightScore = hist[RIGHT].compare(otherhf.hist[RIGHT], rightReliabilityFactor, normalize);
			if (rightReliabilityFactor.get() > 3.5) {
				rightScore *= 4;
			}
		} else {
			rightScore = NO_MATCH;
		}

		if (mirrorImages) { otherhf.hist[LEFT].mirror(); }

		// calculate total score from left and right one

		if (rightScore == NO_MATCH && leftScore == NO_MATCH) {
			totalScore = NO_MATCH;
			return;
		}
		// Example: left 40 with factor 4, right NO_MATCH and whatToMatch 0 give a total of 100 and
		// reliability 0.25. Left 10 (factor 2) and right 20 (factor 1) give a total of 30 and
		// reliability 2/(2*1) = 1.
		double factor = 1;
		if (whatToMatch == 0) { factor = 2.5; }
		if (rightScore == NO_MATCH) {
			totalScore = factor*leftScore;
			reliability = 1/leftReliabilityFactor.get();
		} else if (leftScore == NO_MATCH) {
			totalScore = factor*rightScore;
			reliability = 1/rightReliabilityFactor.get();
		} else {
			totalScore = rightScore+leftScore;
			reliability = 2/(leftReliabilityFactor.get()*rightReliabilityFactor.get());
		}
	}

	/** Paints all points on the component associated with the graphics
	  object <code>g</code>. <code>offset_x</code> and <code>offset_y</code> give the offset in
	  screen coordinates, <code>scale</code> the scaling to be applied to
	  every dimemtion of the points.
	  */

	public void paint(Graphics2D g, double scale, int offset_x, int offset_y) {
		g.setFont(new Font("Arial", Font.PLAIN, 12));
		// Set the stroke of the entire Graphics2D object to use lines 2 pixels wide.
		g.setStroke(new BasicStroke(2.0f));

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		// Hints are shown only when an owner is attached. The hint number depends on the selected
		// fluke's state and on whether its first point is set.
		if (i3s != null) {
			if (fluke[sideSelected].getState() == Fluke.FLUKE_ACTIVE) {
				if (fluke[sideSelected].getFirstX() == -1) {
					i3s.displayHints(1, sideSelected);       // starting point needed
				} else {
					i3s.displayHints(2, sideSelected);       // ending point needed
				}
			} else {
				i3s.displayHints(0, sideSelected);
			}
		}

		fluke[LEFT].paint(g, scale, offset_x, offset_y);
		fluke[RIGHT].paint(g, scale, offset_x, offset_y);
	}

	/**
	 * Always returns 0. The file name is drawn 36 pixels above the offset, and the comment 48
	 * pixels below it plus y*height. Any exception is shown in a dialog instead of being thrown.
	 */
	public int print(Graphics2D g, double scale, double height, int offset_x, int offset_y, int y) {
		try {
			fluke[LEFT].paint(g, scale, offset_x, offset_y);        // paint both flukes in the offset area
			fluke[RIGHT].paint(g, scale, offset_x, offset_y);
			g.setColor(Color.black);
			g.setFont(new Font("Arial", Font.PLAIN, 24));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (filename != null) {
				g.drawString(ImageFilePair.getImageFileName(filename), offset_x, offset_y-36);
			}
			g.setFont(new Font("Arial", Font.PLAIN, 12));
			g.setColor(Color.black);
			printComment(g, offset_x, offset_y+48+(int)(y*height));
		} catch (Exception e) {JOptionPane.showMessageDialog(I3SC.frame, "An unexpected error occured while printing ("+e.toString()+")."); }
		return 0;
	}

	public void printComment(Graphics2D g, int offset_x, int offset_y) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		String s = comment.toString();
		int j = 0;
		// A line breaks at a space, newline or carriage return once it reaches 60 characters, or
		// unconditionally at 80. Lines are 20 pixels apart, and the character at the break is not
		// drawn.
		for (int i = 0; i < s.length(); i++) {
			if (i-j >= 60 && (s.charAt(i) == ' ' || s.charAt(i) == '\n' || s.charAt(i) == '\r') || i-j >= 80) { // line too long?
				g.drawString(s.substring(j, i), offset_x, offset_y);
				offset_y += 20;
				j = i+1;
			}
		}
		// Draws whatever remains after the last break.
		if (j < s.length()) {
			g.drawString(s.substring(j, s.length()), offset_x, offset_y);
		}
	}

	/** Returns a component containing the histograms of the left and right
	  fluke of this image */

	public DrawContourHistogram draw(boolean whaleTail) {
		return new DrawContourHistogram(hist[LEFT], hist[RIGHT], filename, whaleTail);
	}

	/** Returns the ContourHistogram of the left or right fluke of this image */

	public ContourHistogram getContourHistogram(int side) {
		if (side == LEFT) { return hist[LEFT]; }
		return hist[side];
	}

	/** Returns a reference to the meta data of this image. The actual fill-in fields are
	  left in the caller's care. */

	public MetaDataList getMetaDataList() {
		return mdl;
	}

	/** Returns a reference to the comment string of this image. The actual fill-in fields are
	  left in the caller's care. */

	public StringBuffer getComment() {
		return comment;
	}

	/** return the name of the file this image is read from or written to */

	public String getFileName() {
		return filename;
	}

	/** A fluke is ready to be finalized if there are at least 150 points in it. */

	public boolean flukeReadyToFinalize() {
		// A fluke with fewer than 150 points on the selected side cannot be finalized.
		if (fluke[sideSelected].getPathX().size() < 150) { return false; }
		return true;
	}

	/** sets the status of the current fluke to finalized and processes its histogram */

	public void setFinal() {
		// The histogram is built and processed only at finalization. match depends on hist being
		// set for every finalized fluke.
		fluke[sideSelected].setState(Fluke.FLUKE_FINAL);
		hist[sideSelected] = new ContourHistogram(fluke[sideSelected].getPathX(), fluke[sideSelected].getPathY());
		hist[sideSelected].process(0.0);
	}

	/** sets the status of the current fluke to not available */

	public void setNotAvailable()  { fluke[sideSelected].setState(Fluke.FLUKE_NOT_AVAILABLE); }

	/** sets the status of the current fluke to under definition */

	public void setActive()  { fluke[sideSelected].setState(Fluke.FLUKE_ACTIVE); }

	public boolean isInitialized() {
		if (fluke[LEFT].isInitialized() && fluke[RIGHT].isInitialized()) { return true; }
		return false;
	}

	public boolean isOk() {
		if (fluke[LEFT].isOk() && fluke[RIGHT].isOk()) { return true; }
		return false;
	}

	public boolean isFlukeOk(int side) {
		if (side == LEFT) { return fluke[LEFT].isOk(); }
		return fluke[RIGHT].isOk();
	}

	public int getFlukeState(int side) {
		if (side == LEFT) { return fluke[LEFT].getState(); }
		return fluke[RIGHT].getState();
	}

	public void setFlukeState(int side, int state) {
		// From outside, only not available (0) or finalized (2) may be set. Under definition is
		// set through setActive.
		if (state != Fluke.FLUKE_NOT_AVAILABLE && state != Fluke.FLUKE_FINAL) { JOptionPane.showMessageDialog(I3SC.frame, "Illegal state. Please report this bug to i3s@support.example");  return; }
		if (side == LEFT) { fluke[LEFT].setState(state); return; }
		fluke[RIGHT].setState(state); return;
	}

	/** Get the last x coordinate of the currently selected fluke */

	public int getLastX() { return fluke[sideSelected].getLastX(); }

	/** Get the last y coordinate of the currently selected fluke */

	public int getLastY() { return fluke[sideSelected].getLastY(); }

	/** Get the first x coordinate of the currently selected fluke.
	  Returns -1 if no starting point is given. */

	public int getFirstX() { return fluke[sideSelected].getFirstX(); }

	/** Get the first y coordinate of the currently selected fluke */

	public int getFirstY() { return fluke[sideSelected].getFirstY(); }

	//Data version stored in the version header
	private int versionOk(byte[] b) 	{
		// Header bytes are case-sensitive, and several headers map to the same version number.
		// readData accepts only 5.
		if (b[0] == 'I' && b[1] == 'f' && b[2] == '0' && b[3] == '1') { return 0; } // versions are not compatable
		if (b[0] == 'I' && b[1] == 'f' && b[2] == '2' && b[3] == '0') { return 1; } // versions are not compatable
		if (b[0] == 'I' && b[1] == 'f' && b[2] == '2' && b[3] == '1') { return 1; }
		if (b[0] == 'I' && b[1] == 'm' && b[2] == '2' && b[3] == '1') { return 2; }
		if (b[0] == 'I' && b[1] == 'm' && b[2] == '2' && b[3] == 'a') { return 3; }
		if (b[0] == 'I' && b[1] == 'F' && b[2] == '2' && b[3] == '1') { return 4; }
		if (b[0] == 'I' && b[1] == 'F' && b[2] == '2' && b[3] == '2') { return 5; }
		return -1;
	}

	public double getLeftScore() { return leftScore; }
	public double getRightScore() { return rightScore; }
	public double getTotalScore() { return totalScore; }

	public double getReliability() { return reliability; }

	public void resetScore() { leftScore = -1; rightScore = -1; totalScore = -1; }

	boolean identicalTo(FingerPrint hf2) {
		// Takes the five characters starting at "ID" in each file name. Two fingerprints are
		// identical when these match; a name without "ID" matches none.
		if (filename.indexOf("ID") == -1 || hf2.filename.indexOf("ID") == -1) { return false; }
		String id1 = filename.substring(filename.indexOf("ID"), filename.indexOf("ID")+5);
		String id2 = hf2.filename.substring(hf2.filename.indexOf("ID"), hf2.filename.indexOf("ID")+5);
		if (id1 != null && id2 != null) {
			if (id1.compareTo(id2) == 0) { return true; }
		}
		return false;
	}
}
