/*
 * Shows a small fixed-size window with a progress bar from 0 to 100 that displays its percentage.
 * The window opens as soon as the panel is constructed; setValue moves the bar and exit disposes
 * the window.
 */
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class MonitorProgress extends JPanel {

    JFrame frame = null;
    JProgressBar progressBar;


    public MonitorProgress(String title) {
        setLayout(null);
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
		progressBar.setStringPainted(true);
        progressBar.setBounds(10, 10, 300, 25);
        add(progressBar);
        createAndShowGUI(title);
    }

    public void exit() {
        frame.dispose();
    }

    public void setValue(int n) {
        progressBar.setValue(n);
    }


	private void createAndShowGUI(String title) {
		frame = new JFrame(title);
		// The close button does nothing, so only exit() removes the window.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setContentPane(this);
		frame.setLocation(300, 300);
		frame.setSize(320, 70);
		frame.setResizable(false);
        ImageIcon i3scicon = new ImageIcon(getClass().getResource("images/i3scicon.gif"));
		frame.setIconImage(i3scicon.getImage());
		frame.setVisible(true);

	}

}
