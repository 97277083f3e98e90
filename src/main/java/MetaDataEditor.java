/*
 * Builds a modal Swing dialog for editing a metadata definition: a database type, three global
 * text values and up to 16 metadata elements, each with a name and a type, where custom-typed
 * elements carry a list of field values. Every edit is made on a copy of the given MetaDataList;
 * Save copies it back into the original and writes it to XML, while Cancel or closing the window
 * simply drop the copy. Any change that alters the layout rebuilds the whole panel through redraw,
 * which recreates every component array from the copy. One actionPerformed handler serves all
 * buttons and combo boxes, telling them apart by identity or button text, and toggleButtons locks
 * the other controls while one value is being edited.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Panel placed as the content pane of a modal dialog; it is its own listener for every control it
 * creates.
 */
public class MetaDataEditor extends JPanel implements ActionListener {
	
	/**
	 * Upper bound on metadata elements; the component arrays are sized to it and the Add button is
	 * disabled once the copy reaches it.
	 */
	static final int MAX_METADATA = 16;
	/**
	 * Upper bound on the field values of one custom element, enforced by disabling the Add field
	 * button.
	 */
	static final int MAX_NR_FIELDS = 12;
	/**
	 * Number of global text values, in the fixed order database name, start hint and finish hint,
	 * matching the indexes in glTf and glBut.
	 */
	static final int NR_GLOBALS = 3;
	
	/**
	 * Static, so it is shared by all instances; createAndShowGUI disposes any earlier dialog
	 * before making a new one, and the close paths set it back to null.
	 */
	private static JDialog dialog = null;
    
    /* The options that the user can choose from */
    static Object[] options = {"Yes or No", "Number", "Small, Medium or Large", "Custom"};
    /**
     * Order matters: the index chosen in the db combo box is used directly as an index into this
     * array.
     */
    static Object[] dbtypes = {"whale tail", "dorsal fin", "generic"};
      
  /**
   * Edit buttons for the global values, parallel to glTf by index.
   */
  JButton[]     glBut = null;  
  JTextField[]  glTf = null;
  /**
   * The arrays nmBut, name, type, tpBut and dlBut are parallel and indexed by element number; only
   * the first getCnt entries are filled by makePanels.
   */
  JButton[]      nmBut = null;
  JTextField[]  name = null;
  JButton[]     tpBut = null;
  JComboBox[]   type = null;
  JButton[]     dlBut = null;
  JButton       add = null,
	            save = null,
	            qm = null;
  JComboBox		db = null; 
  JList         list = null;
  ArrayList<String> fieldList = null;
  /**
   * Index of the custom element whose field editor is shown, or -1 when none is open; makePanels
   * reads it to decide whether to add the editor panel.
   */
  int           fieldEditor = -1;
  
  /**
   * mdl is the list passed in and is only written on Save; tempCopy receives every edit made in
   * the dialog.
   */
  MetaDataList mdl, tempCopy;
  /**
   * True when the database is new; only then can the database type be chosen, and Save skips the
   * confirmation question.
   */
  boolean justCreated;
  boolean fileSaved = false;

  /**
   * Because the dialog is modal, createAndShowGUI blocks in setVisible until the dialog is
   * disposed, so this constructor returns only after the user has left the editor and fileWasSaved
   * can then be queried.
   */
  public MetaDataEditor(MetaDataList mdl, boolean just) {
	this.mdl = mdl;
	justCreated = just;
	
	/* Create a copy of this panel to do the changes on. If they leave
	 * with cancel, no changes are done on the 'real' mdl file. 
	 */
	tempCopy = new MetaDataList(mdl);
	
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	
	makePanels();
	createAndShowGUI();
  }
  
  public boolean fileWasSaved() { return fileSaved; }
  
