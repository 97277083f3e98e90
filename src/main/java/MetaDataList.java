import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/////////////////////////////////////////////////////////////////////////////////////////
//
//	 class MetaDataList
//	 - the metadata of a database (name, type, hints, the metadata.xml path) and an
//	   ordered list of members, each with a name, a type, the strings of a custom type
//	   and the value filled in for one picture
//	 - types: 0 yes/no, 1 number, 2 small/medium/large, 3 custom (enum)
//	 - values: a 1-based Integer index for types 0, 2 and 3 (Yes=1, No=2; Left=1,
//	   Right=2), a Double for type 1; -1 means not filled in
//
/////////////////////////////////////////////////////////////////////////////////////////
public class MetaDataList
{
	/** The type names used in metadata.xml, indexed by member type. */
	private static final String[] xmlTypes = {"yesno", "number", "smallmediumlarge", "enum"};

	/**
	 * One entry of the ordered member list. Its value's class follows its type.
	 */
	private static class Member
	{
		String name;
		int type;
		ArrayList<String> enumStrings;	// only for type 3
		Number value;
	}

	private String databaseName = null;
	private String databaseType = "generic";
	private String startHint = null;
	private String finishHint = null;
	private String fileName = null;
	private ArrayList<Member> members = new ArrayList<Member>();

	public MetaDataList() {}

