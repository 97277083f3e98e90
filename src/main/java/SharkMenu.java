/*
 * Builds the application's menu bar and handles every click on it. createMenuBar adds five
 * top-level menus through addMenu and fills them through addMenuItem, which registers this object
 * as the listener of each item. actionPerformed then picks the action by comparing the clicked
 * item's label against the string fields, and hands the work to the shark panel, the I3SC object,
 * or a new dialog. Closing the image, changing or creating a database, and editing metadata first
 * ask to save results and stop if the user declines, then close the panel.
 */
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

class SharkMenu implements ActionListener
{
	/**
	 * Each label is both the text shown on an item and the key actionPerformed compares against
	 * with ==, so items must be built from these same String fields for a click to be recognised.
	 */
	final String Item1 = "File";
	final String Item1_1 = "Open image";
	final String Item1_3 = "Save fingerprint";
	final String Item1_4 = "Close image";
	final String Item1_5 = "Print image";
	final String Item1_6 = "Exit";
	
	final String Item2 = "Edit";
	final String Item2_3 = "Undo";
	final String Item2_4 = "Redo";
	
	final String Item3 = "Database";
	final String Item3_1 = "Search in database";
	final String Item3_2 = "Insert in database";
	final String Item3_3 = "Reload database";
	final String Item3_4 = "Change database";
	final String Item3_5 = "New database";
	final String Item3_6 = "Edit database list";
	final String Item3_7 = "Edit metadata";
	
	final String Item5 = "Tools";
	final String Item5_1 = "Options";
	
	final String Item6 = "Help";
	final String Item6_1 = "Open manual";
	final String Item6_2 = "Check for updates...";
	final String Item6_3 = "Go to the I3S website";
	final String Item6_4 = "About I3SC...";
	
	private SharkPanel sp;
	private I3SC i3s;

	///////////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////////
	SharkMenu(I3SC i)
	{
		// The panel is read once here, so the I3SC object must already hold its shark panel when
		// the menu is built, and a panel swapped in later would not be seen.
		sp = i.getSharkPanel();
		i3s = i;
	}

    ///////////////////////////////////////////////////////////////////////////////
    //	 Name:        createMenuBar
    //	 Description: Create the menu bar for this frame, including all sub menus
    ///////////////////////////////////////////////////////////////////////////////
	public JMenuBar createMenuBar()
	{
		JMenuBar m_menuBar = new JMenuBar();
		
		JMenu m_menu = addMenu(m_menuBar, Item1, KeyEvent.VK_F);
	    addMenuItem(m_menu, Item1_1, KeyEvent.VK_O, KeyEvent.VK_O);
	    addMenuItem(m_menu, Item1_3, KeyEvent.VK_S, KeyEvent.VK_S);
	    // Passing -1 as the accelerator gives the item a mnemonic only, with no Ctrl shortcut.
	    addMenuItem(m_menu, Item1_4, KeyEvent.VK_C, -1);
	    addMenuItem(m_menu, Item1_5, KeyEvent.VK_P, KeyEvent.VK_P);	    
	    m_menu.addSeparator();
	    addMenuItem(m_menu, Item1_6, KeyEvent.VK_X, KeyEvent.VK_X);

		m_menu = addMenu(m_menuBar, Item2, KeyEvent.VK_E);
	    // Undo uses O as its mnemonic but Ctrl+Z as its shortcut, so the two key codes need not
	    // match.
	    addMenuItem(m_menu, Item2_3, KeyEvent.VK_O, KeyEvent.VK_Z);
	    addMenuItem(m_menu, Item2_4, KeyEvent.VK_D, KeyEvent.VK_R);

		m_menu = addMenu(m_menuBar, Item3, KeyEvent.VK_D);
	    addMenuItem(m_menu, Item3_1, KeyEvent.VK_S, -1);
	    addMenuItem(m_menu, Item3_2, KeyEvent.VK_I, -1);
	    addMenuItem(m_menu, Item3_3, KeyEvent.VK_R, -1);
	    addMenuItem(m_menu, Item3_4, KeyEvent.VK_C, -1);
	    addMenuItem(m_menu, Item3_5, KeyEvent.VK_N, -1);
	    addMenuItem(m_menu, Item3_6, KeyEvent.VK_E, -1);
	    addMenuItem(m_menu, Item3_7, KeyEvent.VK_M, -1);
	    
		m_menu = addMenu(m_menuBar, Item5, KeyEvent.VK_T);
	    addMenuItem(m_menu, Item5_1, KeyEvent.VK_O, -1);

	    m_menu = addMenu(m_menuBar, Item6, KeyEvent.VK_H);
	    addMenuItem(m_menu, Item6_1, KeyEvent.VK_O, -1);
	    addMenuItem(m_menu, Item6_2, KeyEvent.VK_C, -1);
	    addMenuItem(m_menu, Item6_3, KeyEvent.VK_W, -1);
	    addMenuItem(m_menu, Item6_4, KeyEvent.VK_A, -1);

		return m_menuBar;
	}