  /**
   * Builds the full content from tempCopy in a fixed order: globals box, metadata element rows
   * with the Add button, the field editor when fieldEditor is set, then Save and Cancel; redraw
   * calls it again after removeAll so the component arrays are always rebuilt together.
   */
  private void makePanels() {
	JPanel g = new JPanel();
	g.setLayout(new BoxLayout(g, BoxLayout.Y_AXIS));
		g.setBorder(BorderFactory.createTitledBorder("Global variables"));
	glTf = new JTextField[NR_GLOBALS];
	glBut = new JButton[NR_GLOBALS]; 
	// The type selector is editable only for a freshly created database, so an existing database
	// keeps its type.
	g.add(createTypeSelector("Database type: ", justCreated));
	g.add(Box.createRigidArea(new Dimension(0, 10)));
	g.add(createGlobal(0, 15, "Database name", tempCopy.getDatabaseName(), 
			"The name of the database shown in the title of the main I3S window") );
	g.add(Box.createRigidArea(new Dimension(0, 5)));
	g.add(createGlobal(1, 65, "Start hint", tempCopy.getStartHint(), 
			"The instruction shown in the toolbar upon start of annotating the contour") );
	g.add(Box.createRigidArea(new Dimension(0, 5)));
	g.add(createGlobal(2, 65, "Finish hint", tempCopy.getFinishHint(), 
			"The instruction shown in the toolbar to finish annotating the contour") );
	g.add(Box.createRigidArea(new Dimension(0, 5)));	
	add(Box.createRigidArea(new Dimension(0, 5)));
	add(g);
	add(Box.createRigidArea(new Dimension(0, 5)));
  
    JPanel p = new JPanel();
    // The height grows with the element count so each 25 pixel row fits; for example 3 elements
    // give 46 + 75 = 121 pixels.
    p.setMinimumSize(new Dimension(408, 46 + tempCopy.getCnt() * 25));
    p.setMaximumSize(new Dimension(408, 46 + tempCopy.getCnt() * 25));
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
	p.setBorder(BorderFactory.createTitledBorder("Metadata elements"));
    name = new JTextField[MAX_METADATA];
    nmBut = new JButton[MAX_METADATA];
    type = new JComboBox[MAX_METADATA];
    tpBut = new JButton[MAX_METADATA];
    dlBut = new JButton[MAX_METADATA];
    if (tempCopy != null) {
      for (int i = 0; i < tempCopy.getCnt(); i++) { 
		p.add( createMetaData(i, 20 + i * 25, tempCopy.getType(i)) );
		p.add(Box.createRigidArea(new Dimension(0, 5)));
      }
    }
    Dimension btnDim = new Dimension(80, 20);
    add = new JButton("Add");
	add.setPreferredSize(btnDim);
	add.setMinimumSize(btnDim);
    add.setMaximumSize(btnDim);
	add.setToolTipText("Press to add a new metadata element");
	// Starts disabled when the copy already holds MAX_METADATA elements.
	add.setEnabled(tempCopy.getCnt() < MAX_METADATA);
	add.setAlignmentX(Component.CENTER_ALIGNMENT);
	add.addActionListener(this);
    p.add(add);

    add(p);
    add(Box.createRigidArea(new Dimension(0, 10)));
    // The field editor panel is shown below the element list only while a custom element is being
    // edited.
    if (fieldEditor != -1) {
    	JPanel fe = createFieldEditor(); 
    	add(fe);
    	add(Box.createRigidArea(new Dimension(0, 10)));
    }
    JPanel sc = new JPanel();
    sc.setLayout(new BoxLayout(sc, BoxLayout.X_AXIS));
    save = new JButton("Save");
	save.setPreferredSize(btnDim);
	save.setMinimumSize(btnDim);
    save.setMaximumSize(btnDim);
    save.addActionListener(this);
    sc.add(save);
    sc.add(Box.createRigidArea(new Dimension(10, 0)));
    JButton cl = new JButton("Cancel");
	cl.setPreferredSize(btnDim);
	cl.setMinimumSize(btnDim);
	cl.setMaximumSize(btnDim);
    cl.addActionListener(this);
    sc.add(cl);
    add(sc);
    add(Box.createRigidArea(new Dimension(0, 10)));
  }
  