	/** A deep copy of other, so editing the copy leaves other as it was. */
	public MetaDataList(MetaDataList other)
	{
		copy(other);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        copy
	//	 Description: make this list a deep copy of other (enum string lists included)
	/////////////////////////////////////////////////////////////////////////////////////
	public void copy(MetaDataList other)
	{
		databaseName = other.databaseName;
		databaseType = other.databaseType;
		startHint = other.startHint;
		finishHint = other.finishHint;
		fileName = other.fileName;
		members = new ArrayList<Member>(other.members.size());
		for(Member o : other.members) {
			// The string list is copied so that edits through getEnumStrings on one list never
			// reach the other.
			ArrayList<String> s = (o.enumStrings == null) ? null : new ArrayList<String>(o.enumStrings);
			// Integer and Double are immutable, so sharing the value objects keeps the copy deep.
			addMember(o.name, o.type, o.value, s);
		}
	}

	public int getCnt() { return members.size(); }
	public String getName(int i) { return members.get(i).name; }
	public int getType(int i) { return members.get(i).type; }
	public void setName(int i, String name) { members.get(i).name = name; }

	/** Changes the type of member i; its value becomes not filled in. */
	public void setType(int i, int type)
	{
		members.get(i).type = type;
		// Keeping the old value would read it under the new type, e.g. a yes/no 2 as the number
		// 2.0.
		members.get(i).value = unfilled(type);
	}

	/**
	 * Members after i move down one index.
	 */
	public void delete(int i) { members.remove(i); }

	/** Appends a member; a null value means not filled in (-1). */
	public void addMember(String name, int type, Number value, ArrayList<String> enumStrings)
	{
		Member m = new Member();
		m.name = name;
		m.type = type;
		m.enumStrings = enumStrings;
		m.value = (value == null) ? unfilled(type) : value;
		members.add(m);
	}

	/** The index of the member called name, or -1. */
	public int nameExists(String name)
	{
		for(int i = 0; i < members.size(); i++) {
			// Exact, case-sensitive comparison. The first match wins when names repeat.
			if(members.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The live list of strings of custom member i (null for other types): edits go into this list. */
	public ArrayList<String> getEnumStrings(int i) { return members.get(i).enumStrings; }
	public void setEnumStrings(int i, ArrayList<String> s) { members.get(i).enumStrings = s; }

	/** True when custom member i holds the string s at an index other than exceptIndex. */
	public boolean enumStringExists(int i, String s, int exceptIndex)
	{
		ArrayList<String> e = members.get(i).enumStrings;
		// A null list (non-custom types) gives false. An exceptIndex of -1 checks every string.
		for(int j = 0; e != null && j < e.size(); j++) {
			if(j != exceptIndex && e.get(j).equals(s)) {
				return true;
			}
		}
		return false;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        addLeftRight
	//	 Description: make sure the dorsal fin member "View" exists as the custom type
	//	              Left (1), Right (2)
	/////////////////////////////////////////////////////////////////////////////////////
	public void addLeftRight()
	{
		ArrayList<String> lr = new ArrayList<String>(2);
		lr.add("Left");
		lr.add("Right");
		int i = nameExists("View");
		if(i == -1) {
			addMember("View", 3, null, lr);
		}
		else if(getType(i) != 3 || !lr.equals(getEnumStrings(i))) {
			setType(i, 3);
			setEnumStrings(i, lr);
		}
	}

	/** The value of the member with this name and type (-1 when not filled in), or null when there is none. */
	public Number getValue(String name, int type)
	{
		for(Member m : members) {
			// Both name and type must match. The first such member wins.
			if(m.name.equals(name) && m.type == type) {
				return m.value;
			}
		}
		return null;
	}

	/** Sets the value of member i: a 1-based Integer for types 0, 2, 3, a Double for type 1, -1 for none. */
	public void setValue(int i, Number value) { members.get(i).value = value; }

	public String getDatabaseName() { return databaseName; }
	public void setDatabaseName(String s) { databaseName = s; }
	public String getDatabaseType() { return databaseType; }
	public void setDatabaseType(String s) { databaseType = s; }

	/** FingerPrint's number for the database type: whale tail 2, dorsal fin 1, generic 0. */
	public int getDatabaseTypeNumber()
	{
		// Exact, case-sensitive. Every other type string gives 0.
		if(databaseType.compareTo("whale tail") == 0) return 2;
		if(databaseType.compareTo("dorsal fin") == 0) return 1;
		return 0;
	}

	public String getStartHint() { return startHint; }
	public void setStartHint(String s) { startHint = s; }
	public String getFinishHint() { return finishHint; }
	public void setFinishHint(String s) { finishHint = s; }
	public String getFileName() { return fileName; }
	public void setFileName(String s) { fileName = s; }

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        readData
	//	 Description: replace the members by those stored in a fingerprint file, in the
	//	              layout of writeData
	/////////////////////////////////////////////////////////////////////////////////////
	public void readData(DataInputStream in) throws IOException
	{
		// Only the members are replaced. The database name, type, hints and file name stay as they
		// were.
		members = new ArrayList<Member>();
		// A file cut short throws EOFException, keeping the members read so far.
		int cnt = in.readInt();
		for(int i = 0; i < cnt; i++) {
			String name = in.readUTF();
			int type = in.readInt();
			ArrayList<String> s = null;
			if(type == 3) {
				int n = in.readInt();
				s = new ArrayList<String>();
				for(int j = 0; j < n; j++) {
					s.add(in.readUTF());
				}
			}
			// Must mirror writeData: a double for type 1, an int for every other type.
			Number value = (type == 1) ? (Number)Double.valueOf(in.readDouble()) : (Number)Integer.valueOf(in.readInt());
			addMember(name, type, value, s);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        writeData
	//	 Description: write the members into a fingerprint file: the count, then per
	//	              member name (UTF), type, for type 3 the string count and strings,
	//	              and the value (double for type 1, int otherwise)
	/////////////////////////////////////////////////////////////////////////////////////
	public void writeData(DataOutputStream out) throws IOException
	{
		out.writeInt(members.size());
		for(Member m : members) {
			out.writeUTF(m.name);
			out.writeInt(m.type);
			if(m.type == 3) {
				// A type 3 member must have a non-null string list here.
				out.writeInt(m.enumStrings.size());
				for(String s : m.enumStrings) {
					out.writeUTF(s);
				}
			}
			if(m.type == 1) {
				// The not-filled-in -1 is written as -1.0 and read back as Double -1.
				out.writeDouble(m.value.doubleValue());
			}
			else {
				// intValue truncates, so a member's value must be an Integer for every type but 1.
				out.writeInt(m.value.intValue());
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        writeXML
	//	 Description: write the database definition to getFileName() in the form that
	//	              MetaDataXML reads: a species element (attribute type = the name)
	//	              with database, startHint, finishHint and one metadata element per
	//	              member (name, type; the values of an enum inside its type element).
	//	              Tags without text are left out, since they cannot be read back.
	/////////////////////////////////////////////////////////////////////////////////////
	public void writeXML() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element species = doc.createElement("species");
		// A null name leaves out the type attribute.
		if(databaseName != null) {
			species.setAttribute("type", databaseName);
		}
		doc.appendChild(species);
		addTag(doc, species, "database", databaseType);
		addTag(doc, species, "startHint", startHint);
		addTag(doc, species, "finishHint", finishHint);
		for(Member m : members) {
			Element md = doc.createElement("metadata");
			species.appendChild(md);
			addTag(doc, md, "name", m.name);
			// xmlTypes entries are never blank, so type is not null here. A type outside 0..3
			// throws ArrayIndexOutOfBoundsException.
			Element type = addTag(doc, md, "type", xmlTypes[m.type]);
			if(m.type == 3) {
				for(String s : m.enumStrings) {
					addTag(doc, type, "value", s);
				}
			}
		}

		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets both the written bytes and the encoding named in the XML declaration.
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// The stream is closed even when transform throws. A failure can leave a partly written
		// file.
		try (OutputStream os = new FileOutputStream(fileName)) {
			t.transform(new DOMSource(doc), new StreamResult(os));
		}
	}

	/** Appends the element tag holding text to parent; when text is null or blank nothing is appended. */
	private static Element addTag(Document doc, Element parent, String tag, String text)
	{
		// Text made only of whitespace counts as blank.
		if(text == null || text.trim().length() == 0) {
			return null;
		}
		Element e = doc.createElement(tag);
		e.appendChild(doc.createTextNode(text));
		parent.appendChild(e);
		return e;
	}

	/** The not-filled-in value of a type: Double -1 for a number, Integer -1 otherwise. */
	private static Number unfilled(int type)
	{
		// The class must match the type: writeData writes a double for type 1 and an int
		// otherwise.
		return (type == 1) ? (Number)Double.valueOf(-1) : (Number)Integer.valueOf(-1);
	}
}
