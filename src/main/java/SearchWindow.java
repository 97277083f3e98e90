import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/////////////////////////////////////////////////////////////////////////////////////////
//
//	 class SearchWindow
//	 - Open a popup window to let the user specify how to search in the database
//   - initialized with the meta data of the selected database
//
/////////////////////////////////////////////////////////////////////////////////////////
public class SearchWindow extends JPanel implements ActionListener
{
	/**
	 * Shared by every instance, so at most one search dialog exists; createAndShowGUI disposes any
	 * earlier one before building a new one.
	 */
	static JDialog dialog = null;
	static Object yesno[] = {"Yes","No"};
	static Object sml[] = {"Small","Medium","Large"};

	JRadioButton[] flukeParts = null;
	JComboBox[] critCB = null;		// Scroll Boxes for the different metadata possibilities
	/**
	 * choice[i] holds a JComboBox for types 0, 2 and 3 and a JFormattedTextField for type 1;
	 * captureMetadataFromWindow casts by the same type switch, so both must stay in step.
	 */
	Object[] choice = null;			// Table with the values of metadata
	MetaDataList mdl;				// metadata list used for the current database
	MetaDataList current = null;	// metadata list of image (if selected)	
	I3SC i3s = null;

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        SearchWindow
	//	 Description: constructor
	/////////////////////////////////////////////////////////////////////////////////////
	public SearchWindow(I3SC i3)
	{
		i3s = i3;
		mdl = i3s.getSharkPanel().getMetaDataList();
		// current stays null when the image has no fingerprint yet.
		if(i3s.getSharkPanel().getFingerPrint() != null) {
			current =  i3s.getSharkPanel().getFingerPrint().getMetaDataList();
		}
		this.setLayout(new TableLayout(1, "W", 10, 10));
		if (mdl.getDatabaseType().compareTo("whale tail")==0) {
			JPanel op = new JPanel();
			op.setLayout(new TableLayout(1, "W", 10, 5));
			ButtonGroup bg = new ButtonGroup();
		    // The index of the selected button is the orientation passed to compareWithDatabase: 0
		    // both, 1 left, 2 right. Both flukes starts selected, so the group always has a
		    // selection.
		    flukeParts = new JRadioButton[3];
		    flukeParts[0] = new JRadioButton("Both flukes");
		    flukeParts[0].setSelected(true);
		    bg.add(flukeParts[0]);
		    op.add(flukeParts[0]);
		    flukeParts[1] = new JRadioButton("Left fluke only");
		    flukeParts[1].setSelected(false);
		    bg.add(flukeParts[1]);
		    op.add(flukeParts[1]);
		    flukeParts[2] = new JRadioButton("Right fluke only");
		    flukeParts[2].setSelected(false);
		    bg.add(flukeParts[2]);
		    op.add(flukeParts[2]);
			op.setBorder(BorderFactory.createTitledBorder("Fluke parts"));
			add(op);
		}
		// With no metadata, critCB and choice stay null; captureMetadataFromWindow returns early
		// on a zero count before reading them.
		if(mdl.getCnt() > 0) {
			JPanel p = new JPanel();
			p.setLayout(new TableLayout(3, "NW",10,10));
			critCB = new JComboBox[mdl.getCnt()];
			choice = new Object[mdl.getCnt()];
			for(int i = 0; i < mdl.getCnt(); i++) {
				addToMetadataPanel(p,i);		
			}
			// Children were added three per row (label, criterion, value), so start 2 with step 3
			// widens only the value column.
			resizeColumn(p,2,3);
			p.setBorder(BorderFactory.createTitledBorder("Metadata elements"));
			this.add(p);
		}
		// Runs before the Search button is added, so the button keeps its own width.
		resizeColumn(this,0,1);

		JButton b = new JButton("Search");
	    b.addActionListener(this);
	    add(b, new TableOption("C"));
	    createAndShowGUI();
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        addToMetadataPanel
	//	 Description: Add the metadata-item at index i to panel p
	/////////////////////////////////////////////////////////////////////////////////////
	private void addToMetadataPanel(JPanel p, int i)
	{
		// skip view name for dorsal fin
		if(mdl.getDatabaseType().compareTo("dorsal fin")==0 && mdl.getName(i).compareTo("View")==0) {
			// A null criterion box makes captureMetadataFromWindow skip this item, so View never
			// takes part in the search.
			critCB[i] = null;
			return;
		}
		JLabel l = new JLabel(limitSize(mdl.getName(i)));
		l.setPreferredSize(new Dimension(120,20));
		critCB[i] = new JComboBox();
		// The order of the items is the index read back as sel: 0 don't care, 1 equals, 2 is less
		// than, 3 is greater than. Reordering them changes the comparison requested.
		switch(mdl.getType(i)) {
		case 0:		// yes/no
		case 3:		// enumeration
			critCB[i].addItem("don't care");
			critCB[i].addItem("equals");
			break;
		case 1:		// number
		case 2:		// small/medium/large

			critCB[i].addItem("don't care");
			critCB[i].addItem("equals");
			critCB[i].addItem("is less than");
			critCB[i].addItem("is greater than");
			break;
		default: break;
		}
		critCB[i].setPreferredSize(new Dimension(100,20));
		p.add(l);
		p.add(critCB[i]);
		// Preset from the current image's own metadata, so the search starts from its values;
		// without a fingerprint nothing is preset.
		Number fpValue = (current == null) ? null : current.getValue(mdl.getName(i),mdl.getType(i));
		Object[] x = null;
		switch(mdl.getType(i)) {
		case 0:	x = yesno; break;
		case 3:	x = mdl.getEnumStrings(i).toArray(); break;
		case 2:	x = sml; break;
		case 1: x = null; break;
		}
		switch(mdl.getType(i)) {
		case 0:
		case 3:
		case 2:
			JComboBox cb1 = makeComboBox(x,fpValue);
			p.add(cb1);
			choice[i] =cb1;
			break;
		case 1:
			JFormattedTextField ttf = new JFormattedTextField(NumberFormat.getNumberInstance());
			ttf.setColumns(12);
			ttf.setMinimumSize(new Dimension(100,20));
			// -1 marks an unset number; captureMetadataFromWindow sends -1 for an empty field.
			if(fpValue != null && fpValue.doubleValue() != -1) {
				ttf.setValue(fpValue);
			}
			p.add(ttf); 
			choice[i] = ttf;
			break;
		}	
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        resizeColumn
	//	 Description: determine the largest column width and notify all cells 
	//               in the column to use this width
	/////////////////////////////////////////////////////////////////////////////////////
	private void resizeColumn(JPanel p, int start, int cols)
	{
		// Components are read row by row, so with cols per row the indexes start, start+cols,
		// start+2*cols form one column. The widest minimum or preferred width is then set on every
		// cell of it; heights are kept.
		Component[] list = p.getComponents();
		double maxw = 0;
		for(int i = start; i < list.length; i += cols) {
			if(maxw < list[i].getMinimumSize().getWidth()) {
				maxw = list[i].getMinimumSize().getWidth();
			}
			if(maxw < list[i].getPreferredSize().getWidth()) {
				maxw = list[i].getPreferredSize().getWidth();
			}
		}
		for(int i = start; i < list.length; i+=cols) {
			list[i].setMinimumSize(new Dimension((int)maxw, (int)list[i].getMinimumSize().getHeight()));
			list[i].setPreferredSize(new Dimension((int)maxw, (int)list[i].getPreferredSize().getHeight()));
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        makeComboBox
	//	 Description: create a combo box with std format which can be used within the 
	//               JPanel container defined for this window
	/////////////////////////////////////////////////////////////////////////////////////
	private JComboBox makeComboBox(Object[] s, Number value)
	{
		JComboBox cb = new JComboBox();
		for(int i = 0; i < s.length; i++) {
			cb.addItem(s[i]);
		}
		cb.setPreferredSize(new Dimension(100,20));
		// value is 1-based: 1 selects item 0. Null, 0 or a negative value leaves the first item
		// selected.
		if(value != null && value.intValue() > 0) {
			cb.setSelectedIndex(value.intValue()-1);
		}
		return cb;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        actionPerformed
	//	 Description: the search button was clicked
	/////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void actionPerformed(ActionEvent e)
	{
		StringBuffer sb = new StringBuffer();
		int orient = 0;
		
	    // collect the settings of the view selection (if relevant)
	    if(mdl.getDatabaseType().compareTo("whale tail") == 0) {
			// Stops at the first selected button; for other database types orient stays 0.
			for(orient=0; orient < 3 && flukeParts[orient].isSelected() == false; orient++) {};
		}

	    // collect metadata information from the window
		MetaDataCompareList mdcl = captureMetadataFromWindow();

	    // execute the compare
	    if(i3s.getSharkPanel().compareWithDatabase(orient, mdcl, sb) == false) {
	    	// sb holds the message filled in when the compare fails; the dialog is closed either
	    	// way.
	    	JOptionPane.showMessageDialog(i3s.getFrame(), sb);
	    }
		
	    // close this window
	    dialog.dispose();
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        captureMetadataFromWindow
	//	 Description: capture the settings from the JComboBoxes and create
	//               a MetaDataCompareList object to be used for comparison
	/////////////////////////////////////////////////////////////////////////////////////
	private MetaDataCompareList captureMetadataFromWindow()
	{
		MetaDataCompareList mdcl = new MetaDataCompareList();
		if(mdl.getCnt() == 0) {
			return mdcl;
		}
		for(int i = 0; i < mdl.getCnt(); i ++) {
			if(critCB[i] != null) {
				String name = mdl.getName(i);				// the name of the member to compare
				int type = mdl.getType(i);					// the type of the member to compare
				int sel = critCB[i].getSelectedIndex();		// how to compare the numbers (MetaDataCompareList constant)
				Number value = null;						// the value to compare with in the database
				
				switch(mdl.getType(i)) {
				case 0:
				case 3:
				case 2:
					// Stored 1-based to match makeComboBox: selecting "Medium" (index 1) gives 2.
					int index = ((JComboBox)choice[i]).getSelectedIndex()+1;
					value = index;
					break;
				case 1:
					// An empty number field is sent as -1, the same unset marker used when
					// prefilling.
					double number = -1;
					if(((JFormattedTextField)choice[i]).getValue() != null) {
						number = ((Number)((JFormattedTextField)choice[i]).getValue()).doubleValue();
					}
					value = number;
					break;
				}				
				mdcl.addMember(name, type, value, sel);
			}
		}
		return mdcl;
	}
	
    ////////////////////////////////////////////////////////////////////////////
	//	 Name:		  createAndShowGUI
	//	 Description: create a popup window and initialize it with the current 
	//               content of MetaDataList. Then create the GUI elements to
	//               search by metadata
    ////////////////////////////////////////////////////////////////////////////
	private void createAndShowGUI()
	{
		//Create and set up the window.
		if(dialog != null) {
			dialog.dispose();
		}
		
		// Not modal: the constructor returns right after showing, and the search runs later from
		// the button handler.
		dialog = new JDialog(I3SC.frame, "I3S Contour: Search the database");

		//Create and set up the content pane.
		dialog.setContentPane(this);

		//Display the window.
		dialog.addWindowListener(new WindowAdapter() {
	        @Override
	        public void windowClosing(WindowEvent e) {
	            dialog.dispose();
	            // Cleared so the next createAndShowGUI finds no dialog to dispose.
	            dialog = null;
	        }
	    }
	    );

		dialog.setLocation(200,200);
		dialog.pack();
		dialog.setResizable(false);
		ImageIcon i3scicon = new ImageIcon(this.getClass().getResource("images/i3scicon.gif"));
		dialog.setIconImage(i3scicon.getImage());
		dialog.setVisible(true);
	}
    
	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        limitSize
	//	 Description: For long strings in databases, the displayed size needs to be limited
	/////////////////////////////////////////////////////////////////////////////////////
	private String limitSize(String s)
	{
		// Strings over 20 chars keep the first 18 and the last one, then "...": a 25-char name
		// becomes 18 + 1 + 3 = 22 chars.
		StringBuffer sb = new StringBuffer(s);
		if(sb.length() > 20) {
			sb.delete(18, sb.length()-1);
			sb.append("...");
		}
		return(sb.toString());
	}		

}