  /**
   * Builds the row with the database type combo box and the help button; the combo box's initial
   * selection comes from the type string in tempCopy.
   */
  private JPanel createTypeSelector(String text, boolean editable) {
	JPanel g = new JPanel();
	  g.setLayout(new BoxLayout(g, BoxLayout.X_AXIS));
	  g.add(Box.createRigidArea(new Dimension(5, 0)));
	  JLabel lab = new JLabel(text);
	  lab.setPreferredSize(new Dimension(150, 20));
	  if (editable)
		  lab.setToolTipText("The type of database can be either 'whale tail', 'dorsal fin' or 'generic'.");
	  else
		  lab.setToolTipText("The type of database can be either 'whale tail', 'dorsal fin' or 'generic'. Once created it cannot be changed.");
	  g.add(lab);
	  g.add(Box.createRigidArea(new Dimension(5, 0)));
	  // Any type string other than the first two falls through to index 2.
	  if (tempCopy.getDatabaseType().compareTo("whale tail") == 0)
		  db = createComboBox(0, editable, dbtypes);
	  else if (tempCopy.getDatabaseType().compareTo("dorsal fin") == 0) 
		  db = createComboBox(1, editable, dbtypes);
	  else // must be 'generic'
		  db = createComboBox(2, editable, dbtypes);
	  // The listener is attached after createComboBox has set the selection, so building the row
	  // fires no type change that would reset the hints.
	  db.setPreferredSize(new Dimension(100, 20));
	  db.addActionListener(this);
	  if (editable)
		  db.setToolTipText("The type of database can be either 'whale tail', 'dorsal fin' or 'generic'.");
	  else
		  db.setToolTipText("The type of database can be either 'whale tail', 'dorsal fin' or 'generic'. Once created it cannot be changed.");
	  g.add(db);
	  g.add(Box.createRigidArea(new Dimension(5, 0)));
	  qm = new JButton(new ImageIcon(getClass().getResource("images/questionmark.png")));
	  qm.setEnabled(editable);
	  qm.setPreferredSize(new Dimension(20, 20));
	  qm.setToolTipText("Which database type to choose");
	  qm.addActionListener(this);
	  g.add(qm);
	  g.add(Box.createRigidArea(new Dimension(5, 0)));
	return g;
  }
  
  /**
   * Builds one labelled row for global value nr; the text field starts read-only and is unlocked
   * by its edit button.
   */
  private JPanel createGlobal(int nr, int len, String label, String text, String tooltip) {
	JPanel g = new JPanel();
	g.setLayout(new BoxLayout(g, BoxLayout.X_AXIS));
	g.add(Box.createRigidArea(new Dimension(5, 0)));
	JLabel lab = new JLabel(label);
	lab.setPreferredSize(new Dimension(150, 20));
	g.add(lab);
	g.add(Box.createRigidArea(new Dimension(5, 0)));
	glTf[nr] = new JTextField(text, 25);
	glTf[nr].setPreferredSize(new Dimension(100, 20));
	glTf[nr].setCaretPosition(0);
	// Read-only until the edit button is pressed; the second press validates the text and stores
	// it in tempCopy.
	glTf[nr].setEditable(false);
	glTf[nr].setToolTipText(tooltip);
	g.add(glTf[nr]);
	g.add(Box.createRigidArea(new Dimension(5, 0)));
	glBut[nr] = new JButton(new ImageIcon(getClass().getResource("images/edit.gif")));
	glBut[nr].setPreferredSize(new Dimension(20, 20));
	glBut[nr].setToolTipText("Press to change the value of the variable");
	glBut[nr].addActionListener(this);
	g.add(glBut[nr]);
	g.add(Box.createRigidArea(new Dimension(5, 0)));
	return g;
  }

