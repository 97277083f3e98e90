// SKELETON: signatures only, to be written
public class DbManager {
	public static String[] allDataDirs() { return null; }
	public static String makeNew() { return null; }
	public static String selectExisting() { return null; }
	public static String selectFromList() { return null; }
	public static void editList() {}
}
