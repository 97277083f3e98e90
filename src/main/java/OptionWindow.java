/*
 * Builds a modal options dialog whose radio buttons and color buttons show the stored preferences.
 * readOptions copies them from I3SCPrefs into the controls before the dialog is shown, and
 * writeOptions stores the controls back only when Close is pressed. The color buttons open a
 * ColorChooser seeded with the current color, and setControlColor and setContourColor keep the
 * color fields and the button swatches in step. Because the dialog is modal, the constructor does
 * not return until the window is closed. After every button action the SharkPanel is repainted.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Shows the Options Window. User can select logging either on or off.
 *  For the color settings the ColorChooser is used.
 */

public class OptionWindow extends JPanel implements ActionListener {

    /**
     * Static, so one dialog is shared by all instances; building a new window disposes any earlier
     * one.
     */
    static JDialog dialog = null;
    JRadioButton loggingOn = null;
    JRadioButton loggingOff = null;
    JRadioButton warningOn = null;
    JRadioButton warningOff = null;
    JRadioButton updateCheckAsk = null;
    JRadioButton updateCheckAuto = null;
    JRadioButton updateCheckNever = null;
    JRadioButton showTop50 = null;
    JRadioButton showAll = null;
    /**
     * These buttons show the chosen colors as icons; the two Color fields hold the values that
     * writeOptions saves.
     */
    JButton control = null;
    JButton contour = null;
    Color contourColor = null;
    Color controlColor = null;
    SharkPanel sp = null;

    public OptionWindow(SharkPanel sp) {
        this.setLayout(new TableLayout(1, "C", 10, 10));

        this.sp = sp;
        loggingOff = new JRadioButton("Logging off");
        loggingOff.setActionCommand("Logging off");

        loggingOn = new JRadioButton("Logging on");
        loggingOn.setActionCommand("Logging on");

        ButtonGroup groupLogging = new ButtonGroup();
        groupLogging.add(loggingOff);
        groupLogging.add(loggingOn);
        JPanel panelLogging = new JPanel(new GridLayout(0, 1));
        panelLogging.add(loggingOff);
        panelLogging.add(loggingOn);
        panelLogging.setBorder(BorderFactory.createTitledBorder("Logging results"));
        this.add(panelLogging);

        showTop50 = new JRadioButton("Show Top 50");
        showTop50.setActionCommand("Show Top 50");

        showAll = new JRadioButton("Show all");
        showAll.setActionCommand("Show all");

        ButtonGroup groupTopAll = new ButtonGroup();
        groupTopAll.add(showTop50);
        groupTopAll.add(showAll);
        JPanel panelTopAll = new JPanel(new GridLayout(0, 1));
        panelTopAll.add(showTop50);
        panelTopAll.add(showAll);
        panelTopAll.setBorder(BorderFactory.createTitledBorder("Show results"));
        this.add(panelTopAll);

        warningOff = new JRadioButton("Mouse drag warning off");
        warningOff.setActionCommand("Mouse drag warning off");
        warningOn = new JRadioButton("Mouse drag warning on");
        warningOn.setActionCommand("Mouse drag warning on");
        ButtonGroup groupWarning = new ButtonGroup();
        groupWarning.add(warningOff);
        groupWarning.add(warningOn);
        JPanel panelWarning = new JPanel(new GridLayout(0, 1));
        panelWarning.add(warningOff);
        panelWarning.add(warningOn);
        panelWarning.setBorder(BorderFactory.createTitledBorder("Mouse drag warning"));
        this.add(panelWarning);

        // These three buttons get no action command or listener; writeOptions reads their
        // selection directly. The panel lists automatic first, whatever the group order.
        updateCheckAsk = new JRadioButton("Ask to check for updates");
        updateCheckAuto = new JRadioButton("Automatically check for updates");
        updateCheckNever = new JRadioButton("Never check for updates");
        ButtonGroup groupUpdate = new ButtonGroup();
        groupUpdate.add(updateCheckAsk);
        groupUpdate.add(updateCheckAuto);
        groupUpdate.add(updateCheckNever);
        JPanel panelUpdate = new JPanel(new GridLayout(0, 1));
        panelUpdate.add(updateCheckAuto);
        panelUpdate.add(updateCheckAsk);   
        panelUpdate.add(updateCheckNever);
        panelUpdate.setBorder(BorderFactory.createTitledBorder("Checking for updates"));
        this.add(panelUpdate);

        control = new JButton();
        control.setPreferredSize(new Dimension(80, 20));
        control.setActionCommand("control");
        control.addActionListener(this);

        contour  = new JButton();
        contour.setActionCommand("contour");
        contour.setPreferredSize(new Dimension(80, 20));
        contour.addActionListener(this);

        JPanel colors = new JPanel(new TableLayout(2, "W", 10, 10));
        colors.add(new JLabel("Control:"));
        colors.add(control);
        colors.add(new JLabel("Contour:"));
        colors.add(contour);
        colors.setBorder(BorderFactory.createTitledBorder("Color settings"));
        this.add(colors);
        // Step 1 from index 0 covers every component added so far, so the five option panels all
        // get the width of the widest; the Close button is added afterwards and keeps its own
        // size.
        this.resizeColumn(this, 0, 1);

        JButton close = new JButton("Close");
        close.setActionCommand("close");
        close.addActionListener(this);
        this.add(close);

        // readOptions must run before createAndShowGUI, because the modal dialog blocks until it
        // is closed and the controls would otherwise be filled too late.
        this.readOptions();
        this.createAndShowGUI();
    }

