import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// SKELETON: signatures only, to be written
public class MetaDataList {
	public MetaDataList() {}
	public MetaDataList(MetaDataList other) {}
	public void copy(MetaDataList other) {}
	public int getCnt() { return 0; }
	public String getName(int i) { return null; }
	public int getType(int i) { return 0; }
	public void setName(int i, String name) {}
	public void setType(int i, int type) {}
	public void delete(int i) {}
	public void addMember(String name, int type, Number value, ArrayList<String> enumStrings) {}
	public int nameExists(String name) { return -1; }
	public ArrayList<String> getEnumStrings(int i) { return null; }
	public void setEnumStrings(int i, ArrayList<String> s) {}
	public boolean enumStringExists(int i, String s, int exceptIndex) { return false; }
	public void addLeftRight() {}
	public Number getValue(String name, int type) { return null; }
	public String getDatabaseName() { return null; }
	public void setDatabaseName(String s) {}
	public String getDatabaseType() { return "generic"; }
	public void setDatabaseType(String s) {}
	/** FingerPrint's number for the database type: whale tail 2, dorsal fin 1, generic 0. */
	public int getDatabaseTypeNumber() { return 0; }
	public String getStartHint() { return null; }
	public void setStartHint(String s) {}
	public String getFinishHint() { return null; }
	public void setFinishHint(String s) {}
	public String getFileName() { return null; }
	public void setFileName(String s) {}
	public void readData(DataInputStream in) throws IOException {}
	public void writeData(DataOutputStream out) throws IOException {}
	public void writeXML() throws Exception {}
}
