import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading and searching a generic database folder made by the test, as I3SC does it. */
class DatabaseTest {

	@TempDir
	Path dir;

	/**
	 * The prefs outlive the test, so values a test changes are put back here.
	 */
	@AfterEach
	void restorePrefs() {
		I3SCPrefs.putTop50(true);
		I3SCPrefs.putLogging(false);
	}

	/** metadata.xml of a generic database with one yes/no member "Adult". */
	private void writeMetadata() throws Exception {
		// metadata.xml is what makes the folder a database; this one is of the generic type.
		Files.writeString(dir.resolve("metadata.xml"), "<?xml version=\"1.0\"?>\n<i3s><species type=\"Test db\">"
				+ "<database>generic</database><startHint>Start</startHint><finishHint>Finish</finishHint>"
				+ "<metadata><name>Adult</name><type>yesno</type></metadata></species></i3s>\n");
	}

	/** A contour of 200 points from (0,0) to (199,0); shape 1 is one arch, shape 2 a wave. */
	private static FingerPrint contour(String fgpPath, int shape) {
		FingerPrint fp = new FingerPrint(0, null);
		fp.read(fgpPath, new StringBuffer());      // a missing file only sets the file name
		int[] x = new int[200], y = new int[200];
		for (int i = 0; i < 200; i++) {
			double t = i / 199.0;
			x[i] = i;
			// Both shapes end at y 0, since sin 0, sin π and sin 3π are 0. Shape 1 rises 60
			// pixels, and shape 2 swings 40 pixels either way.
			y[i] = (int) Math.round(shape == 1 ? -60 * Math.sin(Math.PI * t) : -40 * Math.sin(3 * Math.PI * t));
		}
		fp.add(x, y, 200);
		fp.setFinal();
		return fp;
	}