  /* It is possible that element 'nr' is the View item of a dorsal fin
   * database. Then we disable all functionality to change it.
   * 
   * pos is y position of Metadata item in main panel.
   */
  private JPanel createMetaData(int nr, int pos, int enabledItem) {
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
	p.add(Box.createRigidArea(new Dimension(5, 0)));
	name[nr] = new JTextField(tempCopy.getName(nr));
	name[nr].setPreferredSize(new Dimension(100, 20));
	name[nr].setCaretPosition(0);
	name[nr].setEditable(false);
	name[nr].setToolTipText("The name of the metadata element");
	p.add(name[nr]);
	p.add(Box.createRigidArea(new Dimension(5, 0)));
	/* nr is predetermined in a dorsal fin database system, and cannot be changed. */
	boolean disable = ((tempCopy.getDatabaseType().compareTo("dorsal fin") == 0) && (tempCopy.getName(nr).compareTo("View") == 0));
	nmBut[nr] = new JButton(new ImageIcon(getClass().getResource("images/edit.gif")));
	nmBut[nr].setEnabled(!disable);
	nmBut[nr].setPreferredSize(new Dimension(20, 20));
	nmBut[nr].addActionListener(this);
	nmBut[nr].setToolTipText("Press to change the name of the element");

	p.add(nmBut[nr]);
	p.add(Box.createRigidArea(new Dimension(5, 0)));
	
	// The combo box is built disabled; the setEnabled call just below decides whether it can be
	// used.
	type[nr] = createComboBox(enabledItem, false, options);
	type[nr].setPreferredSize(new Dimension(135, 20));
	type[nr].setEnabled(!disable);
	type[nr].addActionListener(this);
	type[nr].setToolTipText("Change the type of the metadata element");
	p.add(type[nr]);
	p.add(Box.createRigidArea(new Dimension(5, 0)));
	
	tpBut[nr] = new JButton(new ImageIcon(getClass().getResource("images/edit.gif")));
	tpBut[nr].setPreferredSize(new Dimension(20, 20));
	tpBut[nr].addActionListener(this);
	tpBut[nr].setToolTipText("Press to change the values of the custom type metadata element");
	// The custom-values button works only when the type index is 3, the Custom entry in options.
	tpBut[nr].setEnabled((enabledItem == 3) && !disable);
	p.add(tpBut[nr]);
	
	dlBut[nr] = new JButton(new ImageIcon(getClass().getResource("images/delete.jpg")));
	dlBut[nr].setPreferredSize(new Dimension(20, 20));
	dlBut[nr].setToolTipText("Press to delete the entire metadata element");
	dlBut[nr].setEnabled(!disable);
	dlBut[nr].addActionListener(this);
	p.add(dlBut[nr]);
	p.add(Box.createRigidArea(new Dimension(5, 0)));
	return p;
  }
  
