/*
 * Builds the modal help dialog that explains the three database types, each shown as an image, a
 * name and four lines of text, followed by an OK button. The constructor adds the components and
 * then opens the dialog itself. Because the dialog is modal, the constructor returns only after
 * the user closes it with OK or the window's close box. Both paths dispose the dialog and clear
 * the shared static reference.
 */
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExplainDbTypes extends JPanel implements ActionListener {
	/**
	 * It is static so that a new instance can dispose a dialog left over from an earlier one. It
	 * is null while no dialog is open.
	 */
	private static JDialog dialog = null;

	public ExplainDbTypes(JDialog frame) {
		setLayout(new TableLayout(3, "NW", 20, 20));
		JLabel label = new JLabel("Whale tail");
		ImageIcon image = new ImageIcon(getClass().getResource("images/tail.jpg"));
		JLabel logo = new JLabel(image);
		logo.setEnabled(true);
		add(logo);
		add(label);
		// Empty strings pad the text to the four lines that getExplanationPanel always builds.
		add(getExplanationPanel("Choose this type when you have two contours which", "can move independently with respect to each other.", "", ""));

		JLabel label2 = new JLabel("Dorsal fin");
		ImageIcon image2 = new ImageIcon(getClass().getResource("images/dorsal.jpg"));
		JLabel logo2 = new JLabel(image2);
		logo2.setEnabled(true);
		add(logo2);
		add(label2);
		add(getExplanationPanel("Choose this type when you have a single contour which",
					"can be viewed from both the left and right side. I3S will",
					"flip the contour when comparing a right with a left",
					"view and vice versa."));

		JLabel label3 = new JLabel("Generic");
		ImageIcon image3 = new ImageIcon(getClass().getResource("images/generic.jpg"));
		JLabel logo3 = new JLabel(image3);
		logo3.setEnabled(true);
		add(logo3);
		add(label3);
		add(getExplanationPanel("Choose this type when you have a single contour which",
					"can be viewed from one side (either left or right) only.", "", ""));

		add(Box.createRigidArea(new Dimension(0, 10)));
		JButton ok = new JButton("Ok");
		ok.addActionListener(this);
		add(ok, new TableOption("C"));
		add(Box.createRigidArea(new Dimension(0, 10)));
		createAndShowGUI(frame);
	}

	private JPanel getExplanationPanel(String s1, String s2, String s3, String s4) {
		JPanel panel = new JPanel();
		panel.setLayout(new TableLayout(1, "NW", 0, 0));
		panel.add(new JLabel(s1));
		panel.add(new JLabel(s2));
		panel.add(new JLabel(s3));
		panel.add(new JLabel(s4));
		return panel;
	}

	public void actionPerformed(ActionEvent event) {
		// Clearing the field marks that no dialog is open, as the windowClosing handler also does.
		dialog.dispose();
		dialog = null;
	}

	private void createAndShowGUI(JDialog mainFrame) {
		if (dialog != null) {
			dialog.dispose();
		}
		// Because the dialog is modal, setVisible(true) below blocks until the dialog is disposed.
		dialog = new JDialog(mainFrame, "I3S Contour: which database type to use?", true);
		dialog.setContentPane(this);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				dialog.dispose();
				dialog = null;
			}
		});
		dialog.setLocation(800, 200);
		dialog.setResizable(false);
		// pack sizes the dialog to its content, and setResizable(false) keeps that size fixed.
		dialog.pack();
		ImageIcon image = new ImageIcon(getClass().getResource("images/i3scicon.gif"));
		dialog.setIconImage(image.getImage());
		dialog.setVisible(true);
	}
}