	private static void writeImage(File f) throws Exception {
		// Any readable picture will do, so a black 8x8 one is used.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	/** Picture, thumbnail and fingerprint <sub>/<name>.*, so ScanDir shows no dialog. */
	private String entry(String sub, String name, int shape, int adult) throws Exception {
		File d = dir.resolve(sub).toFile();
		d.mkdirs();
		writeImage(new File(d, name + ".jpg"));
		writeImage(new File(d, name + "_thmb.jpg"));
		String fgp = new File(d, name + ".fgp").getPath();
		FingerPrint fp = contour(fgp, shape);
		fp.getMetaDataList().addMember("Adult", 0, adult, null);
		StringBuffer sb = new StringBuffer();
		// If writing fails, the entry would silently be missing from the database.
		assertTrue(fp.write(sb), sb.toString());
		return fgp;
	}

	/** The database as the program reads it: the I3SC constructor runs Database.read in its worker. */
	private Database read() {
		// Building I3SC reads the folder; the database is taken from it afterwards.
		return new I3SC(new ShowSplash(), dir.toString()).getDatabase();
	}

	private static String path(String resultLine) {
		// Everything before the last tab is the fingerprint path.
		return resultLine.substring(0, resultLine.lastIndexOf('\t'));
	}

	@Test
	void readCountsEntriesAndLeavesOutBrokenFgp() throws Exception {
		writeMetadata();
		entry("a", "a", 1, 1);
		entry("b", "b", 2, 2);
		File c = dir.resolve("c").toFile();
		c.mkdirs();
		writeImage(new File(c, "broken.jpg"));
		writeImage(new File(c, "broken_thmb.jpg"));
		Files.writeString(new File(c, "broken.fgp").toPath(), "not a fingerprint");

		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Reading reports the broken file on stderr, so stderr is captured here and restored even
		// if reading throws.
		System.setErr(new PrintStream(log, true));
		Database db;
		try {
			db = read();
		} finally {
			System.setErr(err);
		}
		// The count is 2, not 3, because the broken fingerprint is left out.
		assertEquals(2, db.getCnt());
		assertEquals(dir.toString(), db.getCurrentDir());
		assertTrue(log.toString().contains("broken.fgp"), log.toString());
		for (FingerPrint fp : db.getDatabase()) {
			assertFalse(fp.getFileName().endsWith("broken.fgp"));
		}
		// a picture whose content no reader knows (ScanDir makes no thumbnail of it, and says so)
		File empty = new File(c, "empty.jpg");
		empty.createNewFile();
		assertNull(ScanDir.loadAndScale(empty.getPath(), 400, 300));
	}

	@Test
	void searchRanksStoredCopyFirstAndCriterionLeavesOutOthers() throws Exception {
		writeMetadata();
		String a = entry("a", "a", 1, 1);
		String b = entry("b", "b", 2, 2);
		Database db = read();
		FingerPrint query = contour(dir.resolve("query.fgp").toString(), 1);
		// Logging must be on before compare for the log file to appear.
		I3SCPrefs.putLogging(true);

		// no criterion: both, the copy of the query's shape first, rows, scores and entries agree
		db.compare(query, 0, new MetaDataCompareList());
		String[] res = db.getResultListFgp();
		assertEquals(2, res.length);
		assertEquals(a, path(res[0]));
		assertEquals(b, path(res[1]));
		// compare also reorders the database list to match the result order.
		assertEquals(a, db.getDatabase().get(0).getFileName());
		assertTrue(db.getScore(0) < db.getScore(1));

		// the ranked list went to a log file in the database folder
		File[] logs = dir.toFile().listFiles((d, n) -> n.endsWith(".log"));
		assertEquals(1, logs.length);
		assertTrue(Files.readString(logs[0].toPath()).contains(a));

		// Adult equals No: the best shape (Adult Yes) is left out
		MetaDataCompareList mdcl = new MetaDataCompareList();
		mdcl.addMember("Adult", 0, 2, 1);
		db.compare(query, 0, mdcl);
		res = db.getResultListFgp();
		assertEquals(1, res.length);
		assertEquals(b, path(res[0]));
		assertEquals(b, db.getDatabase().get(0).getFileName());
	}

	@Test
	void top50CutsResultList() throws Exception {
		writeMetadata();
		entry("a", "a", 1, 1);
		Path sub = dir.resolve("a");
		// 51 copies plus a make 52 entries, two above the top 50 cut.
		for (int i = 0; i < 51; i++) {
			Files.copy(sub.resolve("a.fgp"), sub.resolve("c" + i + ".fgp"));
			Files.copy(sub.resolve("a.jpg"), sub.resolve("c" + i + ".jpg"));
			Files.copy(sub.resolve("a_thmb.jpg"), sub.resolve("c" + i + "_thmb.jpg"));
		}
		Database db = read();
		assertEquals(52, db.getCnt());
		FingerPrint query = contour(dir.resolve("query.fgp").toString(), 1);

		I3SCPrefs.putTop50(true);
		db.compare(query, 0, new MetaDataCompareList());
		assertEquals(50, db.getResultListFgp().length);
		// The same compare gives 52 after the switch, so top 50 is applied when the list is
		// fetched, not in compare.
		I3SCPrefs.putTop50(false);
		assertEquals(52, db.getResultListFgp().length);
	}

	/** The first component of class c in a showing dialog, waiting up to 10 s. */
	static <T extends Component> T find(Class<T> c) throws Exception {
		// 100 tries 100 ms apart give the 10 s.
		for (int k = 0; k < 100; k++) {
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs are searched, which is where JFileChooser and the list
				// sit.
				Component t = w.isShowing() && w instanceof JDialog ? findIn(((JDialog) w).getContentPane(), c::isInstance) : null;
				if (t != null) {
					return c.cast(t);
				}
			}
			Thread.sleep(100);
		}
		// fail throws; its generic return only satisfies the return type.
		return fail("no dialog with " + c.getName());
	}

	private static Component findIn(Component comp, Predicate<Component> p) {
		if (p.test(comp)) {
			return comp;
		}
		if (comp instanceof Container) {
			for (Component child : ((Container) comp).getComponents()) {
				Component t = findIn(child, p);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void approve(File folder) throws Exception {
		JFileChooser fc = find(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> { fc.setSelectedFile(folder); fc.approveSelection(); });
	}

	@Test
	void selectExistingAddsFolderAndEditListRemovesIt() throws Exception {
		writeMetadata();
		// Select existing database: the chosen folder holds metadata.xml and is added to the list
		CompletableFuture<String> chosen = new CompletableFuture<>();
		// selectExisting blocks in its modal chooser, so it runs later on the event thread while
		// this thread drives the chooser.
		SwingUtilities.invokeLater(() -> chosen.complete(DbManager.selectExisting()));
		approve(dir.toFile());
		assertEquals(dir.toString(), chosen.get(10, TimeUnit.SECONDS));
		assertTrue(Arrays.asList(DbManager.allDataDirs()).contains(dir.toString()));

		// Edit database list: select it, Remove, Close
		SwingUtilities.invokeLater(DbManager::editList);
		JList list = find(JList.class);
		JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(list);
		// Remove must come before Close, both in one task on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedValue(dir.toString(), false);
			for (String text : new String[] {"Remove", "Close"}) {
				((AbstractButton) findIn(dialog.getContentPane(),
						k -> k instanceof AbstractButton && ((AbstractButton) k).getText().equals(text))).doClick();
			}
		});
		assertFalse(dialog.isShowing());
		assertFalse(Arrays.asList(DbManager.allDataDirs()).contains(dir.toString()));
	}
}