  /**
   * Builds the panel listing the field values of element fieldEditor with Edit, Add, Delete and
   * Close buttons; the JList model is filled from the very list stored in tempCopy, so the button
   * handlers change that list and then redraw.
   */
  private JPanel createFieldEditor() {
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
	p.setBorder(BorderFactory.createTitledBorder("Field editor of custom element '" + name[fieldEditor].getText() + "'"));
	
    DefaultListModel<String> fld = new DefaultListModel<String>();	
    fieldList = tempCopy.getEnumStrings(fieldEditor);
    // The list comes from tempCopy; entries added or removed through it are what the handlers and
    // Close editor check.
    if (fieldList == null) return null;
    for (int i = 0; i < fieldList.size(); i++) 
      fld.addElement(fieldList.get(i));
    list = new JList<String>(fld);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Preselects the first entry so Edit and Delete have a target right after each rebuild.
    list.setSelectedIndex(0);
    
    JScrollPane pane = new JScrollPane(list);
    JScrollBar vertical = pane.getVerticalScrollBar();
    if (vertical != null)
    	vertical.setValue(vertical.getMaximum());
   
    Dimension btnDim = new Dimension(100, 24);
    JButton del = new JButton("Delete field");
    del.addActionListener(this);
    del.setPreferredSize(btnDim);
    del.setMinimumSize(btnDim);
    del.setMaximumSize(btnDim);
    del.setAlignmentX(Component.LEFT_ALIGNMENT);
    del.setEnabled(fieldList.size() > 0);
    JButton edt = new JButton("Edit field");
    edt.addActionListener(this);
    edt.setPreferredSize(btnDim);
    edt.setMinimumSize(btnDim);
    edt.setMaximumSize(btnDim);
    edt.setAlignmentX(Component.LEFT_ALIGNMENT);
    edt.setEnabled(fieldList.size() > 0);
    JButton add = new JButton("Add field");
    add.addActionListener(this);
    add.setPreferredSize(btnDim);
    add.setMinimumSize(btnDim);
    add.setMaximumSize(btnDim);
    add.setAlignmentX(Component.LEFT_ALIGNMENT);
    // Caps the number of values at MAX_NR_FIELDS; Close editor separately requires at least two.
    add.setEnabled(fieldList.size() < MAX_NR_FIELDS);
    JButton cls = new JButton("Close editor");
    cls.setPreferredSize(btnDim);
    cls.setMinimumSize(btnDim);
    cls.setMaximumSize(btnDim);
    cls.setAlignmentX(Component.LEFT_ALIGNMENT);
    cls.addActionListener(this);
    JPanel sc = new JPanel();
    sc.setLayout(new BoxLayout(sc, BoxLayout.Y_AXIS));
    sc.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    sc.add(edt);
    sc.add(Box.createRigidArea(new Dimension(10, 5)));
    sc.add(add);
    sc.add(Box.createRigidArea(new Dimension(10, 5)));
    sc.add(del);
    sc.add(Box.createRigidArea(new Dimension(10, 15)));
    sc.add(cls);
    
    p.add(Box.createRigidArea(new Dimension(5, 1)));
    p.add(pane);
    p.add(Box.createRigidArea(new Dimension(30, 1)));
    p.add(sc);
    return p;
  }
  
  
  /*
   * Create a combo box holding the given options, with item 'elem' selected.
   */
  private JComboBox createComboBox(int elem, boolean enable, Object [] options) {
	JComboBox cb = new JComboBox();
	for (int i = 0; i < options.length; i++) 
      cb.addItem(options[i]);
    cb.setEnabled(enable);
    cb.setSelectedIndex(elem);
	return cb;
  }
  
