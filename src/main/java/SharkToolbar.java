import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/////////////////////////////////////////////////////////////////////////////////////////
//
//	 class SharkToolbar
//	 - the text buttons above the picture, the zoom percentage, the hint line and the
//	   mark for unsaved changes
//	 - the buttons call the same SharkPanel and I3SC methods as the menu
//
/////////////////////////////////////////////////////////////////////////////////////////
public class SharkToolbar implements ActionListener
{
	private I3SC i3s;
	private JButton open, save, zoomIn, zoomOut, undo, redo, finalise, info, search, histogram;
	private JToggleButton left, right, notAvailable;
	private JLabel zoomLabel = new JLabel();
	private JLabel message = new JLabel();
	private JLabel exclamation = new JLabel();
	/**
	 * Read by setAccordingToFp, which keeps the left, right and not available buttons disabled
	 * unless this is true.
	 */
	private boolean doubleContour = false;		// whale tail: two flukes

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        constructor
	//	 Description: the buttons exist from here on, so the panel can update them before
	//	              the toolbar is shown
	/////////////////////////////////////////////////////////////////////////////////////
	public SharkToolbar(I3SC i3s)
	{
		// This must be set before enableDoubleContourButtons below, which asks i3s for the panel.
		this.i3s = i3s;
		open = button("Open", "Open image");
		save = button("Save", "Save fingerprint");
		zoomIn = button("Zoom +", "Zoom in");
		zoomOut = button("Zoom -", "Zoom out");
		undo = button("Undo", "Undo the last segment");
		redo = button("Redo", "Redo the segment taken away");
		finalise = button("Finalise", "Finalise the contour (or click on its end point)");
		left = toggle("Left", "Trace the left fluke");
		right = toggle("Right", "Trace the right fluke");
		notAvailable = toggle("Not available", "The selected fluke is not available in this picture");
		info = button("i", "Metadata and comment of this picture");
		search = button("Search", "Search in database");
		histogram = button("Histogram", "Show the contour and its histogram");
		// Only left and right are grouped; not available toggles on its own and is kept in step by
		// setAccordingToFp.
		ButtonGroup bg = new ButtonGroup();
		bg.add(left);
		bg.add(right);
		exclamation.setFont(exclamation.getFont().deriveFont(Font.BOLD));
		exclamation.setForeground(Color.red);
		exclamation.setToolTipText("The fingerprint has unsaved changes");
		// This runs after every button exists, since it calls setAccordingToFp, which touches all
		// of them.
		enableDoubleContourButtons(i3s.getSharkPanel().getDatabaseType().compareTo("whale tail") == 0);
		// This runs last, so the toolbar starts with only Open enabled and an empty zoom and hint
		// whatever the panel holds.
		setToNeutral();
	}

	/**
	 * Every button reports to actionPerformed, which tells them apart by object identity, not by
	 * text.
	 */
	private JButton button(String text, String tip)
	{
		JButton b = new JButton(text);
		b.setToolTipText(tip);
		b.addActionListener(this);
		return b;
	}

	private JToggleButton toggle(String text, String tip)
	{
		JToggleButton b = new JToggleButton(text);
		b.setToolTipText(tip);
		b.addActionListener(this);
		return b;
	}

	/** The buttons with the zoom and the unsaved mark in one row, the hint line below them. */
	public JToolBar createToolBar()
	{
		JToolBar row = new JToolBar();
		row.setFloatable(false);
		row.setBorderPainted(false);
		// A null entry stands for a separator.
		AbstractButton[] all = {open, save, null, zoomIn, zoomOut, null, undo, redo, finalise, null,
				left, right, notAvailable, null, info, search, histogram};
		for(int i = 0; i < all.length; i++) {
			if(all[i] == null) {
				row.addSeparator();
			} else {
				row.add(all[i]);
			}
		}
		row.addSeparator();
		row.add(zoomLabel);
		row.addSeparator();
		row.add(exclamation);

		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		// The BorderLayout puts the button row in the centre and gives the hint its own line at
		// the bottom.
		tb.setLayout(new BorderLayout());
		tb.add(row, BorderLayout.CENTER);
		message.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		tb.add(message, BorderLayout.PAGE_END);
		return tb;
	}

	/** An empty hint keeps one blank line, so the picture does not jump. */
	public void setMessage(String s) { message.setText(s == null || s.length() == 0 ? " " : s); }

	public void setExclamation(boolean b) { exclamation.setText(b ? "(!) not saved" : ""); }

	/**
	 * The level is a factor: 1.5 shows "150%", and 0.333 rounds to "33%".
	 */
	public void setZoomPercentage(double level) { zoomLabel.setText(Math.round(level*100) + "%"); }

