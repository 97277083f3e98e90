/*
 * Checks two helpers on their own: ImageFilePair, which renames a picture with its .fgp and
 * _thmb.jpg files and refuses names already taken, and TableLayout, which places components in a
 * fixed number of columns. Both tests work on temporary files or an unshown Swing panel.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmallClassesTest {

	@Test
	void renameBothMovesPictureFingerprintAndThumbnailTogetherOverNothing(@TempDir Path dir) throws Exception {
		// Each file holds its own name, so after renaming its contents show which file it was.
		for (String f : new String[] { "x.jpg", "x.fgp", "x_thmb.jpg" }) {
			Files.write(dir.resolve(f), f.getBytes());
		}
		// The .fgp path maps to the .jpg of the same base name beside it.
		String image = ImageFilePair.getImageFilePath(dir.resolve("x.fgp").toString());
		assertEquals(dir.resolve("x.jpg").toString(), image);
		assertEquals(".jpg", ImageFilePair.getImageFileExtension(image));

		assertTrue(ImageFilePair.renameBoth(image, "ID123.jpg"));

		String[] names = new File(dir.toString()).list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "ID123.fgp", "ID123.jpg", "ID123_thmb.jpg" }, names);
		assertEquals("x.fgp", new String(Files.readAllBytes(dir.resolve("ID123.fgp"))));
		assertEquals("x_thmb.jpg", new String(Files.readAllBytes(dir.resolve("ID123_thmb.jpg"))));

		// a name that another picture or thumbnail has already is refused and nothing is renamed
		Files.write(dir.resolve("y.jpg"), "y.jpg".getBytes());
		// A thumbnail with no picture of its own, so the rename to z.jpg is refused on the
		// thumbnail name alone.
		Files.write(dir.resolve("z_thmb.jpg"), "z_thmb.jpg".getBytes());
		assertFalse(ImageFilePair.renameBoth(dir.resolve("y.jpg").toString(), "ID123.jpg"));
		assertFalse(ImageFilePair.renameBoth(dir.resolve("y.jpg").toString(), "z.jpg"));
		assertEquals("x.jpg", new String(Files.readAllBytes(dir.resolve("ID123.jpg"))));
		assertEquals("y.jpg", new String(Files.readAllBytes(dir.resolve("y.jpg"))));
		assertFalse(Files.exists(dir.resolve("z.jpg")));
	}

	@Test
	void tableLayoutPlacesComponentsOfThreeColumnsInRows() {
		// Three columns; the positions below show 10 pixels between columns and 5 between rows.
		JPanel p = new JPanel(new TableLayout(3, "NW", 10, 5));
		JLabel[] c = new JLabel[5];
		int[] widths = { 40, 20, 30, 60, 10 };
		for (int i = 0; i < c.length; i++) {
			c[i] = new JLabel();
			// Heights alternate 10 and 20, so both rows are 20 high.
			c[i].setPreferredSize(new Dimension(widths[i], 10 + 10 * (i % 2)));
			p.add(c[i]);
		}
		JButton centred = new JButton();
		centred.setPreferredSize(new Dimension(10, 10));
		p.add(centred, new TableOption("C"));
		p.setSize(p.getPreferredSize());
		p.doLayout();

		// columns are as wide as their widest cell (60, 20, 30), rows as high as their tallest (20, 20)
		assertEquals(new Dimension(60 + 20 + 30 + 2 * 10, 20 + 20 + 5), p.getPreferredSize());
		assertEquals(0, c[0].getX());
		// 70 = column 0's width 60 plus the 10 gap.
		assertEquals(70, c[1].getX());
		// 100 = 60 + 10 + 20 + 10.
		assertEquals(100, c[2].getX());
		assertEquals(0, c[3].getX());
		// The second row starts at 25 = row height 20 plus the gap 5.
		assertEquals(25, c[3].getY());
		assertEquals(70, c[4].getX());
		// the TableOption centres its component in the 30x20 cell at (100, 25)
		assertEquals(110, centred.getX());
		// 110 = 100 + (30 - 10) / 2 and 30 = 25 + (20 - 10) / 2.
		assertEquals(30, centred.getY());
	}
}
