import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The list of known database folders. It is kept in the preferences node "I3SC_Options" as
 * "DatabaseCount" and the folders "Database0", "Database1", ...
 */
public class DbManager {

	private static Preferences prefs() {
		// The same node as I3SCPrefs, so key names must not clash with the option keys.
		return Preferences.userRoot().node("I3SC_Options");
	}

	/** The known database folders, an empty array when there are none. */
	public static String[] allDataDirs() {
		int n = prefs().getInt("DatabaseCount", 0);
		ArrayList<String> dirs = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Missing entries are skipped, so the array can be shorter than DatabaseCount.
			String s = prefs().get("Database" + i, null);
			if (s != null) {
				dirs.add(s);
			}
		}
		return dirs.toArray(new String[dirs.size()]);
	}

	private static void putDataDirs(ArrayList<String> dirs) {
		int old = prefs().getInt("DatabaseCount", 0);
		// Drops keys beyond the new count. Example: going from 5 to 3 folders removes Database3
		// and Database4.
		for (int i = dirs.size(); i < old; i++) {
			prefs().remove("Database" + i);
		}
		for (int i = 0; i < dirs.size(); i++) {
			prefs().put("Database" + i, dirs.get(i));
		}
		// The count is written after the entries it covers.
		prefs().putInt("DatabaseCount", dirs.size());
	}

	private static ArrayList<String> dirList() {
		return new ArrayList<String>(Arrays.asList(allDataDirs()));
	}

	private static void add(String dir) {
		ArrayList<String> dirs = dirList();
		// Duplicates are found by exact string. Callers pass absolute paths, so the same folder
		// written another way could still be added twice.
		if (!dirs.contains(dir)) {
			dirs.add(dir);
			putDataDirs(dirs);
		}
	}

	/** A folder chosen by the user, or null on cancel. */
	private static File chooseFolder(String title) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setDialogTitle(title);
		if (chooser.showDialog(I3SC.frame, "Select") != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile();
	}

	///////////////////////////////////////////////////////////////////////////////
	//	 Name:        makeNew
	//	 Description: choose a folder, edit its metadata and remember it as a
	//	              database. Returns the folder, or null when nothing was saved.
	///////////////////////////////////////////////////////////////////////////////
	public static String makeNew() {
		File f = chooseFolder("I3S Contour: Choose the folder of the new database");
		if (f == null) {
			return null;
		}
		// A cancelled metadata editor below leaves this folder created but not listed.
		f.mkdirs();                     // a folder name typed into the chooser may not exist yet
		MetaDataList mdl = new MetaDataList();
		mdl.setFileName(f.getAbsolutePath() + File.separator + "metadata.xml");
		mdl.setDatabaseName(f.getName());
		mdl.setDatabaseType("generic");
		mdl.setStartHint("Point out the start of the contour.");
		mdl.setFinishHint("Point out the end of the contour and finalize.");
		MetaDataEditor mde = new MetaDataEditor(mdl, true);
		if (!mde.fileWasSaved()) {
			return null;
		}
		add(f.getAbsolutePath());
		return f.getAbsolutePath();
	}

	///////////////////////////////////////////////////////////////////////////////
	//	 Name:        selectExisting
	//	 Description: choose a folder holding metadata.xml and remember it. Returns
	//	              the folder, or null on cancel.
	///////////////////////////////////////////////////////////////////////////////
	public static String selectExisting() {
		File f;
		// Asks again until a folder with metadata.xml is chosen or the chooser is cancelled.
		while ((f = chooseFolder("I3S Contour: Choose an existing database folder")) != null) {
			if (new File(f, "metadata.xml").exists()) {
				add(f.getAbsolutePath());
				return f.getAbsolutePath();
			}
			JOptionPane.showMessageDialog(I3SC.frame, "The folder " + f.getAbsolutePath()
					+ " holds no metadata.xml, so it is not a database. Please choose another folder.");
		}
		return null;
	}

	/** The database the user picks from the known list, or null on cancel. */
	public static String selectFromList() {
		String[] dirs = allDataDirs();
		if (dirs.length == 0) {
			JOptionPane.showMessageDialog(I3SC.frame, "No databases are known. Please add one first.");
			return null;
		}
		// Returns null on cancel. Otherwise the choice is one of dirs, since they are the only
		// options offered.
		return (String) JOptionPane.showInputDialog(I3SC.frame, "Choose a database:",
				"I3S Contour: Select database", JOptionPane.QUESTION_MESSAGE, null, dirs, dirs[0]);
	}

	///////////////////////////////////////////////////////////////////////////////
	//	 Name:        editList
	//	 Description: a modal dialog to remove entries from the list of databases and
	//	              to add an existing one
	///////////////////////////////////////////////////////////////////////////////
	public static void editList() {
		final JDialog dialog = new JDialog(I3SC.frame, "I3S Contour: Edit database list", true);
		final JList list = new JList(allDataDirs());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane sp = new JScrollPane(list);
		sp.setPreferredSize(new Dimension(450, 200));

		final JButton remove = new JButton("Remove");
		final JButton add = new JButton("Add...");
		final JButton close = new JButton("Close");
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == remove && list.getSelectedIndex() != -1) {
					ArrayList<String> dirs = dirList();
					// The selected row matches the dirList index because the list shows
					// allDataDirs() and is refreshed after every action.
					dirs.remove(list.getSelectedIndex());
					putDataDirs(dirs);
				} else if (e.getSource() == add) {
					selectExisting();
				} else if (e.getSource() == close) {
					// Returns without refreshing the list of the disposed dialog.
					dialog.dispose();
					return;
				}
				// Also refreshes after Remove with nothing selected, and after a cancelled Add.
				list.setListData(allDataDirs());
			}
		};
		remove.addActionListener(al);
		add.addActionListener(al);
		close.addActionListener(al);

		JPanel buttons = new JPanel();
		buttons.add(remove);
		buttons.add(add);
		buttons.add(close);
		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(sp, BorderLayout.CENTER);
		p.add(buttons, BorderLayout.PAGE_END);
		dialog.setContentPane(p);
		dialog.pack();
		dialog.setLocationRelativeTo(I3SC.frame);
		// Modal: editList returns only when the dialog is closed.
		dialog.setVisible(true);
	}
}