    /**
     * The radio buttons have no listener, so only close, contour and control reach here. Close
     * writes the options before disposing; closing through the title bar skips writeOptions and
     * leaves the stored preferences unchanged.
     */
    public void actionPerformed(ActionEvent e) {
        if ("close".equals(e.getActionCommand())) {
            this.writeOptions();
            dialog.dispose();
        }
        if ("contour".equals(e.getActionCommand())) {
            // Create a new ColorChooser, giving current contour color.
            new ColorChooser(contourColor, "Choose contour color", this);
        }
        if ("control".equals(e.getActionCommand())) {
            // Create a new ColorChooser, giving current control color.
            new ColorChooser(controlColor, "Choose control color", this);
        }
        // Runs for each of the three commands, so the panel repaints with any newly saved colors
        // after Close.
        sp.repaint();
    }

    // Resize each element in a column so that all elements in the column
    // have the same width.
    // Parameters:
    // firstIx: element index of first element in column.
    // nextIx: how much in index does next element in column has. For TableLayout
    // this equals the number of columns.
    private void resizeColumn(JPanel panel, int firstIx, int nextIx) {
        // X-size of elements in the target column.
        double xsize = 0;
        Component[] comps = panel.getComponents();

        // The first pass finds the largest minimum or preferred width in the column; the second
        // applies it to both sizes while keeping each component's own heights. For example,
        // preferred widths 120, 150 and 90 all become 150.
        for(int j = firstIx; j < comps.length; j += nextIx) {
            // Keep the maximum x-size found yet.
            if(xsize < comps[j].getMinimumSize().getWidth())
                xsize = comps[j].getMinimumSize().getWidth();
            if(xsize < comps[j].getPreferredSize().getWidth())
                xsize = comps[j].getPreferredSize().getWidth();
        }

        for(int j = firstIx; j < comps.length; j += nextIx) {
            // The double width is truncated to int, so 150.7 becomes 150.
            comps[j].setMinimumSize(new Dimension((int) xsize, (int) comps[j].getMinimumSize().getHeight()));
            comps[j].setPreferredSize(new Dimension((int) xsize, (int) comps[j].getPreferredSize().getHeight()));
        }
    }

    /**
     * Stores the color that writeOptions saves and redraws the button's 80 by 20 swatch with it.
     */
    public void setControlColor(Color color) {
        controlColor = color;
        control.setIcon(new ColorIcon(80, 20, color));
    }

    public void setContourColor(Color color) {
        contourColor = color;
        contour.setIcon(new ColorIcon(80, 20, color));
    }

