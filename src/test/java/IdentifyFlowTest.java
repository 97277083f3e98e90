import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Search, visual comparison and Identify, joined as the program joins them. */
class IdentifyFlowTest {

	/** The clicks that trace each picture: a start, the points, a click on the end to finalise. */
	static final int[][] QUERY = { { 10, 150 }, { 120, 30 }, { 230, 150 }, { 230, 150 } };
	/**
	 * The wave has two peaks, unlike the single arch of QUERY.
	 */
	static final int[][] OTHER = { { 10, 150 }, { 60, 60 }, { 120, 150 }, { 180, 60 }, { 230, 150 }, { 230, 150 } };

	Path pics;
	I3SC i3sc;
	SharkPanel sp;

	/**
	 * A generic database with an other shape d and a copy of the query q, both traced, saved and
	 * inserted through the panel; q is left open in the panel.
	 */
	void build(Path dir) throws Exception {
		Path db = Files.createDirectory(dir.resolve("db"));
		Files.writeString(db.resolve("metadata.xml"), "<species type=\"test\"><database>generic</database>"
				+ "<startHint>start</startHint><finishHint>end</finishHint></species>");
		pics = Files.createDirectory(dir.resolve("pics"));
		i3sc = new I3SC(new ShowSplash(), db.toString());
		sp = i3sc.getSharkPanel();
		// d is inserted first and q last, so q is the picture left open in the panel.
		traceSaveInsert("d", OTHER);
		traceSaveInsert("q", QUERY);
		assertEquals(2, i3sc.getDatabase().getCnt());
	}

	void traceSaveInsert(String name, int[][] clicks) throws Exception {
		File f = pics.resolve(name + ".jpg").toFile();
		// The 240x200 picture holds every click, up to (230, 150).
		ImageIO.write(new BufferedImage(240, 200, BufferedImage.TYPE_INT_RGB), "jpg", f);
		StringBuffer sb = new StringBuffer();
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(sp.updateImage(f.getPath(), sb), sb.toString());
			for (int[] c : clicks) {
				// The click goes straight to the panel on the event thread, as one left click.
				sp.dispatchEvent(new MouseEvent(sp, MouseEvent.MOUSE_CLICKED, 0, 0, c[0], c[1], 1, false, MouseEvent.BUTTON1));
			}
			assertTrue(sp.writeFingerprint(sb), sb.toString());
			assertTrue(sp.insertInDatabase(sb), sb.toString());
		});
		// the database is read again in the background; its monitor goes when it is done
		waitFor(() -> i3sc.monitor == null);
	}

	@Test
	void searchPutsTheStoredCopyFirst(@TempDir Path dir) throws Exception {
		build(dir);
		Database db = i3sc.getDatabase();
		// as SharkPanel.compareWithDatabase does before it shows the (modal) results
		db.compare(sp.getFingerPrint(), 0, new MetaDataCompareList());
		String[] result = db.getResultListFgp();
		assertEquals(2, result.length);
		// The stored copy of q lies in its own subfolder, followed by a tab.
		assertTrue(result[0].startsWith(new File(db.getCurrentDir(), "q" + File.separator + "q.fgp").getPath() + "\t"), result[0]);
		assertTrue(db.getScore(0) < db.getScore(1));
	}

	@Test
	void identifyRenamesPictureAndFingerprint(@TempDir Path dir) throws Exception {
		build(dir);
		// the results list's Visual comparison, then Identify in the comparison window
		SwingUtilities.invokeAndWait(() -> sp.doVisualComparison(0, 0.0));
		assertEquals(1, CompareResults.getCount());
		AbstractButton identify = null;
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && f.getTitle().equals("I3S Contour: Visual comparison")) {
				identify = button(f, "Identify");
			}
		}
		assertNotNull(identify);
		final AbstractButton b = identify;
		// the identify dialog is modal: open it later and drive it from here
		SwingUtilities.invokeLater(() -> b.doClick());
		waitFor(() -> SharkIdentification.dialog != null && SharkIdentification.dialog.isShowing());
		SharkIdentification si = (SharkIdentification) SharkIdentification.dialog.getContentPane();
		// Ok is clicked later on the event thread, because the modal dialog blocks there.
		SwingUtilities.invokeLater(() -> {
			si.tf.setText("ID001.jpg");
			button(si, "Ok").doClick();
		});
		waitFor(() -> !si.isShowing());

		// Identify renames both the picture and its fingerprint in the pictures folder.
		for (String n : new String[] { "ID001.jpg", "ID001.fgp" }) {
			assertTrue(Files.exists(pics.resolve(n)), n);
		}
		for (String n : new String[] { "q.jpg", "q.fgp" }) {
			assertFalse(Files.exists(pics.resolve(n)), n);
		}
		// the result windows and the picture are closed
		assertEquals(0, CompareResults.getCount());
		assertNull(sp.getFingerPrint());
	}

	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
				return (AbstractButton) k;
			}
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		// This checks once more after the loop, so a late success passes and a timeout fails with
		// a message.
		assertTrue(done.getAsBoolean(), "timed out");
	}
}