  /**
   * Single dispatcher for all controls. For buttons, the text-based actions come first; then the
   * global and element loops match by identity, and most paths end in toggleButtons. For combo
   * boxes, the db box changes the database type and any other box changes one element's type.
   */
  public void actionPerformed(ActionEvent e) {
	  if (e.getSource().getClass().getName() == "javax.swing.JButton") { // then jb is a JButton
		JButton jb = (JButton)e.getSource();
	
		// Opens the help about database types with the current dialog.
		if (jb == qm) {
			new ExplainDbTypes(dialog);
			return;
		}
		// Leaves without touching mdl; the edits in tempCopy are dropped with the dialog.
		if (jb.getText() == "Cancel") {
		    dialog.dispose();
		    dialog = null;
		    return;
		}
		if (jb.getText() == "Save") {
		  // A new database is saved without asking; an existing one needs an explicit Yes.
		  if (!justCreated) {
			  if (JOptionPane.showConfirmDialog(I3SC.frame, 
					"Are you really sure to commit the changes to the metadata?",
					"Change the metadata", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			  }
		  }
		  // now simply copy tempCopy to mdl.
		  mdl.copy(tempCopy);
		  // mdl has already received the copied values before the write, so a failed write still
		  // leaves mdl changed in memory while fileSaved stays false.
		  try {
			mdl.writeXML();  // save to disk
			fileSaved = true;
		  } catch (Exception er) {
			JOptionPane.showMessageDialog(I3SC.frame, "Error while writing XML metadata file (" + mdl.getFileName() + "\n" + er.toString());
		  }
	      // The dialog closes after a save attempt whether or not the write succeeded.
	      dialog.dispose();
	      dialog = null;
	      return;
		}
		// New elements get a unique placeholder name and type index 0. If "Type name here" is
		// taken the loop tries "Type name here 1", then "Type name here 2", and so on until
		// nameExists returns -1.
		if (jb.getText() == "Add") {
		  String name = "Type name here";
		  int extra = 1;
		  while (tempCopy.nameExists(name) != -1) {
			  name = "Type name here " + extra++;
		  }
		  tempCopy.addMember(name, 0, null, null);
		  redraw();
		  // After the redraw the Add button is a new object, so it is disabled here once the copy
		  // reaches MAX_METADATA.
		  if (tempCopy.getCnt() == MAX_METADATA) {
			  JOptionPane.showMessageDialog(I3SC.frame, "The maximum of 16 metadata elements " + 
					  "has been reached.");
			  add.setEnabled(false);
		  }
		  return;
		}
		if (jb.getText() == "Close editor") {
		  // The editor stays open until the custom element has at least two values; closing sets
		  // fieldEditor to -1 and the redraw drops the editor panel.
		  if (tempCopy.getEnumStrings(fieldEditor).size() < 2) {
			  JOptionPane.showMessageDialog(I3SC.frame, "At least two fields are required in a custom list.");
		  }
		  else {
		    fieldEditor = -1;
		    redraw();
		  }
		  return;
		}
		if (jb.getText() == "Delete field") {
		  // Nothing is selected, so there is nothing to delete.
		  if (list.getSelectedIndex() == -1) return; // the user deselected the entry
		  tempCopy.getEnumStrings(fieldEditor).remove(list.getSelectedIndex());
		  redraw();
		}
		if (jb.getText() == "Add field") {
		  String res = JOptionPane.showInputDialog("Please type in the new field name");
		  if (res == null) return;
		  // New values are cleaned and capped at 20 characters before the empty and duplicate
		  // checks; the duplicate check passes -1 as its last argument.
		  String newf = postProcessString(res, 20);
		  if (newf.length() == 0) {
			JOptionPane.showMessageDialog(I3SC.frame, "The field is empty or does not contain valid characters.");
		  }
		  else if (tempCopy.enumStringExists(fieldEditor, newf, -1) == true) {
		      JOptionPane.showMessageDialog(I3SC.frame, "All fields in a custom list need to be unique.");
		  }
		  else tempCopy.getEnumStrings(fieldEditor).add(newf);
		  redraw();
		}
		// Works on the selected entry; the dialog is prefilled with its current text and Cancel in
		// the input dialog leaves it unchanged.
		if (jb.getText() == "Edit field") {
		  if (list.getSelectedIndex() == -1) return; // the user deselected the entry
		  String sel = tempCopy.getEnumStrings(fieldEditor).get(list.getSelectedIndex());
		  String res = JOptionPane.showInputDialog("Please type in the new field name", sel);
		  if (res == null) return;
		  String newf = postProcessString(res, 20);
		  if (newf.length() == 0) {
			  JOptionPane.showMessageDialog(I3SC.frame, "The field is empty or does not contain valid characters.");
		  }
		  else if (tempCopy.enumStringExists(fieldEditor, newf, list.getSelectedIndex()) == true) {
		      JOptionPane.showMessageDialog(I3SC.frame, "All fields in a custom list need to be unique.");
		  }
		  else tempCopy.getEnumStrings(fieldEditor).set(list.getSelectedIndex(), newf);
		  redraw();
		}
		// Each edit button works as a toggle: the first press makes its text field editable, the
		// second cleans and validates the text, locks the field and stores the value in tempCopy.
		for (int i = 0; i < NR_GLOBALS; i++) {
			if (jb == glBut[i]) {
				if (glTf[i].isEditable()) {
					// The database name is limited to 20 characters, the two hints to 80.
					int maxLen = (i == 0) ? 20 : 80;
					glTf[i].setText(postProcessString(glTf[i].getText(), maxLen));
					if (glTf[i].getText().length() == 0) {
						JOptionPane.showMessageDialog(I3SC.frame, "The name is empty or does not contain valid characters.");
						// Returning here keeps the field editable and skips toggleButtons, so the
						// other controls stay locked until a valid value is entered.
						return;
					}
					glTf[i].setEditable(false);
					switch (i) {
					case 0: tempCopy.setDatabaseName(glTf[i].getText()); break;
					case 1: tempCopy.setStartHint(glTf[i].getText()); break;
					case 2: tempCopy.setFinishHint(glTf[i].getText()); break;
					}	
				}
				else {
					glTf[i].setEditable(true);
				}
				break;
			}
		}
		// Only elements present in the copy are checked, so array slots beyond getCnt are never
		// compared.
		for (int i = 0; i < tempCopy.getCnt(); i++) {
			if (jb == nmBut[i]) {
				// Same two-press toggle as for the globals, with names capped at 20 characters.
				if (name[i].isEditable()) {
					name[i].setText(postProcessString(name[i].getText(), 20));
					if (name[i].getText().length() == 0) {
						JOptionPane.showMessageDialog(I3SC.frame, "The name is empty or does not contain valid characters.");
						return;
					}
					name[i].setEditable(false);
					tempCopy.setName(i, name[i].getText());
				}
				else {
					name[i].setEditable(true);
				}
				break;
			}
			// Opens the field editor for element i by rebuilding the panel with fieldEditor set;
			// toggleButtons afterwards disables the other controls while it is open.
			if (jb == tpBut[i]) { // e.g. custom elem clicked
			 fieldEditor = i;
			 removeAll();
			 makePanels();
			 dialog.setContentPane(this);
			 dialog.pack();
			 dialog.validate();
			 break;
			}
			// The copy shifts the remaining elements and the redraw rebuilds all rows, so the old
			// array indexes no longer apply.
			if (jb == dlBut[i]) {
			 // remove an element from the array
			 tempCopy.delete(i);
			 redraw();
			 return; // no need to disable or enable (from redraw)
			}
		}

		// Reached after a global or name edit toggle, after opening the field editor, and after
		// the field value actions; it flips the enabled state of the other controls.
		toggleButtons(jb);
		
	  }
	  else if (e.getSource().getClass().getName() == "javax.swing.JComboBox") { // then jb is a JComboBox
		JComboBox cb = (JComboBox)e.getSource();
		
		// Changing the database type replaces both hints with defaults for that type, so any hints
		// typed earlier are overwritten.
		if (cb == db) { // it was the database type...
			tempCopy.setDatabaseType((String)dbtypes[cb.getSelectedIndex()]);
			switch (cb.getSelectedIndex()) {
			case 0:
  			  tempCopy.setStartHint("Point out the outside of the fluke exactly at the tip.");
  			  tempCopy.setFinishHint("Point out the fluke until the middle and finalize.");
			  break;
			case 1: 
			  tempCopy.setStartHint("Point out the top of the dorsal fin.");
			  tempCopy.setFinishHint("Point out the back of the fin until the base and finalize.");
			  // A dorsal fin database also calls addLeftRight on the copy before the redraw.
			  tempCopy.addLeftRight();
			  break;
			case 2:
			  tempCopy.setStartHint("Point out the start of the contour.");
			  tempCopy.setFinishHint("Point out the end of the contour and finalize.");
			  break;
			}
			redraw();
			return;
		}
		
		// Finds which element owns the combo box by scanning the type array up to the element
		// count.
		int nr = 0;

		while ((nr < tempCopy.getCnt()) && (type[nr] != cb))
		  nr++;
		tempCopy.setType(nr, cb.getSelectedIndex());
		
		// Switching to Custom seeds two placeholder values when the element has none, so the
		// two-value rule of Close editor can be met at once.
		if (cb.getSelectedIndex() == 3) { // custom type: open the field editor
			if (tempCopy.getEnumStrings(nr) == null) {
				ArrayList<String> enums = new ArrayList<String>(2);
				enums.add("Change me #1");
				enums.add("Change me #2");
				tempCopy.setEnumStrings(nr, enums);
			}
			tpBut[nr].setEnabled(true);
			// doClick fires the button's action, which reaches this handler and opens the field
			// editor for element nr.
			tpBut[nr].doClick();
		} else tpBut[nr].setEnabled(false); // field values belong to a custom element only
	  }
  }

  /**
   * Flips the enabled state of every control except the one just pressed, so entering an edit mode
   * locks everything else and leaving it unlocks everything. While enabling, the View element of a
   * dorsal fin database stays disabled and the custom-values button is enabled only for type 3.
   */
  private void toggleButtons(JButton myJb) {
    /* We just clicked on some button. We toggle all buttons unless
     * they were just enabled. Then we disable them again.
     */
	for (int i = 0; i < NR_GLOBALS; i++) {
	  if (glBut[i] != myJb) 
		glBut[i].setEnabled(!glBut[i].isEnabled());
    }  
	
	// The View rule is evaluated per element so the re-enable step never unlocks that row.
	for (int i = 0; i < tempCopy.getCnt(); i++) {
	  /* nr is predetermined in a dorsal fin database system, and cannot be changed. */
	  boolean disable = ((tempCopy.getDatabaseType().compareTo("dorsal fin") == 0) && (tempCopy.getName(i).compareTo("View") == 0));
      if (nmBut[i] != myJb) 
    	nmBut[i].setEnabled(!nmBut[i].isEnabled() && !disable);
      if (tpBut[i] != myJb) {
    	if (tpBut[i].isEnabled()) 
    	  tpBut[i].setEnabled(false);
    	else tpBut[i].setEnabled(tempCopy.getType(i) == 3 && !disable);
      }
      if (dlBut[i] != myJb) 
    	dlBut[i].setEnabled(!dlBut[i].isEnabled() && !disable);
      type[i].setEnabled(!type[i].isEnabled() && !disable);
    }

	// When re-enabling, Add respects the MAX_METADATA limit.
	if (add.isEnabled()) {
		add.setEnabled(false);
	} else
		add.setEnabled(tempCopy.getCnt() < MAX_METADATA);
    save.setEnabled(!save.isEnabled());
    // The type selector is toggled only for a new database, since it is never enabled otherwise.
    if (justCreated)
    	db.setEnabled(!db.isEnabled());
  }
    
  /**
   * Creates the modal dialog around this panel and shows it; setVisible blocks until the dialog is
   * disposed by Save, Cancel or closing the window.
   */
  private void createAndShowGUI() {
    // Only one editor dialog exists at a time because the reference is static.
    if (dialog != null) dialog.dispose();
    boolean modal = true;
    dialog = new JDialog(I3SC.frame, "I3S Contour: Edit the metadata", modal);
    dialog.setContentPane(this);
    dialog.addWindowListener(new WindowAdapter() {
  	   public void windowClosing(WindowEvent w) {
         dialog.dispose();
         dialog = null;
  	   }     
    });
    dialog.setLocation(200, 200);
    dialog.setModal(true);
    dialog.setResizable(false);
    dialog.pack();
    ImageIcon i3sicon = new ImageIcon(getClass().getResource("images/i3scicon.gif"));
    dialog.setIconImage(i3sicon.getImage());
    dialog.setVisible(true);
  }

 
  /**
   * Rebuilds the entire content from tempCopy and repacks the dialog so its size follows the
   * number of rows and whether the field editor is shown.
   */
  private void redraw() {
	removeAll();
    makePanels();
    dialog.setContentPane(this);
    dialog.pack();
    dialog.validate();
  }
 
  /*
   * Trims and lowercases s, removes all characters that are neither letters,
   * digits nor whitespace, cuts it to at most 'size' characters and
   * capitalizes the first character.
   */
  private String postProcessString(String s, int size) {
	if (s == null) return null;
    StringBuffer ns = new StringBuffer(s.trim().toLowerCase());
    // The index only advances when a character is kept, because deleteCharAt shifts the following
    // characters left into position i.
    for (int i = 0; i != ns.length();) {
      if (!Character.isLetterOrDigit(ns.charAt(i)) && !Character.isWhitespace(ns.charAt(i)))
   	    ns.deleteCharAt(i);
 	  else i++;
    }
    // Cutting happens after filtering, so the size limit counts only the characters that are kept.
    if (ns.length() > size) {
	  ns = ns.delete(size, ns.length());
    }
    // Guards against the empty result that follows when every character was removed.
    if (ns.length() > 0) 
  	  ns.setCharAt(0, Character.toUpperCase(ns.charAt(0)));
    return ns.toString();
  }
  
}
/* EOF */
