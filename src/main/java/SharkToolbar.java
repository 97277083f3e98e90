import javax.swing.JToolBar;

// SKELETON: signatures only, to be written
public class SharkToolbar {
	public SharkToolbar(I3SC i3s) {}
	public JToolBar createToolBar() { return new JToolBar(); }
	public void setMessage(String s) {}
	public void setExclamation(boolean b) {}
	public void setAccordingToFp(FingerPrint fp) {}
	public void setToNeutral() {}
	public void setZoomPercentage(double level) {}
	public void enableDoubleContourButtons(boolean b) {}
}
