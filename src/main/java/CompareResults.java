import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The visual comparison of the query picture with one search result: both pictures with their
 * contours beside the Histograms panel, the score, and Identify and Close.
 */
public class CompareResults extends JPanel implements ActionListener
{
	/** The comparison windows that are open; at most I3SC.MAX_VIEWS (checked by the caller). */
	private static ArrayList<CompareResults> views = new ArrayList<CompareResults>();

	private JFrame frame;
	private SharkPanel sp;
	private String foundPath;
	private JButton identifyButton;
	private JButton closeButton;

    /////////////////////////////////////////////////////////////////////////////////////
    //	 Name:        constructor
    //	 Description: shows the query of sp beside the stored fingerprint foundPath,
    //               compared on whatToMatch (0 both, 1 left, 2 right fluke)
    /////////////////////////////////////////////////////////////////////////////////////	
	public CompareResults(SharkPanel sp, String foundPath, double score, int whatToMatch)
	{
		this.sp = sp;
		this.foundPath = foundPath;

		FingerPrint orig = sp.getFingerPrint();
		FingerPrint found = new FingerPrint(-1, null);
		StringBuffer sb = new StringBuffer();
		found.read(foundPath, sb);

		Histograms hist = new Histograms(orig, foundPath, whatToMatch);
		// Histograms draws cells of 400x250: query above, found below, the right fluke of a
		// whale tail 400 pixels to the right.
		hist.setPreferredSize(new Dimension(orig.getDbType() == 2 ? 800 : 400, 500));

		// the pictures in cells of the same height as the histograms beside them
		JPanel pictures = new JPanel();
		pictures.setLayout(new BoxLayout(pictures, BoxLayout.Y_AXIS));
		pictures.add(new PicturePanel(orig));
		pictures.add(new PicturePanel(found));

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
		top.add(pictures);
		top.add(Box.createRigidArea(new Dimension(10,1)));
		top.add(hist);

		JLabel jl = new JLabel("Score: " + String.format("%.3f", score));
		jl.setAlignmentX(CENTER_ALIGNMENT);

		identifyButton = new JButton("Identify");
		identifyButton.setMnemonic(KeyEvent.VK_I);
		identifyButton.addActionListener(this);

		closeButton = new JButton("Close");
		closeButton.setMnemonic(KeyEvent.VK_C);
		closeButton.addActionListener(this);

		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));
		jp.add(identifyButton);
		jp.add(Box.createRigidArea(new Dimension(10,1)));
		jp.add(closeButton);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.add(top);
		this.add(Box.createRigidArea(new Dimension(1,10)));
		this.add(jl);
		this.add(Box.createRigidArea(new Dimension(1,10)));
		this.add(jp);

		frame = new JFrame("I3S Contour: Visual comparison");
		ImageIcon i3scicon = new ImageIcon(this.getClass().getResource("images/i3scicon.gif"));
		frame.setIconImage(i3scicon.getImage());
		frame.setContentPane(this);
		// The results dialog is application modal. A window excluded from application modality
		// is not blocked by it, so this one stays usable while the results list is open. The
		// exclusion must be set before the window is shown.
		frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing by the window border does not go through close; after this removal
				// DISPOSE_ON_CLOSE disposes the frame.
				views.remove(CompareResults.this);
			}
		});
		frame.pack();
		frame.setResizable(false);
		// each new window a little below the previous one
		frame.setLocation(250 + 20*views.size(), 50 + 20*views.size());
		// Added after the placement, so the first window goes to (250, 50) and the second to (270,
		// 70).
		views.add(this);
		frame.setVisible(true);
	}

	public SharkPanel getSharkPanel()
	{
		return sp;
	}

	/** The number of comparison windows open. */
	public static int getCount()
	{
		return views.size();
	}

	/** Closes every comparison window. */
	public static void closeAll()
	{
		// close removes the window from the list, so walk a copy
		for (CompareResults cr : new ArrayList<CompareResults>(views)) {
			cr.close();
		}
	}

	private void close()
	{
		views.remove(this);
		frame.dispose();
	}

    /////////////////////////////////////////////////////////////////////////////////////
    //	 Name:        actionPerformed
    //	 Description: Identify opens the (modal) identify dialog for the query and the
    //               found picture, Close closes this window
    /////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == identifyButton) {
			// The query is passed by its fingerprint's file name and the match by its .fgp path.
			new SharkIdentification(this, sp.getFingerPrint().getFileName(), foundPath);
		} else {
			close();
		}
	}

	/**
	 * A picture scaled to fit a 400x250 cell, with the fingerprint's contours drawn over it.
	 */
	private class PicturePanel extends JPanel
	{
		private FingerPrint fp;
		private BufferedImage img = null;

		PicturePanel(FingerPrint fp)
		{
			this.fp = fp;
			String path = ImageFilePair.getImageFilePath(fp.getFileName());
			try {
				// With no picture path, img stays null and paintComponent draws only the contours
				// on white, at scale 1.
				if (path != null) {
					img = ImageIO.read(new File(path));
				}
			} catch (Exception e) {
				// A failed read leaves img null, as does ImageIO.read when no reader knows the
				// format.
				System.err.println("CompareResults: could not read " + path);
			}
			setPreferredSize(new Dimension(400, 250));
			// The maximum size stops BoxLayout from stretching the cells, so each picture stays
			// level with its 250-high histogram cell.
			setMaximumSize(new Dimension(400, 250));
			setBackground(Color.white);
		}

		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			double scale = 1.0;
			int offx = 0, offy = 0;
			if (img != null) {
				// The picture fits the cell with its aspect kept: an 800x400 picture gives
				// min(0.5, 0.625) = 0.5, so 400x200 drawn at offset (0, 25).
				scale = Math.min(400.0 / img.getWidth(), 250.0 / img.getHeight());
				int w = (int)(img.getWidth() * scale);
				int h = (int)(img.getHeight() * scale);
				offx = (400 - w) / 2;
				offy = (250 - h) / 2;
				g.drawImage(img, offx, offy, w, h, null);
			}
			// The contours use the picture's scale and offset, so they lie on it.
			fp.paint((Graphics2D)g, scale, offx, offy);
		}
	}
}