	/** Enables the buttons by the state of fp (null: no picture). */
	public void setAccordingToFp(FingerPrint fp)
	{
		if(fp == null) {
			setToNeutral();
			return;
		}
		int state = fp.getState();
		// These need only a picture, not any fluke state.
		AbstractButton[] image = {save, zoomIn, zoomOut, info, search};
		for(int i = 0; i < image.length; i++) {
			image[i].setEnabled(true);
		}
		undo.setEnabled(state != Fluke.FLUKE_NOT_AVAILABLE);
		// Redo is enabled only while the fluke is active; undo is enabled in every state but not
		// available.
		redo.setEnabled(state == Fluke.FLUKE_ACTIVE);
		// Finalise also needs a first x other than -1.
		finalise.setEnabled(state == Fluke.FLUKE_ACTIVE && fp.getFirstX() != -1);
		// Either fluke being final is enough to show the histogram.
		histogram.setEnabled(fp.getFlukeState(0) == Fluke.FLUKE_FINAL || fp.getFlukeState(1) == Fluke.FLUKE_FINAL);
		left.setEnabled(doubleContour);
		right.setEnabled(doubleContour);
		notAvailable.setEnabled(doubleContour);
		// setSelected fires no action event, so this sync never calls selectFluke or
		// toggleNotAvailable back.
		left.setSelected(fp.getSideSelected() == 0);
		right.setSelected(fp.getSideSelected() == 1);
		notAvailable.setSelected(state == Fluke.FLUKE_NOT_AVAILABLE);
	}

	/** No picture: only Open. */
	public void setToNeutral()
	{
		// Open is left out, so it is never disabled.
		AbstractButton[] all = {save, zoomIn, zoomOut, undo, redo, finalise, left, right, notAvailable, info, search, histogram};
		for(int i = 0; i < all.length; i++) {
			all[i].setEnabled(false);
		}
		// The left and right selection is kept; only not available is cleared.
		notAvailable.setSelected(false);
		zoomLabel.setText("");
		setMessage("");
		setExclamation(false);
	}

	/** Shows the left, right and not available buttons for a whale tail database only. */
	public void enableDoubleContourButtons(boolean b)
	{
		doubleContour = b;
		left.setVisible(b);
		right.setVisible(b);
		notAvailable.setVisible(b);
		// This applies the new flag to the current fingerprint, so visibility and enabling agree.
		setAccordingToFp(i3s.getSharkPanel().getFingerPrint());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		SharkPanel sp = i3s.getSharkPanel();
		// One buffer collects the error text of writeFingerprint or fpOk; it is shown only when
		// they return false.
		StringBuffer sb = new StringBuffer();
		Object src = e.getSource();
		if(src == open) {
			i3s.openImage();
		} else if(src == save) {
			if(!sp.writeFingerprint(sb)) {
				JOptionPane.showMessageDialog(i3s.getFrame(), sb);
			}
		} else if(src == zoomIn) {
			sp.zoom(1);
		} else if(src == zoomOut) {
			sp.zoom(-1);
		} else if(src == undo) {
			sp.undoAction();
		} else if(src == redo) {
			sp.redoAction();
		} else if(src == finalise) {
			sp.finalizeContour();
		} else if(src == left) {
			sp.selectFluke(0);
		} else if(src == right) {
			sp.selectFluke(1);
		} else if(src == notAvailable) {
			sp.toggleNotAvailable();
		} else if(src == info) {
			i3s.editCommentField();
		} else if(src == search) {
			if(!sp.fpOk(sb)) {
				JOptionPane.showMessageDialog(i3s.getFrame(), sb);
			} else {
				// The search window opens only when fpOk passes.
				new SearchWindow(i3s);
			}
		} else if(src == histogram) {
			showHistogram(sp.getFingerPrint());
		}
	}

	/** A window with the contours and histograms of fp (FingerPrint.draw). */
	private void showHistogram(FingerPrint fp)
	{
		// Type 2 draws the two flukes, each in its own row.
		boolean whaleTail = fp.getDbType() == 2;
		JDialog d = new JDialog(I3SC.frame, "I3S Contour: Contour and histogram");
		DrawContourHistogram h = fp.draw(whaleTail);
		// cells of 400x250: contour and histogram side by side, a whale tail's two flukes in two rows
		h.setPreferredSize(new Dimension(800, whaleTail ? 550 : 250));
		d.setContentPane(h);
		// pack sizes the dialog to the preferred size set above plus its decorations.
		d.pack();
		d.setLocation(100, 100);
		// The dialog is modeless, so this returns at once, and each click opens another window.
		d.setVisible(true);
	}
}
