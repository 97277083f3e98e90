/*
 * Builds a one-column panel holding the program's version label and an Ok button, and makes it the
 * content of a modal dialog owned by the main frame. The constructor shows the dialog itself, so
 * creating the object blocks until the dialog closes. The panel is also the button's listener, and
 * Ok disposes the dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/////////////////////////////////////////////////////////////////////////////////////////
//
//	 class AboutI3SC
//	 - a modal dialog showing the version of the program
//
/////////////////////////////////////////////////////////////////////////////////////////
public class AboutI3SC extends JPanel implements ActionListener
{
	JDialog dialog = null;

	public AboutI3SC()
	{
		setLayout(new TableLayout(1, "C", 10, 10));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(new JLabel(I3SC.versionName));
		JButton ok = new JButton("Ok");
		ok.addActionListener(this);
		add(ok);

		dialog = new JDialog(I3SC.frame, "About I3S Contour", true);
		dialog.setContentPane(this);
		dialog.setLocation(200, 200);
		dialog.setResizable(false);
		// pack sizes the dialog to the panel's preferred size, so it has to come after the content
		// pane is set.
		dialog.pack();
		ImageIcon i3scicon = new ImageIcon(getClass().getResource("images/i3scicon.gif"));
		dialog.setIconImage(i3scicon.getImage());
		// Modal: returns once the dialog is closed.
		dialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.dispose();
	}
}
