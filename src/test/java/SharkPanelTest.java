/*
 * Builds an I3SC on a temporary generic database whose metadata.xml is written by hand, loads a
 * 300x200 solid blue JPEG into its SharkPanel and drives the panel with synthetic mouse clicks.
 * Clicks trace a contour of straight pixel runs. saveAndCheck writes the fingerprint through the
 * panel, then reads the left fluke's points straight from the .fgp bytes and compares them with
 * the runs lShape builds. setUp runs before each test, so tmp, db, i3s, sp and picture are fresh
 * for each one.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The panel as I3SC builds it on a generic database, with mouse clicks dispatched to it. */
class SharkPanelTest {
	/**
	 * JUnit gives each test its own directory: the picture, its .fgp and its thumbnail go here,
	 * the database in the db subfolder.
	 */
	@TempDir
	Path tmp;
	Path db;
	I3SC i3s;
	SharkPanel sp;
	String picture;

	@BeforeEach
	void setUp() throws Exception {
		db = Files.createDirectories(tmp.resolve("db"));
		// The database type is generic and no members are defined, so a fingerprint with another
		// type number no longer matches it.
		Files.writeString(db.resolve("metadata.xml"), "<?xml version=\"1.0\"?>\n<species type=\"Test\"><database>generic</database>"
				+ "<startHint>Click the start</startHint><finishHint>Click the end</finishHint></species>\n");
		i3s = new I3SC(new ShowSplash(), db.toString());
		sp = i3s.getSharkPanel();
		BufferedImage bi = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.blue);
		g.fillRect(0, 0, 300, 200);
		picture = tmp.resolve("fin.jpg").toString();
		// Saving writes fin.fgp and fin_thmb.jpg beside this file, as saveAndCheck expects.
		ImageIO.write(bi, "jpg", new java.io.File(picture));
		StringBuffer sb = new StringBuffer();
		assertTrue(sp.updateImage(picture, sb), sb.toString());
	}

	/** A click at picture point (x, y) at zoom z, as the screen sends it. */
	private void click(int x, int y, double z) {
		// The factor is applied and rounded up, e.g. point 121 at zoom 1.5 becomes 181.5, sent as
		// 182.
		int sx = (int)Math.ceil(x*z), sy = (int)Math.ceil(y*z);
		// Sends press, release and click for button 1 with a click count of 1, in that order.
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
			sp.dispatchEvent(new MouseEvent(sp, id, System.currentTimeMillis(), 0, sx, sy, 1, false, MouseEvent.BUTTON1));
		}
	}

	/** Saves through the panel and checks that FingerPrint.read reads the file back with exactly the points expected. */
	private void saveAndCheck(int[][] expected) throws Exception {
		StringBuffer sb = new StringBuffer();
		// The flag must be false before and true after, so the pair of assertions checks that
		// writeFingerprint sets it.
		assertFalse(sp.getFileSaved());
		assertTrue(sp.writeFingerprint(sb), sb.toString());
		assertTrue(sp.getFileSaved());
		String fgp = tmp.resolve("fin.fgp").toString();
		assertTrue(Files.exists(tmp.resolve("fin_thmb.jpg")));
		FingerPrint back = new FingerPrint(0, null);
		assertTrue(back.read(fgp, sb), sb.toString());
		assertEquals(Fluke.FLUKE_FINAL, back.getFlukeState(0));
		// the points of the left fluke, laid out as Fluke.write writes them
		try (DataInputStream in = new DataInputStream(new FileInputStream(fgp))) {
			// Skips the 4-byte header and five ints to reach the left fluke's point count, which
			// is followed by one x,y int pair per point.
			in.skipBytes(4 + 5*4);
			int n = in.readInt();
			assertEquals(expected.length, n);
			for (int i = 0; i < n; i++) {
				assertArrayEquals(expected[i], new int[] {in.readInt(), in.readInt()}, "point " + i);
			}
		}
	}

	/** The straight runs of pixels from (20,20) right to (xEnd,20), then down to (xEnd,yEnd). */
	private static int[][] lShape(int xEnd, int yEnd) {
		// For lShape(120, 90) this gives 101 points along the top (x 20..120), then 70 down (y
		// 21..90): 171 in all, with the corner listed once.
		ArrayList<int[]> p = new ArrayList<int[]>();
		for (int x = 20; x <= xEnd; x++) { p.add(new int[] {x, 20}); }
		for (int y = 21; y <= yEnd; y++) { p.add(new int[] {xEnd, y}); }
		return p.toArray(new int[0][]);
	}

	@Test
	void clicksTraceFinaliseSaveAndInsert() throws Exception {
		click(20, 20, 1);
		click(120, 20, 1);
		click(120, 90, 1);
		assertEquals(Fluke.FLUKE_ACTIVE, sp.getFingerPrint().getState());
		click(122, 91, 1);		// a few pixels from the end point: finalises (171 points)
		assertEquals(Fluke.FLUKE_FINAL, sp.getFingerPrint().getState());
		// The list ends at (120,90), not at the finalising click (122,91).
		saveAndCheck(lShape(120, 90));

		StringBuffer sb = new StringBuffer();
		// Copies picture, fingerprint and thumbnail into a folder db/fin named after the picture.
		assertTrue(sp.insertInDatabase(sb), sb.toString());
		for (String f : new String[] {"fin.jpg", "fin.fgp", "fin_thmb.jpg"}) {
			assertTrue(Files.exists(db.resolve("fin").resolve(f)), f);
		}
		long until = System.currentTimeMillis() + 10000;
		// Polls every 50 ms for up to 10 seconds until the database holds one entry, so a slow
		// update still passes and a missing one fails on the count.
		while (i3s.getDatabase().getCnt() != 1 && System.currentTimeMillis() < until) { Thread.sleep(50); }
		assertEquals(1, i3s.getDatabase().getCnt());
		assertFalse(sp.insertInDatabase(sb), "a second insert finds its folder taken");
	}

	@Test
	void undoRedoTakeWholeSegmentsAtZoom() throws Exception {
		sp.zoom(1);
		// Clicks are sent at this scale, the one this test expects after zoom(1).
		double z = I3SC.ZOOM_STEPSIZE;
		click(20, 20, z);
		click(120, 20, z);
		click(120, 90, z);
		// Undo removes the whole run down to (120,90), not a single pixel, so the last point is
		// the click at (120,20).
		sp.undoAction();
		assertEquals(120, sp.getFingerPrint().getLastX());
		assertEquals(20, sp.getFingerPrint().getLastY());
		sp.redoAction();
		// A click near the restored end point (120,90) finalises the contour.
		click(121, 92, z);
		saveAndCheck(lShape(120, 90));

		// undo reopens the final contour; a new click empties the redo stack
		sp.undoAction();
		assertEquals(Fluke.FLUKE_ACTIVE, sp.getFingerPrint().getState());
		// The expected points show the contour ends at (120,20) again, so this click extends the
		// top run to (190,20).
		click(190, 20, z);
		// The click above emptied the redo stack, so nothing comes back, and the second click on
		// the end point finalises.
		sp.redoAction();
		click(190, 20, z);
		saveAndCheck(lShape(190, 20));
	}

	@Test
	void fingerprintOfAnotherDatabaseTypeIsRefused() throws Exception {
		Files.copy(Path.of(picture), tmp.resolve("tail.jpg"));
		// A fingerprint with the header, seven ints per side with no points, then 0 and the type
		// number 2 that the comment below names.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp.resolve("tail.fgp").toFile()))) {
			out.writeBytes("IF22");
			for (int side = 0; side < 2; side++) {
				for (int v : new int[] {-1, -1, -1, -1, 0, 0, 0}) { out.writeInt(v); }
			}
			out.writeInt(0);
			out.writeInt(2);		// whale tail
		}
		StringBuffer sb = new StringBuffer();
		// updateImage also reads tail.fgp, whose type does not match this generic database, and
		// refuses the picture.
		assertFalse(sp.updateImage(tmp.resolve("tail.jpg").toString(), sb));
		assertTrue(sb.toString().contains("does not correspond"), sb.toString());
		assertTrue(sp.getFingerPrint().getFileName().endsWith("fin.fgp"), "the open picture stays");
	}

	@Test
	void printableDrawsNameAndPictureOnPageZeroOnly() {
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 612, 792);
		PageFormat pf = new PageFormat();
		assertEquals(Printable.PAGE_EXISTS, sp.print(g, pf, 0));
		// Samples a point 200 by 150 inside the imageable area, which must show the picture's
		// blue.
		Color c = new Color(page.getRGB((int)pf.getImageableX() + 200, (int)pf.getImageableY() + 150));
		assertTrue(c.getBlue() > 200 && c.getRed() < 50, "the picture is drawn on the page: " + c);
		// the file name is drawn whole inside the imageable area, above the picture
		int top = (int)pf.getImageableY(), dark = 0;
		// Any dark pixel (red and blue below 100) in the first 60 rows below the top margin counts
		// as the name's text; the blue picture is left out by the blue test, and none may lie
		// above the margin.
		for (int y = 0; y < top + 60; y++) {
			for (int x = 0; x < 612; x++) {
				c = new Color(page.getRGB(x, y));
				if (c.getRed() < 100 && c.getBlue() < 100) { assertTrue(y >= top, "the name is cut at row " + y); dark++; }
			}
		}
		assertTrue(dark > 50, "the name is drawn");
		assertEquals(Printable.NO_SUCH_PAGE, sp.print(g, pf, 1));
	}
}
