// SKELETON: signatures only, to be written
public class CompareResults {
	/** Shows the query of sp beside the stored fingerprint foundPath, compared on whatToMatch. */
	public CompareResults(SharkPanel sp, String foundPath, double score, int whatToMatch) {}
	public SharkPanel getSharkPanel() { return null; }
	/** The number of comparison windows open. */
	public static int getCount() { return 0; }
	/** Closes every comparison window. */
	public static void closeAll() {}
}