    private void readOptions() {
        // Read whether logging should be enabled or disabled.
        boolean logging = I3SCPrefs.getLogging();
        loggingOn.setSelected(logging);
        loggingOff.setSelected(!logging);
        // Read whether the warning about mouse drag should be
        // enabled or disabled.
        boolean warning = I3SCPrefs.getWarnMouseDrag();
        warningOn.setSelected(warning);
        warningOff.setSelected(!warning);
        // Read whether user should be automatically checked for
        // updates, or should be asked, or should not being checked at all.
        int updateCheck = I3SCPrefs.getUpdateCheck();
        // All three are cleared first; a stored value outside 0 to 3 leaves none selected, and
        // writeOptions then leaves the stored value unchanged.
        updateCheckAuto.setSelected(false);
        updateCheckAsk.setSelected(false);
        updateCheckNever.setSelected(false);
        switch(updateCheck) {
            case 0:
                updateCheckAuto.setSelected(true);
                break;
            case 1:
                updateCheckAsk.setSelected(true);
                break;
            // Both 2 and 3 show as Never.
            case 2:
            case 3:
                updateCheckNever.setSelected(true);
                break;
        }

        boolean top50 = I3SCPrefs.getTop50();
        showTop50.setSelected(top50);
        showAll.setSelected(!top50);

        // Read the contour color.
        int r = I3SCPrefs.getContourRed();
        int g = I3SCPrefs.getContourGreen();
        int b = I3SCPrefs.getContourBlue();
        // The fields are set here, so writeOptions never finds a null color even if no chooser was
        // opened.
        contourColor = new Color(r, g, b);
        contour.setIcon(new ColorIcon(80, 20, new Color(r, g, b)));
        // Read the control color.
        r = I3SCPrefs.getControlRed();
        g = I3SCPrefs.getControlGreen();
        b = I3SCPrefs.getControlBlue();
        controlColor = new Color(r, g, b);
        control.setIcon(new ColorIcon(80, 20, new Color(r, g, b)));
    }

    private void writeOptions() {
        I3SCPrefs.putLogging(loggingOn.isSelected());
        // Reads the stored setting before it is overwritten below, so the SharkPanel is told only
        // when the choice actually changed.
        if(I3SCPrefs.getWarnMouseDrag() != warningOn.isSelected())
            sp.setWarnMouseDrag(warningOn.isSelected());
        I3SCPrefs.putWarnMouseDrag(warningOn.isSelected());
        // Selecting Never keeps a stored 2 or 3: a stored 3 stays 3, while a stored 0 or 1 becomes
        // 2.
        if(updateCheckAuto.isSelected())
            I3SCPrefs.putUpdateCheck(0);
        else if(updateCheckAsk.isSelected())
            I3SCPrefs.putUpdateCheck(1);
        else if(updateCheckNever.isSelected()) {
            // Only update if the old status was automatic (0) or ask (1);
            // a stored value of 2 or higher is kept as it is.
            if(I3SCPrefs.getUpdateCheck() < 2)
                I3SCPrefs.putUpdateCheck(2);
        }

        I3SCPrefs.putTop50(showTop50.isSelected());

        I3SCPrefs.putControlRed(controlColor.getRed());
        I3SCPrefs.putControlGreen(controlColor.getGreen());
        I3SCPrefs.putControlBlue(controlColor.getBlue());
        I3SCPrefs.putContourRed(contourColor.getRed());
        I3SCPrefs.putContourGreen(contourColor.getGreen());
        I3SCPrefs.putContourBlue(contourColor.getBlue());
    }

    private void createAndShowGUI() {
        // A dialog left from an earlier window is disposed before the shared field is replaced.
        if(dialog != null)
            dialog.dispose();
        dialog = new JDialog(I3SC.frame, "I3S Contour: Options");
        dialog.setContentPane(this);

        dialog.addWindowListener(new WindowAdapter() {
            // Closing through the title bar also clears the static field, whereas the Close button
            // only disposes.
            public void windowClosing(WindowEvent e) {
                dialog.dispose();
                dialog = null;
            }

        });

        dialog.setLocation(200, 150);
        // Calling setModal before setVisible makes setVisible block until the dialog is closed;
        // pack sizes the dialog from the preferred sizes set in the constructor.
        dialog.setModal(true);
        dialog.pack();
        dialog.setResizable(false);
        ImageIcon i3scicon = new ImageIcon(getClass().getResource("images/i3scicon.gif"));
        dialog.setIconImage(i3scicon.getImage());
        dialog.setVisible(true);
    }
}
