/** Constraint for TableLayout: the alignment of one component in its cell, as a compass code. */
public class TableOption {
	/**
	 * Package-private so that TableLayout.addLayoutComponent can read it.
	 */
	String align;

	public TableOption(String align) {
		this.align = align;
	}
}
