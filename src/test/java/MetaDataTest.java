import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetaDataTest {

	/** A dorsal fin definition with one member of each type, a custom one and View (Left, Right). */
	private static MetaDataList definition() {
		MetaDataList l = new MetaDataList();
		l.setDatabaseName("Fins & <Co>");
		l.setDatabaseType("dorsal fin");
		l.setStartHint("Point out the top of the dorsal fin.");
		l.setFinishHint("Point out the back & base.");
		l.addMember("Sex", 0, null, null);
		l.addMember("Length", 1, null, null);
		l.addMember("Size", 2, null, null);
		l.addMember("Colour", 3, null, new ArrayList<>(Arrays.asList("Grey", "Black & white", "Spotted")));
		l.addLeftRight();
		return l;
	}

	/** Reads metadata.xml through MetaDataXML; a parse error would show a dialog, hence the timeout. */
	private static MetaDataList readXML(Path file) {
		// assertTimeoutPreemptively runs the read on another thread and abandons it after 30 s, so
		// a modal dialog fails the test instead of hanging it.
		return assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new MetaDataXML(file.toString()).read());
	}

	@Test
	void writeXmlReadsBackEqualThroughMetaDataXML(@TempDir Path dir) throws Exception {
		MetaDataList l = definition();
		l.setFileName(dir.resolve("metadata.xml").toString());
		l.writeXML();

		MetaDataList r = readXML(dir.resolve("metadata.xml"));
		assertNotNull(r);
		assertEquals("Fins & <Co>", r.getDatabaseName());
		assertEquals("dorsal fin", r.getDatabaseType());
		// The type "dorsal fin" is expected to read back as type number 1.
		assertEquals(1, r.getDatabaseTypeNumber());
		assertEquals(l.getStartHint(), r.getStartHint());
		assertEquals(l.getFinishHint(), r.getFinishHint());
		// Four members added here plus View from addLeftRight make 5.
		assertEquals(5, r.getCnt());
		for (int i = 0; i < l.getCnt(); i++) {
			assertEquals(l.getName(i), r.getName(i));
			assertEquals(l.getType(i), r.getType(i));
			assertEquals(l.getEnumStrings(i), r.getEnumStrings(i));
		}
		// nameExists gives the member's index, which getEnumStrings takes.
		assertEquals(Arrays.asList("Left", "Right"), r.getEnumStrings(r.nameExists("View")));

		// A missing hint is left out rather than written as an empty tag, which could not be read.
		MetaDataList e = new MetaDataList();
		e.setDatabaseName("Plain");
		e.setFinishHint("");
		e.setFileName(dir.resolve("plain.xml").toString());
		e.writeXML();
		r = readXML(dir.resolve("plain.xml"));
		assertNotNull(r);
		// With no type set, the file reads back as "generic" with no members.
		assertEquals("generic", r.getDatabaseType());
		assertNull(r.getStartHint());
		assertEquals(0, r.getCnt());
	}

	@Test
	void fingerprintKeepsMetadataValuesAndCommentThroughWriteAndRead(@TempDir Path dir) {
		String path = dir.resolve("fin.fgp").toString();
		StringBuffer sb = new StringBuffer();
		FingerPrint fp = new FingerPrint(1, null);
		assertTrue(fp.read(path, sb), sb.toString());  // a new file: sets the name only
		MetaDataList mdl = fp.getMetaDataList();
		// The definition is copied into the fingerprint's own list, so the values set through mdl
		// below are the ones written.
		mdl.copy(definition());

		int n = 200;
		int[] x = new int[n], y = new int[n];
		for (int i = 0; i < n; i++) {
			x[i] = 10 + i;
			// 200 points with x rising from 10 to 209 and y swinging 40 around 100, e.g. i = 0
			// gives (10, 100).
			y[i] = 100 + (int) Math.round(40 * Math.sin(i / 30.0));
		}
		fp.handleClick(x[0], y[0]);
		fp.add(x, y, n);
		assertTrue(fp.flukeReadyToFinalize());
		fp.setFinal();

		// A dorsal fin picture cannot be written before View is filled in.
		sb.setLength(0);
		assertFalse(fp.write(sb));
		assertTrue(sb.toString().contains("'view'"), sb.toString());

		// Indices come from nameExists, so a misspelt name would give -1 here.
		mdl.setValue(mdl.nameExists("Sex"), 2);
		mdl.setValue(mdl.nameExists("Length"), 12.5);
		mdl.setValue(mdl.nameExists("Colour"), 2);
		mdl.setValue(mdl.nameExists("View"), 2);
		// Accented text checks that the comment keeps its characters through write and read.
		fp.getComment().append("Québec, côte-nord");
		sb.setLength(0);
		assertTrue(fp.write(sb), sb.toString());

		FingerPrint back = new FingerPrint(1, null);
		sb.setLength(0);
		assertTrue(back.read(path, sb), sb.toString());
		assertEquals("Québec, côte-nord", back.getComment().toString());
		MetaDataList r = back.getMetaDataList();
		assertEquals(5, r.getCnt());
		assertEquals(Integer.valueOf(2), r.getValue("Sex", 0));
		assertEquals(Double.valueOf(12.5), r.getValue("Length", 1));
		// A value never set reads back as -1.
		assertEquals(Integer.valueOf(-1), r.getValue("Size", 2));  // never filled in
		assertEquals(Integer.valueOf(2), r.getValue("Colour", 3));
		assertEquals(Integer.valueOf(2), r.getValue("View", 3));
		// getValue matches both name and type, so Length asked for as type 0 gives null.
		assertNull(r.getValue("Length", 0));  // the name with another type is no member
		assertEquals(Arrays.asList("Grey", "Black & white", "Spotted"), r.getEnumStrings(r.nameExists("Colour")));
		assertTrue(back.readyForProcessing(sb), sb.toString());
	}

	@Test
	void newDatabaseEditorSavesItsEditsIntoTheCallersList(@TempDir Path dir) throws Exception {
		MetaDataList mdl = new MetaDataList();
		mdl.setFileName(dir.resolve("metadata.xml").toString());
		mdl.setDatabaseName("Fins");
		mdl.setDatabaseType("generic");
		mdl.setStartHint("Start");
		mdl.setFinishHint("Finish");
		// as DbManager.makeNew opens it; the editor is modal, so it is driven from here
		SwingUtilities.invokeLater(() -> new MetaDataEditor(mdl, true));
		MetaDataEditor ed = DatabaseTest.find(MetaDataEditor.class);
		// Components are touched only on the event thread; the open modal editor keeps that thread
		// handling events, so this runs while it is showing.
		SwingUtilities.invokeAndWait(() -> {
			ed.db.setSelectedIndex(1);  // dorsal fin: its hints and the member View
			ed.save.doClick();
		});
		assertFalse(ed.isShowing());
		assertEquals("dorsal fin", mdl.getDatabaseType());
		assertNotEquals(-1, mdl.nameExists("View"));
		// Saving also wrote the file named on the list at the start.
		assertEquals("dorsal fin", readXML(dir.resolve("metadata.xml")).getDatabaseType());
	}

	/**
	 * sel 0 is "don't care", 1 "equals", 2 "the picture's value is less than value", 3 "greater
	 * than"; the boolean given to match is "complete".
	 */
	private static MetaDataCompareList crit(String name, int type, Number value, int sel) {
		MetaDataCompareList c = new MetaDataCompareList();
		c.addMember(name, type, value, sel);
		return c;
	}

	@Test
	void compareListAppliesEachCriterion() {
		MetaDataList p = new MetaDataList();
		p.addMember("Sex", 0, 1, null);
		p.addMember("Length", 1, 12.5, null);
		p.addMember("Size", 2, 2, null);
		p.addMember("Colour", 3, null, new ArrayList<>(Arrays.asList("Grey", "Black")));  // not filled in

		assertTrue(crit("Sex", 0, 2, 0).match(p, true));   // don't care
		assertTrue(crit("Sex", 0, 1, 1).match(p, true));   // equals
		assertFalse(crit("Sex", 0, 2, 1).match(p, false));
		assertTrue(crit("Length", 1, 12.5, 1).match(p, true));
		// The picture's Size 2 is less than 3, so this holds; 2 is not less than 2 below.
		assertTrue(crit("Size", 2, 3, 2).match(p, true));  // less than
		assertFalse(crit("Size", 2, 2, 2).match(p, false));
		assertTrue(crit("Length", 1, 12.0, 3).match(p, true)); // greater than
		assertFalse(crit("Length", 1, 12.5, 3).match(p, false));
		// An empty number field is no criterion, even with complete.
		assertTrue(crit("Length", 1, -1.0, 1).match(p, true));
		assertTrue(crit("Length", 1, -1.0, 2).match(p, true));
		// An unfilled value, or a member the picture lacks, fails only when complete.
		assertTrue(crit("Colour", 3, 1, 1).match(p, false));
		assertFalse(crit("Colour", 3, 1, 1).match(p, true));
		assertTrue(crit("Tail", 0, 1, 1).match(p, false));
		assertFalse(crit("Tail", 0, 1, 1).match(p, true));

		// Every criterion must hold.
		MetaDataCompareList all = crit("Sex", 0, 1, 1);
		all.addMember("Length", 1, 20.0, 2);
		all.addMember("Size", 2, 1, 3);
		assertTrue(all.match(p, true));
		// A second criterion on the same name is kept and checked too; Sex 1 cannot equal 2, so
		// the list fails.
		all.addMember("Sex", 0, 2, 1);
		assertFalse(all.match(p, false));
	}
}
