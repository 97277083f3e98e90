import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The fingerprints stored in one database folder (its metadata.xml and one level of subfolders
 * with picture, .fgp and thumbnail). After a search the list is sorted best first, so a row of
 * the result list is also the index into getDatabase() and getScore().
 */
public class Database {

	static final int TOP = 50;          // entries shown when Top 50 is on

	private String currentDir;
	private ArrayList<FingerPrint> database = new ArrayList<FingerPrint>();

	///////////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////////
	public Database(String dir) {
		currentDir = dir;
	}

	///////////////////////////////////////////////////////////////////////////////
	//	 Name:        read
	//	 Description: read every .fgp of the database folder; the type comes from
	//	              metadata.xml. A file that cannot be read is left out and its
	//	              message goes to standard error (the error log).
	///////////////////////////////////////////////////////////////////////////////
	public void read(I3SC.ReadDatabaseCall rdc) {
		ArrayList<FingerPrint> list = new ArrayList<FingerPrint>();
		// MetaDataXML shows its own message when metadata.xml is missing or broken
		MetaDataList mdl = new MetaDataXML(currentDir + File.separator + "metadata.xml").read();
		// Without readable metadata the database is left empty, not unchanged.
		if (mdl == null) {
			database = list;
			return;
		}
		// Every fingerprint takes the database type from metadata.xml, not from its own file.
		int type = mdl.getDatabaseTypeNumber();

		ArrayList<File> files = new ArrayList<File>();
		new ScanDir(currentDir, files);
		for (int i = 0; i < files.size(); i++) {
			StringBuffer sb = new StringBuffer();
			FingerPrint fp = new FingerPrint(type, null);
			if (fp.read(files.get(i).getAbsolutePath(), sb)) {
				list.add(fp);
			} else {
				System.err.println(sb);
			}
			// Percent done. Example: 3 files report 33, 66 and 100. An empty folder reports
			// nothing.
			rdc.reportProgress((100 * (i + 1)) / files.size());
		}
		database = list;
	}

	/** Empties the list; read fills it again. */
	public void reset() {
		database = new ArrayList<FingerPrint>();
	}

	public int getCnt() {
		return database.size();
	}

	public String getCurrentDir() {
		return currentDir;
	}

	/**
	 * Switches to the folder dir, or with null to one the user picks from the known databases.
	 * Returns false when nothing was chosen or the folder cannot be used. The caller reads it.
	 */
	public boolean changeDatabase(String dir) {
		if (dir == null) {
			dir = DbManager.selectFromList();
		}
		if (dir == null || !I3SC.checkAndPrepareDataDir(dir)) {
			return false;
		}
		currentDir = dir;
		return true;
	}

	/** The stored fingerprints, in result order after a search. */
	public ArrayList<FingerPrint> getDatabase() {
		return database;
	}

	/** "fgpPath\tscore" for every entry that matched the last search, best first (the first 50 with Top 50). */
	public String[] getResultListFgp() {
		int n = 0;
		// Counts the leading entries scored below NO_MATCH. This relies on the sort having put
		// every NO_MATCH entry after them.
		while (n < database.size() && database.get(n).getTotalScore() < FingerPrint.NO_MATCH) {
			n++;
		}
		if (I3SCPrefs.getTop50() && n > TOP) {
			n = TOP;
		}
		String[] result = new String[n];
		for (int i = 0; i < n; i++) {
			// Row i of this list is also index i of getDatabase() and getScore().
			result[i] = database.get(i).getFileName() + "\t" + String.format("%.3f", getScore(i));
		}
		return result;
	}

	public double getScore(int i) {
		return database.get(i).getTotalScore();
	}

	/** Scores every entry that meets mdcl against query and sorts the entries, best first. */
	public void compare(FingerPrint query, int whatToMatch, MetaDataCompareList mdcl) {
		for (int i = 0; i < database.size(); i++) {
			FingerPrint fp = database.get(i);
			// a failed metadata match sets the score to NO_MATCH
			if (fp.match(mdcl, false)) {
				// a dorsal fin seen from the other side is compared mirrored
				boolean mirror = (fp.getDbType() == 1 && fp.differentViews(query));
				fp.match(query, whatToMatch, true, mirror);
			}
		}
		// Sorts by FingerPrint's own ordering; the result list and the row-to-index rule rely on
		// it putting the best first.
		Collections.sort(database);
		if (I3SCPrefs.getLogging()) {
			writeLog(query);
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//	 Name:        writeLog
	//	 Description: write the ranked list of the last search to a file in the
	//	              database folder
	///////////////////////////////////////////////////////////////////////////////
	private void writeLog(FingerPrint query) {
		// FileWriter without append replaces a log of the same name.
		File f = new File(currentDir, "I3SC_search" + LogFile.extension() + ".log");
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(f));
			pw.println("Search results for " + query.getFileName());
			// The log holds the same rows as the result list, so Top 50 limits it too.
			String[] result = getResultListFgp();
			for (int i = 0; i < result.length; i++) {
				pw.println((i + 1) + "\t" + result[i]);
			}
			pw.close();
		} catch (IOException e) {
			System.err.println("Error while writing search log " + f + ": " + e.toString());
		}
	}
}
