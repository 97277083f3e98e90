import javax.swing.JOptionPane;
import javax.swing.JPanel;

// SKELETON: signatures only, to be written
public class SharkPanel extends JPanel {
	I3SC i3s;
	int orientation = 0;   // whatToMatch of the last search
	public SharkPanel(I3SC i3s, String dbDir) { this.i3s = i3s; }
	public void setDatabase(String dir) {}
	public MetaDataList getMetaDataList() { return null; }
	public String getDatabaseName() { return null; }
	public String getDatabaseType() { return null; }
	public boolean updateImage(String file, StringBuffer sb) { return false; }
	public void undoAction() {}
	public void redoAction() {}
	public void editCommentField() {}
	public boolean writeFingerprint(StringBuffer sb) { return false; }
	public boolean getFileSaved() { return true; }
	public boolean imageOk() { return false; }
	public boolean fpOk(StringBuffer sb) { return false; }
	public FingerPrint getFingerPrint() { return null; }
	public boolean insertInDatabase(StringBuffer sb) { return false; }
	public boolean compareWithDatabase(int orient, MetaDataCompareList mdcl, StringBuffer sb) { return false; }

	public void doVisualComparison(int index, double score) {
		if (CompareResults.getCount() >= I3SC.MAX_VIEWS) {
			JOptionPane.showMessageDialog(I3SC.frame, "At most " + I3SC.MAX_VIEWS + " comparison windows can be open. Please close one first.");
			return;
		}
		new CompareResults(this, i3s.getDatabase().getDatabase().get(index).getFileName(), score, orientation);
	}

	public void killResultWindows() {
		CompareResults.closeAll();
		if (ShowResults.dialog != null) { ShowResults.dialog.dispose(); }
		ShowResults.dialog = null;
	}

	public void close() {}
	public void printFile() {}
	public void setWarnMouseDrag(boolean b) {}
}
