import java.util.ArrayList;

// SKELETON: signatures only, to be written
public class Database {
	public Database(String dir) {}
	public void read(I3SC.ReadDatabaseCall rdc) {}
	public void reset() {}
	public int getCnt() { return 0; }
	public String getCurrentDir() { return null; }
	public boolean changeDatabase(String dir) { return false; }
	public ArrayList<FingerPrint> getDatabase() { return null; }
	public String[] getResultListFgp() { return new String[0]; }
	public double getScore(int i) { return 0; }
	/** Scores every entry that meets mdcl against query and sorts the entries, best first. */
	public void compare(FingerPrint query, int whatToMatch, MetaDataCompareList mdcl) {}
}
