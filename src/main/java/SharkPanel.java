import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/////////////////////////////////////////////////////////////////////////////////////////
//
//	 class SharkPanel
//	 - the picture (zoomed) with the contour traced on it by mouse clicks
//	 - the File and Edit jobs on the picture's fingerprint (base.fgp beside it)
//	 - the search in, and insertion into, the database
//
/////////////////////////////////////////////////////////////////////////////////////////
public class SharkPanel extends JPanel implements Printable
{
	/** A click this many screen pixels from the end of the contour counts as a click on it. */
	private static final int NEAR = 4;
	private static final String[] yesno = {"Yes", "No"};
	private static final String[] sml = {"Small", "Medium", "Large"};

	I3SC i3s;
	/**
	 * Kept so that doVisualComparison can pass it to CompareResults.
	 */
	int orientation = 0;   // whatToMatch of the last search

	private MetaDataList mdl = null;		// metadata of the database
	private BufferedImage image = null;		// the picture, null when none is open
	private String imageFile = null;
	private FingerPrint fp = null;			// the picture's fingerprint, null when none is open
	private double zoom = 1.0;
	private boolean fileSaved = true;
	/**
	 * Read once here; later changes arrive through setWarnMouseDrag.
	 */
	private boolean warnMouseDrag = I3SCPrefs.getWarnMouseDrag();
	private boolean dragged = false;
	/** End points of the segments taken away by undo, the last one on top; a new click clears it. */
	private ArrayList<Point> redo = new ArrayList<Point>();

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        constructor
	//	 Description: built before the database and the toolbar of i3s, so it only reads
	//	              the metadata of the database folder
	/////////////////////////////////////////////////////////////////////////////////////
	public SharkPanel(I3SC i3s, String dbDir)
	{
		this.i3s = i3s;
		setDatabase(dbDir);
		// One adapter serves as both mouse and motion listener, because dragged is set on motion
		// and read on release.
		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) { click(e.getX(), e.getY()); }
			@Override
			public void mouseDragged(MouseEvent e) { dragged = true; }
			@Override
			public void mouseReleased(MouseEvent e)
			{
				if(dragged && warnMouseDrag && image != null) {
					JOptionPane.showMessageDialog(I3SC.frame, "Dragging the mouse does not trace the contour. Please click its points one by one.\n" +
							"(This warning can be switched off in Tools > Options.)");
				}
				// Reset on every release so that a later plain click is not taken for a drag.
				dragged = false;
			}
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
	}

	/** Reads the metadata.xml of the database folder dir. */
	public void setDatabase(String dir)
	{
		mdl = new MetaDataXML(dir + File.separator + "metadata.xml").read();
		if(mdl == null) {
			mdl = new MetaDataList();		// the reader has told the user why
		}
	}

	public MetaDataList getMetaDataList() { return mdl; }
	public String getDatabaseName() { return mdl.getDatabaseName(); }
	public String getDatabaseType() { return mdl.getDatabaseType(); }
	public FingerPrint getFingerPrint() { return fp; }
	public boolean getFileSaved() { return fileSaved; }
	public boolean imageOk() { return image != null; }
	public void setWarnMouseDrag(boolean b) { warnMouseDrag = b; }

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        updateImage
	//	 Description: open the picture file and its fingerprint base.fgp; a new fingerprint
	//	              gets the metadata members of the database, not filled in
	/////////////////////////////////////////////////////////////////////////////////////
	public boolean updateImage(String file, StringBuffer sb)
	{
		BufferedImage bi = null;
		try {
			bi = ImageIO.read(new File(file));
		} catch(Exception e) {}
		if(bi == null) {
			sb.append("Could not read the image " + file + ".");
			return false;
		}
		String fgpFile = Utils.getBase(file) + ".fgp";
		// Decided before read, so that only a fingerprint that did not exist yet receives the
		// database members.
		boolean isNew = !new File(fgpFile).exists();
		FingerPrint nfp = new FingerPrint(mdl.getDatabaseTypeNumber(), i3s);
		// read also sets the file name; for a missing file it only leaves a message, not needed here
		StringBuffer msg = new StringBuffer();
		if(!nfp.read(fgpFile, msg)) {
			sb.append(msg);
			return false;
		}
		if(isNew) {
			// A deep copy, so filling in this picture's values leaves the database metadata
			// untouched.
			nfp.getMetaDataList().copy(mdl);
		}
		// Panel state changes only after everything has been read, so a failure leaves the open
		// picture as it was.
		image = bi;
		imageFile = file;
		fp = nfp;
		zoom = 1.0;
		redo.clear();
		fileSaved = true;
		i3s.setExclamation(false);
		i3s.setZoomPercentage(zoom);
		i3s.setAccordingToFp(fp);
		revalidate();
		repaint();
		return true;
	}

	@Override
	public Dimension getPreferredSize()
	{
		if(image == null) {
			return new Dimension(0, 0);
		}
		return new Dimension((int)(image.getWidth()*zoom), (int)(image.getHeight()*zoom));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if(image == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D)g;
		g2.drawImage(image, 0, 0, (int)(image.getWidth()*zoom), (int)(image.getHeight()*zoom), null);
		fp.paint(g2, zoom, 0, 0);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        click
	//	 Description: a click at screen point (sx, sy): the start, the next point, or on the
	//	              end of the contour to finalise it
	/////////////////////////////////////////////////////////////////////////////////////
	private void click(int sx, int sy)
	{
		// Clicks count only while the selected contour is being traced.
		if(image == null || fp.getState() != Fluke.FLUKE_ACTIVE) {
			return;
		}
		// Screen to picture: at zoom 2, a click at (101, 40) maps to (50, 20), since the cast
		// truncates.
		int x = (int)(sx/zoom);
		int y = (int)(sy/zoom);
		if(x >= image.getWidth() || y >= image.getHeight()) {
			return;			// beside the picture
		}
		// A click can close the contour only once a start point exists.
		if(fp.getFirstX() != -1) {
			Point end = endOfPath();
			// Compared in screen pixels: at zoom 2, a click within 2 picture pixels on each axis
			// counts.
			if(Math.abs(x - end.x)*zoom <= NEAR && Math.abs(y - end.y)*zoom <= NEAR) {
				finalizeContour();
				return;
			}
		}
		// A new point makes the segments taken away by undo unreachable.
		redo.clear();
		trace(x, y);
		changed();
	}

	/** Brings the fluke's last point to the end of its path (Fluke.handleClick does so) and returns it. */
	private Point endOfPath()
	{
		fp.handleClick(fp.getLastX(), fp.getLastY());
		return new Point(fp.getLastX(), fp.getLastY());
	}

	/** Sets the start at (x, y), or adds the straight run of pixels from the end of the contour to it. */
	private void trace(int x, int y)
	{
		if(fp.getFirstX() == -1) {
			fp.handleClick(x, y);
			return;
		}
		Point end = endOfPath();
		// Bresenham: every pixel from the end point to (x, y), both included
		int dx = Math.abs(x - end.x), dy = -Math.abs(y - end.y);
		int stepX = end.x < x ? 1 : -1, stepY = end.y < y ? 1 : -1;
		// Steps on the longer axis plus one. From (0,0) to (5,2) gives 6 pixels, with xs[0], ys[0]
		// the current end point.
		int n = Math.max(dx, -dy) + 1;
		int[] xs = new int[n];
		int[] ys = new int[n];
		int cx = end.x, cy = end.y, err = dx + dy;
		for(int i = 0; i < n; i++) {
			xs[i] = cx;
			ys[i] = cy;
			int e2 = 2*err;
			// Both steps may happen in one pass, which gives a diagonal pixel.
			if(e2 >= dy) { err += dy; cx += stepX; }
			if(e2 <= dx) { err += dx; cy += stepY; }
		}
		fp.add(xs, ys, n);
	}

	/** Marks the fingerprint as changed and shows it. */
	private void changed()
	{
		fileSaved = false;
		i3s.setExclamation(true);
		i3s.setAccordingToFp(fp);
		repaint();
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        finalizeContour
	//	 Description: finalise the contour being traced when it has enough points; for a
	//	              whale tail go on with the other fluke if that is still being traced
	/////////////////////////////////////////////////////////////////////////////////////
	void finalizeContour()
	{
		if(image == null || fp.getState() != Fluke.FLUKE_ACTIVE || fp.getFirstX() == -1) {
			return;
		}
		if(!fp.flukeReadyToFinalize()) {
			JOptionPane.showMessageDialog(I3SC.frame, "The contour cannot be finalised yet: it needs at least 150 points.\n" +
					"Please add more points first.");
			return;
		}
		// The last point must reach the end of the path before the contour becomes final.
		endOfPath();
		fp.setFinal();
		redo.clear();
		// Swaps sides: 0 becomes 1 and 1 becomes 0.
		int other = 1 - fp.getSideSelected();
		// Only a whale tail (type 2) has a second fluke to go on with.
		if(fp.getDbType() == 2 && fp.getFlukeState(other) == Fluke.FLUKE_ACTIVE) {
			fp.setSideSelected(other);
		}
		changed();
	}

	/** Undo: takes away the last segment (or the lone start) of the selected contour, reopening it when final. */
	public void undoAction()
	{
		if(image == null || fp.getState() == Fluke.FLUKE_NOT_AVAILABLE || fp.getFirstX() == -1) {
			return;
		}
		// The end is taken before removal, so that redo can trace back to it.
		Point end = endOfPath();
		if(fp.getState() == Fluke.FLUKE_FINAL) {
			// A final contour is reopened so that it can be edited again.
			fp.setActive();
		}
		// The end is pushed only when a part was actually removed, so redo never adds a segment
		// that undo did not take.
		if(fp.removeLastPart()) {
			redo.add(end);
		}
		changed();
	}

	/** Redo: puts back the segment that the last undo took away. */
	public void redoAction()
	{
		if(image == null || redo.isEmpty() || fp.getState() != Fluke.FLUKE_ACTIVE) {
			return;
		}
		Point p = redo.remove(redo.size() - 1);
		// A straight trace from the new end to p rebuilds the removed segment, since segments are
		// straight runs between clicks.
		trace(p.x, p.y);
		changed();
	}

	/** Selects the left (0) or right (1) fluke of a whale tail. */
	void selectFluke(int side)
	{
		if(image == null) {
			return;
		}
		fp.setSideSelected(side);
		// The stored points belong to the previously selected fluke.
		redo.clear();
		i3s.setAccordingToFp(fp);
		repaint();
	}

	/** Marks the selected fluke as not available, or as available again. */
	void toggleNotAvailable()
	{
		if(image == null) {
			return;
		}
		if(fp.getState() == Fluke.FLUKE_NOT_AVAILABLE) {
			fp.setActive();
		} else {
			fp.setNotAvailable();
		}
		redo.clear();
		changed();
	}

	/** Zooms in (step > 0) or out by I3SC.ZOOM_STEPSIZE; the contour is drawn at the same zoom. */
	void zoom(int step)
	{
		if(image == null) {
			return;
		}
		// Any step of 0 or less zooms out.
		zoom = step > 0 ? zoom*I3SC.ZOOM_STEPSIZE : zoom/I3SC.ZOOM_STEPSIZE;
		i3s.setZoomPercentage(zoom);
		revalidate();
		repaint();
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        editCommentField
	//	 Description: a modal dialog to fill in the picture's metadata values and comment
	/////////////////////////////////////////////////////////////////////////////////////
	public void editCommentField()
	{
		if(image == null) {
			JOptionPane.showMessageDialog(I3SC.frame, "Open an image first.");
			return;
		}
		final MetaDataList m = fp.getMetaDataList();
		final JDialog dialog = new JDialog(I3SC.frame, "I3S Contour: Metadata and comment", true);
		JPanel p = new JPanel(new TableLayout(2, "W", 10, 5));
		// fields[i] holds the editor of member i: a text field for type 1, a combo box otherwise.
		final Object[] fields = new Object[m.getCnt()];
		for(int i = 0; i < m.getCnt(); i++) {
			p.add(new JLabel(m.getName(i)));
			Number v = m.getValue(m.getName(i), m.getType(i));
			if(m.getType(i) == 1) {
				JFormattedTextField tf = new JFormattedTextField(NumberFormat.getNumberInstance());
				tf.setColumns(12);
				tf.setFocusLostBehavior(JFormattedTextField.COMMIT);	// an emptied field stays empty
				if(v != null && v.doubleValue() != -1) {
					tf.setValue(v);
				}
				fields[i] = tf;
			} else {
				// item 0 is "not filled in", so the 1-based value is the item index
				JComboBox<String> cb = new JComboBox<String>();
				cb.addItem("");
				// Yes/no and small/medium/large use the fixed lists; custom members use their own
				// strings.
				Object[] s = m.getType(i) == 0 ? yesno : m.getType(i) == 2 ? sml : m.getEnumStrings(i).toArray();
				for(int j = 0; j < s.length; j++) {
					cb.addItem(s[j].toString());
				}
				// A value out of range leaves item 0 selected, which reads as not filled in.
				if(v != null && v.intValue() > 0 && v.intValue() <= s.length) {
					cb.setSelectedIndex(v.intValue());
				}
				// A width of at least 120 pixels keeps short lists from shrinking the column.
				cb.setPreferredSize(new Dimension(Math.max(120, cb.getPreferredSize().width), cb.getPreferredSize().height));
				fields[i] = cb;
			}
			p.add((java.awt.Component)fields[i]);
		}
		p.add(new JLabel("Comment"));
		final JTextArea ta = new JTextArea(fp.getComment().toString(), 5, 30);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		p.add(new JScrollPane(ta));

		JButton ok = new JButton("Ok");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				for(int i = 0; i < m.getCnt(); i++) {
					if(m.getType(i) == 1) {
						JFormattedTextField tf = (JFormattedTextField)fields[i];
						try {
							tf.commitEdit();		// the number still being typed
						} catch(ParseException ex) {}
						// Empty text means not filled in, whatever value was committed earlier.
						Object v = tf.getText().trim().length() == 0 ? null : tf.getValue();
						m.setValue(i, Double.valueOf(v == null ? -1 : ((Number)v).doubleValue()));
					} else {
						int k = ((JComboBox)fields[i]).getSelectedIndex();
						// Item 0 maps to -1; any other item index is the 1-based value.
						m.setValue(i, Integer.valueOf(k == 0 ? -1 : k));
					}
				}
				// The comment buffer is owned by the fingerprint, so it is replaced in place.
				fp.getComment().setLength(0);
				fp.getComment().append(ta.getText());
				dialog.dispose();
				changed();
			}
		});
		cancel.addActionListener(new ActionListener() {
			// Cancel leaves the values, the comment and the saved state unchanged.
			public void actionPerformed(ActionEvent e) { dialog.dispose(); }
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(p, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.PAGE_END);
		dialog.setContentPane(content);
		dialog.pack();
		dialog.setLocation(200, 200);
		// The dialog is modal, so this returns only after Ok or Cancel disposes it.
		dialog.setVisible(true);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        writeFingerprint
	//	 Description: write base.fgp, and the thumbnail base_thmb.jpg when it is missing
	/////////////////////////////////////////////////////////////////////////////////////
	public boolean writeFingerprint(StringBuffer sb)
	{
		if(image == null) {
			sb.append("No data to write. Open an image first.");
			return false;
		}
		if(!fp.write(sb)) {
			return false;
		}
		String thumb = ImageFilePair.getImageFilePathThumb(fp.getFileName());
		// An existing thumbnail is never rewritten.
		if(!new File(thumb).exists()) {
			boolean ok;
			try {
				ok = ImageIO.write(ScanDir.loadAndScale(imageFile, 400, 300), "jpg", new File(thumb));
			} catch(Exception e) {
				ok = false;
			}
			if(!ok) {
				sb.append("The fingerprint was saved, but the thumbnail " + thumb + " could not be written.");
				// fileSaved stays false, so the panel still shows the fingerprint as unsaved.
				return false;
			}
		}
		fileSaved = true;
		i3s.setExclamation(false);
		return true;
	}

	/** True when the fingerprint can be saved or searched; otherwise sb says why. */
	public boolean fpOk(StringBuffer sb)
	{
		if(image == null) {
			sb.append("Open an image first.");
			return false;
		}
		return fp.readyForProcessing(sb);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        insertInDatabase
	//	 Description: copy the picture, its saved fingerprint and thumbnail into a new
	//	              subfolder of the database named after the picture, then reload it
	/////////////////////////////////////////////////////////////////////////////////////
	public boolean insertInDatabase(StringBuffer sb)
	{
		if(image == null) {
			sb.append("No image to insert. Open an image first.");
			return false;
		}
		// Insertion copies the files from disk, so the saved file must be current.
		if(!fileSaved || !new File(fp.getFileName()).exists()) {
			sb.append("Please save the fingerprint first.");
			return false;
		}
		// The new folder is named after the picture's base name inside the current database
		// folder.
		File dir = new File(i3s.getCurrentDir(), Utils.getBase(new File(imageFile)));
		if(dir.exists()) {
			sb.append("The database already holds a folder " + dir + ".\nRename the picture to insert it.");
			return false;
		}
		try {
			dir.mkdir();
			String[] files = {imageFile, fp.getFileName(), ImageFilePair.getImageFilePathThumb(imageFile)};
			for(int i = 0; i < files.length; i++) {
				File f = new File(files[i]);
				if(f.exists()) {
					// Files.copy throws when the target exists. A failure part-way leaves the
					// files copied so far in the new folder.
					Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
				}
			}
		} catch(Exception e) {
			sb.append("Error while copying into " + dir + ": " + e.toString());
			return false;
		}
		i3s.updateDatabase();
		return true;
	}

	/** Searches the database (with the metadata criteria mdcl) and shows the results. */
	public boolean compareWithDatabase(int orient, MetaDataCompareList mdcl, StringBuffer sb)
	{
		if(!fpOk(sb)) {
			return false;
		}
		// Stored for the comparison windows opened from the results.
		orientation = orient;
		i3s.getDatabase().compare(fp, orient, mdcl);
		new ShowResults(this, i3s.getDatabase()).display();
		return true;
	}

	public void doVisualComparison(int index, double score) {
		if (CompareResults.getCount() >= I3SC.MAX_VIEWS) {
			JOptionPane.showMessageDialog(I3SC.frame, "At most " + I3SC.MAX_VIEWS + " comparison windows can be open. Please close one first.");
			return;
		}
		// index is the position in the database list, as shown by ShowResults.
		new CompareResults(this, i3s.getDatabase().getDatabase().get(index).getFileName(), score, orientation);
	}

	public void killResultWindows() {
		CompareResults.closeAll();
		// The results dialog is held in a static field, so it is cleared here as well.
		if (ShowResults.dialog != null) { ShowResults.dialog.dispose(); }
		ShowResults.dialog = null;
	}

	/** Clears the panel: no picture, no fingerprint. */
	public void close()
	{
		image = null;
		imageFile = null;
		// Every other method tests image before using fp.
		fp = null;
		zoom = 1.0;
		redo.clear();
		fileSaved = true;
		i3s.setToNeutral();
		i3s.setTitle(null);
		revalidate();
		repaint();
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        printFile
	//	 Description: print the picture with its contour, file name and comment
	/////////////////////////////////////////////////////////////////////////////////////
	public void printFile()
	{
		if(image == null) {
			JOptionPane.showMessageDialog(I3SC.frame, "No image to print. Open an image first.");
			return;
		}
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			if(job.getPrintService() == null) {
				JOptionPane.showMessageDialog(I3SC.frame, "No printer found. The image cannot be printed.");
				return;
			}
			job.setPrintable(this);
			if(job.printDialog()) {
				job.print();
			}
		} catch(Exception e) {
			JOptionPane.showMessageDialog(I3SC.frame, "Error while printing: " + e.toString());
		}
	}

	/** Page 0: the file name, the picture scaled to the page with its contour, and the comment below it. */
	public int print(Graphics g, PageFormat pf, int page)
	{
		// Everything fits on one page; any later page does not exist.
		if(page > 0 || image == null) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D)g;
		int x0 = (int)pf.getImageableX();
		int y0 = (int)pf.getImageableY() + 64;		// room for the 24-point file name, its baseline 36 above the picture
		// room below the picture for the comment
		double s = Math.min(pf.getImageableWidth()/image.getWidth(), (pf.getImageableHeight() - 200)/image.getHeight());
		int h = (int)(image.getHeight()*s);
		g2.drawImage(image, x0, y0, (int)(image.getWidth()*s), h, null);
		fp.print(g2, s, h, x0, y0, 1);
		return PAGE_EXISTS;
	}
}
