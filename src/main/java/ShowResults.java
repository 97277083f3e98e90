/*
 * Shows one search's results as a modal dialog: up to 500 result rows, each a thumbnail with rank,
 * file name and score, beside the thumbnail of the fingerprint open in the SharkPanel. A left
 * click that leaves a row selected enables the comparison button, which hands the selected index
 * and its database score to the SharkPanel. Holding the right button over a row shows a larger
 * picture until release. One static dialog is shared by every instance; each display call disposes
 * any earlier one first.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class ShowResults extends JPanel implements ActionListener {

    /**
     * Static, so a new display closes the dialog of any earlier instance; closing the window or
     * calling dispose sets it back to null.
     */
    static JDialog dialog = null;
    private boolean log = false;
    private boolean top50 = true;
    /**
     * list and showButton stay null until display runs, and the listeners below rely on both.
     */
    JList list = null;
    JButton showButton = null;
    SharkPanel sp = null;
    Database db;
    
    
    public ShowResults( SharkPanel sp, Database db ){
        this.sp = sp;
        this.db = db;
    }

    /**
     * Each call adds a new set of components to this panel, so one call per instance is expected.
     */
    public void display(){
        final DefaultListModel listModel = new DefaultListModel();
        
        String[] result = db.getResultListFgp();
        Vector listPanels = new Vector();
        // Output is capped at 500 rows, and the loop stops at the first null entry, so the array
        // may be only partly filled.
        int maxCount = result.length;
        if( maxCount > 500 ) maxCount=500;
        for( int i=0; i<maxCount; i++ ){
            if( result[i] == null ) break;
            // Each entry is "name<TAB>score", split at the last tab; index i becomes rank i+1, so
            // entry 0 shows as "  1." through the %3d format.
            listPanels.addElement(new MyListPanel(result[i], i));
        }
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // init jlist
        list = new JList();
        // The list data are the row panels themselves, which the renderer returns unchanged as
        // cell components.
        list.setListData(listPanels);
        list.setCellRenderer(new CustomCellRenderer());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setDragEnabled(false);
        MouseClickListener mcl = new MouseClickListener();
        list.addMouseListener(mcl);
        
        // This local sp hides the field of the same name, which is why the field is reached as
        // this.sp below.
        JScrollPane sp = new JScrollPane(list);
        sp.setPreferredSize(new Dimension(550, 650));
        
        showButton = new JButton("Visual comparison");
        showButton.addActionListener(this);
        showButton.setMnemonic('V');
        // Stays disabled until a left click leaves a row selected.
        showButton.setEnabled(false);
        
        JButton close = new JButton("Close");
        close.addActionListener(this);
        close.setMnemonic('C');
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        
        ImageIcon ii = new ImageIcon(ImageFilePair.getImageFilePathThumb(this.sp.getFingerPrint().getFileName()) );
        JPanel p = new JPanel();
        JLabel l = new JLabel(ii);
        p.add(l, BorderLayout.PAGE_START);
        
        panel.add(p);
        panel.add(Box.createRigidArea(new Dimension(20,1)));
        panel.add(sp, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        this.add(panel);
        
        JPanel p2 = new JPanel();
        
        p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
        p2.add(showButton);
        p2.add(Box.createRigidArea(new Dimension(10,1)));
        p2.add(close);
        
        this.add(Box.createRigidArea(new Dimension(1,10)));
        this.add(p2);
        
        // Only one results dialog exists at a time.
        if( ShowResults.dialog != null ) ShowResults.dialog.dispose();
        
        ShowResults.dialog = new JDialog(I3SC.frame, "I3S Contour: Search results" );
        dialog.setContentPane(this);
        
        // Clearing the static reference here means a later dispose call finds no dialog to close.
        dialog.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent we){
                ShowResults.dialog.dispose();
                ShowResults.dialog = null;
            }
        });
    
        // pack below replaces this size with the content's preferred size.
        dialog.setSize(new Dimension(400,300));
        dialog.setResizable(false);
        // Modal, so setVisible below blocks until the dialog is closed.
        dialog.setModal(true);
        dialog.setLocation(200, 50);
        ImageIcon icon = new ImageIcon(this.getClass().getResource("images/i3scicon.gif"));
        dialog.setIconImage(icon.getImage());
        
        dialog.pack();
        dialog.setVisible(true);
    }



    /**
     * With no dialog open, this only sets the static field to null.
     */
    public void dispose(){
        if( ShowResults.dialog != null ){
            ShowResults.dialog.dispose();
        }
        ShowResults.dialog = null;
    }

    /**
     * Only two buttons are registered, so anything other than showButton is the Close button.
     */
    public void actionPerformed(ActionEvent e) {
        JButton b = (JButton)(e.getSource());
        if( b == showButton ){
            // The selected row index is passed both as the result index and as the key for its
            // score in the database.
            this.sp.doVisualComparison(list.getSelectedIndex(), this.db.getScore(list.getSelectedIndex()));
        } else {
            dispose();
        }
    }
    
    private class CustomCellRenderer implements ListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            MyListPanel lip = (MyListPanel) value;
            // Selected rows get a pale yellow background; all others are white.
            lip.setBackground((isSelected)?(new Color(255, 255, 170)):Color.white);
            return lip;
        }
    }
    
    private class MyListItem extends JPanel {
        
        JTextArea area = null;
        
        public MyListItem(String value, int count){
            this.setLayout(new FlowLayout(FlowLayout.LEFT));
            
            int s = value.lastIndexOf('\t');
            String name = value.substring(0, s);
            String ipath = ImageFilePair.getImageFilePathThumb(name);
            ImageIcon ii = new ImageIcon(ipath);
            
            this.add(new JLabel(ii));
            
            area = new JTextArea(String.format("%3d", count+1)+ ". " + ImageFilePair.getImageFileName(name) + "\n\n      Score: " + value.substring(s+1));
            area.setFont(I3SC.frame.getFont());
            
            add(area);
        }
        
        public void setBackground(Color bg){
            super.setBackground(bg);
            area.setBackground(bg);
        }
        
    }
    
    /**
     * The row component that the list actually shows.
     */
    private class MyListPanel extends JPanel {
        
        JTextArea area;
        
        public MyListPanel(String value, int count){
            super(new FlowLayout(FlowLayout.LEFT));
            
            // The value must contain a tab; the score is everything after the last one.
            int s = value.lastIndexOf('\t');
            String name = value.substring(0, s);
            String ipath = ImageFilePair.getImageFilePathThumb(name);
            ImageIcon ii = new ImageIcon(ipath);
            this.add(new JLabel(ii));
            
            area = new JTextArea(String.format("%3d", count+1)+ ". " + ImageFilePair.getImageFileName(name) + "\n\n      Score: " + value.substring(s+1));
            area.setFont(I3SC.frame.getFont());
            // Transparent, so the background the renderer sets on the panel shows behind the text
            // as well.
            area.setOpaque(false);
            this.add(area);
        }
    }
    
    private class MyPopupPanel extends JPanel {
        
        public MyPopupPanel(String fileName){
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            // The picture is loaded through ScanDir.loadAndScale with the bounds 800 and 600.
            BufferedImage iout = ScanDir.loadAndScale(fileName, 800, 600);
            // null when no reader recognises the picture: then only its name is shown
            if (iout != null) add(new JLabel(new ImageIcon(iout)));
            // A read-only field, so the file name can be selected and copied but not changed.
            JTextField f = new JTextField(fileName, 20);
            f.setEditable(false);
            f.setFont(new Font("Arial", Font.PLAIN, 12));
            f.setOpaque(false);
            add(f);
            setBorder(BorderFactory.createLineBorder(Color.black));
        }
    }
    
    private class MouseClickListener extends MouseAdapter {
        
        /**
         * Kept between the right-button press that shows it and the release that hides it.
         */
        javax.swing.Popup popup;

        public void mouseClicked (MouseEvent event) {
            if( event.getButton() == MouseEvent.BUTTON1 ){
                // Checked on every left click, so the button tracks whether a row is selected.
                ShowResults.this.showButton.setEnabled(ShowResults.this.list.getSelectedIndex() != -1);
            }
        }
        
        public void mousePressed(MouseEvent e){
            if( e.getButton() == MouseEvent.BUTTON3 ){
                // Uses the row under the pointer, not the current selection, so no left click is
                // needed first.
                int index = ShowResults.this.list.locationToIndex(e.getPoint());
                // The full-size picture path comes from the database entry at that index; the
                // popup is placed at screen position 700, 100.
                popup = PopupFactory.getSharedInstance().getPopup(I3SC.frame, new MyPopupPanel(ImageFilePair.getImageFilePath(ShowResults.this.db.getDatabase().get(index).getFileName())), 700, 100);
                popup.show();
            }
        }
        public void mouseReleased(MouseEvent e){
            if( e.getButton() == MouseEvent.BUTTON3 ){
                // Hides the popup opened by the matching right-button press.
                popup.hide();
            }
        }

    }
}
