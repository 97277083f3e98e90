import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class SharkIdentification extends JPanel implements ActionListener
{
	/**
	 * Static, so only one identify dialog exists and the constructor disposes an earlier one; cr
	 * is shared too and replaced by each new instance.
	 */
	static JDialog dialog = null;
	static CompareResults cr = null;
	JTextField tf;
	String forig = null;	// file path of original image
	String ffound = null;	// file path of found image

    /////////////////////////////////////////////////////////////////////////////////////
    //	 Name:        constructor
    /////////////////////////////////////////////////////////////////////////////////////	
	public SharkIdentification(CompareResults scr, String forig, String ffound)
	{
		this.forig = forig;
		this.ffound = ffound;
		cr = scr;
		if(dialog != null) {
			dialog.dispose();
		}

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(Box.createRigidArea(new Dimension(10,1)));

		JPanel jp1 = new JPanel();
		jp1.setLayout(new BoxLayout(jp1, BoxLayout.Y_AXIS));
		jp1.add(Box.createRigidArea(new Dimension(1,10)));
		
		JPanel jp10 = new JPanel();
		jp10.setLayout(new BorderLayout(0,0));
		JLabel jl = new JLabel("Current name:  " + ImageFilePair.getImageFileName(forig));
		jl.setFont(new Font("Arial", Font.PLAIN, 12));
		jp10.add(jl,BorderLayout.BEFORE_LINE_BEGINS);	
		jp1.add(jp10);

		jp1.add(Box.createRigidArea(new Dimension(1,10)));
		
		JPanel jp11 = new JPanel();
		jp11.setLayout(new BoxLayout(jp11, BoxLayout.X_AXIS));
		jl = new JLabel("New name:  ");
		jl.setFont(new Font("Arial", Font.PLAIN, 12));
		jp11.add(jl,BorderLayout.BEFORE_LINE_BEGINS);
		
		tf = new JTextField("",20);
		jp11.add(tf);
		jp11.add(Box.createRigidArea(new Dimension(50,1)));
		jp1.add(jp11);

		JButton b1 = new JButton("Ok");
		b1.setMnemonic(KeyEvent.VK_O);
		b1.addActionListener(this);

		JButton b2 = new JButton("Cancel");
		b2.setMnemonic(KeyEvent.VK_C);
		b2.addActionListener(this);
	
		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));
		jp.add(b1);
		jp.add(Box.createRigidArea(new Dimension(10,1)));
		jp.add(b2);
		jp1.add(Box.createRigidArea(new Dimension(1,10)));
		jp1.add(jp);
		jp1.add(Box.createRigidArea(new Dimension(1,10)));
	    this.add(jp1);

		//Create and set up the window.
		dialog = new JDialog(I3SC.frame, "I3S Contour: Identify");
		ImageIcon i3scicon = new ImageIcon(this.getClass().getResource("images/i3scicon.gif"));
		dialog.setIconImage(i3scicon.getImage());

		//Create and set up the content pane.
		dialog.setContentPane(this);

		//modal dialog
		dialog.setModal(true);

		//Display the window.
		dialog.addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowClosing(WindowEvent e) {
		        // Calls this panel's dispose, which also clears the static dialog field.
		        dispose();
		    }
		}
		);

		dialog.pack();
		dialog.setLocation(200,100);
		dialog.setResizable(false);
		// Modal: setVisible blocks until the dialog is disposed, so the constructor returns only
		// after it has been closed.
		dialog.setVisible(true);
	}

    /////////////////////////////////////////////////////////////////////////////////////
    //	 Name:        dispose
    //	 Description: close this dialog
    /////////////////////////////////////////////////////////////////////////////////////	
	void dispose()
	{
		dialog.dispose();
		dialog = null;
	}
	
    /////////////////////////////////////////////////////////////////////////////////////
    //	 Name:        actionPerformed
    //	 Description: One button was clicked. Either the user clicked on 'cancel' or
    //               on 'OK'. In the first case we abort and close the window. In the
    //               second case, we write the fingerprint of the current image to a file.
    /////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		JButton src = (JButton)evt.getSource();
	    // Buttons are told apart by their label; any button other than Cancel is handled as Ok.
	    if (src.getText() == "Cancel") {
	    	dispose();
	    	return;
	    }
	    
		// The fingerprint is written before the new name is checked, so a rejected name still
		// leaves the fingerprint saved while the dialog stays open for another try.
		StringBuffer sb = new StringBuffer();
		
		// save the fingerprint
		if(!cr.getSharkPanel().writeFingerprint(sb)) {
			JOptionPane.showMessageDialog(I3SC.frame, "Could not write fingerprint file! Check disk space or write permission.");
			return;
		}
		// now rename file. We use the new filename entered in the text field
		String fn = tf.getText();
		// The new name must end with the extension of the original file; otherwise nothing is
		// renamed.
		String ext = ImageFilePair.getImageFileExtension(forig);
		if(!fn.endsWith(ext)) {
			JOptionPane.showMessageDialog(I3SC.frame, "Please, add proper file extension in text field ("+ext+")");
			return;
		}
		ImageFilePair.renameBoth(ImageFilePair.getImageFilePath(forig),fn);
		// Result windows and the image are closed only after a successful write and an accepted
		// name.
		cr.getSharkPanel().killResultWindows();
		cr.getSharkPanel().close();
		dialog.dispose();
	}
}
