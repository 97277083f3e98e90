import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * Lays out components in a table of a fixed number of columns, filled row by row in the order
 * they are added. A column is as wide as its widest preferred width and a row as high as its
 * tallest. Each component keeps its preferred size within its cell and is placed there by a
 * compass code (N, S, E, W, NE, NW, SE, SW or C); a TableOption given to add overrides the
 * layout's code for that component.
 */
public class TableLayout implements LayoutManager2 {
	private int columns, hgap, vgap;
	private String align;
	/**
	 * The map holds overrides only for components added with a TableOption; they are dropped again
	 * on removal.
	 */
	private HashMap<Component, String> options = new HashMap<Component, String>();

	public TableLayout(int columns, String align, int hgap, int vgap) {
		this.columns = columns;
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof TableOption) {
			options.put(comp, ((TableOption) constraints).align);
		}
	}

	/**
	 * A string constraint sets no override, so the component uses the layout's code.
	 */
	public void addLayoutComponent(String name, Component comp) {}

	public void removeLayoutComponent(Component comp) {
		options.remove(comp);
	}

	/** Column widths followed by row heights. */
	private int[][] sizes(Container parent) {
		Component[] comps = parent.getComponents();
		int[] widths = new int[columns];
		// This is ceiling division: 7 components in 3 columns give 3 rows. columns must be above
		// zero.
		int[] heights = new int[(comps.length + columns - 1) / columns];
		for (int i = 0; i < comps.length; i++) {
			Dimension d = comps[i].getPreferredSize();
			widths[i % columns] = Math.max(widths[i % columns], d.width);
			heights[i / columns] = Math.max(heights[i / columns], d.height);
		}
		return new int[][] { widths, heights };
	}

	private static int total(int[] sizes, int gap) {
		int sum = 0;
		for (int i = 0; i < sizes.length; i++) { sum += sizes[i]; }
		// Gaps lie only between cells: 3 columns of 50 with gap 5 give 160, and no cells give 0.
		return sum + Math.max(sizes.length - 1, 0) * gap;
	}

	public Dimension preferredLayoutSize(Container parent) {
		int[][] s = sizes(parent);
		Insets in = parent.getInsets();
		return new Dimension(total(s[0], hgap) + in.left + in.right, total(s[1], vgap) + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		// Cells never shrink below their preferred size.
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		int[][] s = sizes(parent);
		Insets in = parent.getInsets();
		Component[] comps = parent.getComponents();
		int y = in.top;
		for (int row = 0; row < s[1].length; row++) {
			int x = in.left;
			// The last row may hold fewer components than columns.
			for (int col = 0; col < columns && row * columns + col < comps.length; col++) {
				Component c = comps[row * columns + col];
				// The code must not be null, since indexOf is called on it.
				String a = options.containsKey(c) ? options.get(c) : align;
				Dimension d = c.getPreferredSize();
				int w = Math.min(d.width, s[0][col]);
				int h = Math.min(d.height, s[1][row]);
				// The component is centred by default. The letters are checked one by one, so "NE"
				// sets both, and a code with both W and E ends at E.
				int cx = x + (s[0][col] - w) / 2;
				int cy = y + (s[1][row] - h) / 2;
				if (a.indexOf('W') >= 0) { cx = x; }
				if (a.indexOf('E') >= 0) { cx = x + s[0][col] - w; }
				if (a.indexOf('N') >= 0) { cy = y; }
				if (a.indexOf('S') >= 0) { cy = y + s[1][row] - h; }
				c.setBounds(cx, cy, w, h);
				x += s[0][col] + hgap;
			}
			y += s[1][row] + vgap;
		}
	}

	public float getLayoutAlignmentX(Container target) { return 0.5f; }

	public float getLayoutAlignmentY(Container target) { return 0.5f; }

	/**
	 * Nothing is cached; sizes are recomputed on every call.
	 */
	public void invalidateLayout(Container target) {}
}