    ///////////////////////////////////////////////////////////////////////////////
    //	 Name:        addMenu
    //	 Description: add a top level menu with mnemonic to the menu bar
    ///////////////////////////////////////////////////////////////////////////////
	private JMenu addMenu(JMenuBar m, String name, int key)
	{
		JMenu m_menu = new JMenu(name);
		m_menu.setMnemonic(key);
		m.add(m_menu);
		return m_menu;
	}
	
    ///////////////////////////////////////////////////////////////////////////////
    //	 Name:        addMenuItem
    //	 Description: add item entry for submenu
    ///////////////////////////////////////////////////////////////////////////////
	public void addMenuItem(JMenu m, String name, int mnm, int acc)
	{
		JMenuItem mi = new JMenuItem(name, mnm);
		// -1 is the marker for no accelerator; any other key code becomes a shortcut.
		if(acc != -1) {
			// The key is combined with Ctrl, so for example "Open image" with VK_O is triggered by
			// Ctrl+O.
			mi.setAccelerator(KeyStroke.getKeyStroke(acc, ActionEvent.CTRL_MASK));
		}
		mi.addActionListener(this);
		m.add(mi);
	}

    ///////////////////////////////////////////////////////////////////////////////
    //	 Name:        actionPerformed
    //	 Description: something was clicked. Find out what it was and act on it
    ///////////////////////////////////////////////////////////////////////////////
	@Override
	public void actionPerformed(ActionEvent evt) 
	{
		StringBuffer sb = new StringBuffer();
		// The cast holds because this listener is only attached to JMenuItems in addMenuItem.
		JMenuItem src = (JMenuItem)evt.getSource();
		File bf = null;
		
	    // The checks are separate ifs rather than else-ifs; since every label is distinct, at most
	    // one of them matches a given click.
	    if (src.getText() == Item1_1) { 	// open image clicked
	    	i3s.openImage();
	    }
	    if (src.getText() == Item1_3) {		// save fp clicked
	    	if(!sp.imageOk()) {
	    		JOptionPane.showMessageDialog(i3s.getFrame(), "No data to write. Open an image first.");
	    	}
	    	else if(!sp.writeFingerprint(sb)) {
	    		JOptionPane.showMessageDialog(i3s.getFrame(), sb);
	    	}
	    }
	    if (src.getText() == Item1_4) {		// close image clicked
	    	// Returning here leaves the image open when the user declines the save prompt.
	    	if (!i3s.saveResultsPrompt()) return;
	    	sp.close();
	    }
	    if (src.getText() == Item1_5) {		// print clicked
	    	sp.printFile();
	    }
	    if (src.getText() == Item1_6) {			// Exit clicked
	    	i3s.exit();
	    }
	    if (src.getText() == Item2_3) {		// Undo clicked
	    	sp.undoAction();
	    }
	    if (src.getText() == Item2_4) {		// Redo clicked
	    	sp.redoAction();
	    }
	    if (src.getText() == Item3_1) {		// search database clicked
	    	if(!sp.imageOk()) {
	    		JOptionPane.showMessageDialog(i3s.getFrame(), "No data to compare. Open an image first.");
	    	} else if(!sp.fpOk(sb)) {
	    		JOptionPane.showMessageDialog(i3s.getFrame(), sb);
	    	} else {
	    		new SearchWindow(i3s);
	    	}
		}
	    if (src.getText() == Item3_2) {		// insert in database clicked
		    if(!sp.insertInDatabase(sb)) {
		    	JOptionPane.showMessageDialog(i3s.getFrame(), sb);
		    }
	    }
	    if (src.getText() == Item3_3) {		// reload database clicked
	    	i3s.updateDatabase();
	    }
	    if (src.getText() == Item3_4) {		// change database clicked
	    	if (!i3s.saveResultsPrompt()) return;
	    	sp.close();
	    	// Passing null lets changeDatabase choose the database itself; the database is
	    	// reloaded and the change finalised only when it reports success.
	    	if(i3s.getDatabase().changeDatabase(null)) {
		    	i3s.updateDatabase();
		    	i3s.finalizeDatabaseChange();
	    	}
	    }
	    if (src.getText() == Item3_5) {		// new database clicked
	    	if (!i3s.saveResultsPrompt()) return;
	    	sp.close();
	    	// A null name means no new database was made, so the switch is not offered.
	    	String nfn = DbManager.makeNew();
	    	if(nfn != null) {
				int result = JOptionPane.showConfirmDialog(I3SC.frame, "Do you want to change to the new database?", "Change database?", JOptionPane.YES_NO_OPTION);
				if(result == JOptionPane.YES_OPTION) {
			    	if(i3s.getDatabase().changeDatabase(nfn)) {
			    		// Here the change is finalised before the reload, the reverse of the order
			    		// used for "Change database".
			    		i3s.finalizeDatabaseChange();
			    		i3s.updateDatabase();
			    	}
				}
	    	}
		}
	    if (src.getText() == Item3_6) {		// edit database list clicked
	    	DbManager.editList();
	    }
	    if (src.getText() == Item3_7) {		// edit metadata clicked
	    	if (!i3s.saveResultsPrompt()) return;
	    	sp.close();
	    	// The panel is closed before the editor opens on the panel's metadata list.
	    	new MetaDataEditor(sp.getMetaDataList(), false);
	    }
	    if (src.getText() == Item5_1) {		// Options clicked
	    	new OptionWindow(sp);		
	    }
	    // Open manual clicked
	    if (src.getText() == Item6_1) {		
	    	try {
	    		// the manual is looked up in the installation folder
	    		String s = System.getenv("I3SC_INSTALL");
	    		bf = new File(s + File.separator + "I3SC.pdf");
	    		if(bf.exists()) {
		    		// Hands the PDF to the Windows rundll32 file handler, which opens it in the
		    		// associated viewer; a failure to start the process raises the IOException
		    		// caught below.
		    		Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + s + File.separator + "I3SC.pdf");
	    		} else {
		    		JOptionPane.showMessageDialog(i3s.getFrame(), "Could not find the manual file.");
	    		}
	    	}
	    	catch(IOException e) {
		    	JOptionPane.showMessageDialog(i3s.getFrame(), "Error while opening pdf reader. Manual cannot be opened.\n"+e.toString());
	    	}
		}
	    if (src.getText() == Item6_2) {		// Check for updates
	    	new Updates();		
		}
        if (src.getText() == Item6_3) {
           try {
               // Any failure, whether a bad URI, a platform without desktop browsing, or an I/O
               // error, falls to the catch and is reported with its text.
               URI uri = new URI("http://www.i3s-site.example/i3s");
               Desktop.getDesktop().browse(uri);
           }
           catch (Exception e ) {
            JOptionPane.showMessageDialog(i3s.getFrame(), "A problem occured when trying to access the website:\n" + e.toString());
           }
        }
	    if (src.getText() == Item6_4) {		// About I3SC clicked
	    	new AboutI3SC();
	    }
	}
}
