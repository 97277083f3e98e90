import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Top-level panel. It owns the shark panel, database, file chooser and toolbar, and receives the
 * progress of database reads.
 */
public class I3SC extends JPanel implements PropertyChangeListener {

  /*
   * Globals
   */

  static final double ZOOM_STEPSIZE = 1.25;
  static final int MAX_VIEWS=5;
  
  static final String versionName = "I3S: Intelligent Individual Identification System (Contour v3.0)";
  static JFrame frame = null;
  static JFrame splashFrame = null;

  /*
   * Variables
   */
  SharkPanel sp;
  Database db = null; // database containing the contour data
  JFileChooser chooser = null; // File select dialog
  JScrollPane pane = null;
  SharkToolbar toolbar = null;
  MonitorProgress monitor = null;
  ShowSplash spl ;

  /**
   * A SwingWorker implementation that executes the retrieval of the
   * database and reports back on it's progress.
   */
  public class ReadDatabaseCall extends SwingWorker<Void, Void> {

    Database db;

    /**
     * constructor
     * @param db
     */
    public ReadDatabaseCall(Database db) {
      this.db = db;
    }
    
    /**
     * update the progressbar to visualize the database retrieval in reading-database-mode
     * @param perc    the percentage of the database that has already been read and processed
     */
    public void reportProgress(int perc) {
      setProgress(perc);
    }

    /**
     * Main task. Executed in background thread.
     */
    @Override
    public Void doInBackground() {
      // The worker is passed along so the database can call reportProgress while reading.
      db.read(this);
      return null;
    }

    /**
     * Executed in event dispatching thread
     */
    @Override
    public void done() {
      // Forces the bar to 100% and pauses briefly so the full bar is visible before the next step.
      setProgress(100);
      try {
        Thread.sleep(250);
      } catch (Exception e) {
      }
      finishedReading();
      try {
        get(); // a read that failed is reported here, at start and at a reload
      } catch (Exception e) {
        JOptionPane.showMessageDialog(frame, "Error while reading the database:\n" + e.toString());
      }
    }
  }

  /**
   * Class constructor
   */
  public I3SC(ShowSplash spl, String currentDir) {
    this.spl = spl;
    // constructor

    // initiate sharkpanel, database, file-chooser and toolbar

    sp = new SharkPanel(this,currentDir);
    
    // This SwingWorker call will retrieve the database. 
    db = new Database(currentDir);
    ReadDatabaseCall rdc = new ReadDatabaseCall(db);
    rdc.addPropertyChangeListener(this);
    rdc.execute();
    try {
        // Blocks construction until the background read ends, so everything built after this sees
        // the loaded database. Progress goes to the splash, because no monitor exists yet.
        rdc.get();
    } catch (Exception e) {
        // done() shows the failure of the read
    }
    
    chooser = new JFileChooser(currentDir);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setMultiSelectionEnabled(false);
    chooser.addChoosableFileFilter(new ImageFilter());
    chooser.setFileView(new ImageFileView());
    chooser.setAccessory(new ImagePreview(chooser));

    toolbar = new SharkToolbar(this);
  }//_I3SC

  /**
   * Implementation of method propertyChange. It is used to receive status messages (%completed)
   * from the swing worker and pass it to the progress monitor or the splash screen to make
   * the user aware of the progresses of the process in the worker thread.
   * @param pce
   */
  public void propertyChange(PropertyChangeEvent pce) {
    if ("progress" == pce.getPropertyName()) {
      int progress = ((Integer)pce.getNewValue()).intValue();
      // A monitor exists only during a reload from updateDatabase. At startup, progress goes to
      // the splash instead.
      if (monitor != null) {
        monitor.setValue(progress);
      } else {
        spl.setProgress(progress);
      }
    }    
  }

  protected void finishedReading() {

    if (monitor != null) {
      monitor.setValue(100);
    } else {
      spl.setProgress(100);
    }
    try {
      Thread.sleep(250);
    } catch (Exception e) {
    }
    if (monitor != null) {
      monitor.exit();
      // Cleared so that later progress events go to the splash branch again.
      monitor = null;
    }

    setTitle(null);
  }

  /**
   * Restarts the database retrieval process from disk.
   */
  public void updateDatabase() {
    // Unlike the constructor, this does not wait. finishedReading runs from done() when the read
    // ends.
    db.reset();
    // This SwingWorker call will retrieve the labeled contour database. 
    monitor = new MonitorProgress( "I3S Contour: Reading database");
    ReadDatabaseCall rdc = new ReadDatabaseCall(db);
    rdc.addPropertyChangeListener(this);
    rdc.execute();
  }

  /**
   * Enacts upon the changes in sharkPanel and FileChooser after a database change.
   */
  public void finalizeDatabaseChange() {
    sp.setDatabase(getCurrentDir());
    chooser.setCurrentDirectory(new java.io.File(getCurrentDir()));
    // The double-contour buttons are enabled only for whale tail databases.
    toolbar.enableDoubleContourButtons(sp.getDatabaseType().compareTo("whale tail") == 0);
    setTitle(null);
  }

  /**
   * Asks whether unsaved results should be saved and saves them if so. Returns false when the user
   * cancels or closes the prompt, so the caller keeps the unsaved contour.
   */
  
  public boolean saveResultsPrompt() {
    int selectedOption = JOptionPane.OK_OPTION;
    StringBuffer sb = new StringBuffer();

    // Asks only when the current contour is unsaved. A failed write shows the message collected in
    // sb.
    if (sp.getFileSaved() == false) {
      selectedOption = JOptionPane.showConfirmDialog(frame, "Do you want to save?",
              "Saving results?", JOptionPane.YES_NO_CANCEL_OPTION);
      switch (selectedOption) {
        case JOptionPane.YES_OPTION:
          if (sp.writeFingerprint(sb) == false) {
            JOptionPane.showMessageDialog(frame, sb);
          }
          break;
        case JOptionPane.CANCEL_OPTION:
        case JOptionPane.CLOSED_OPTION:
          return false; // return to 'drawable mode' of not saved contour...
      }
    }
    return true;
  }
  
  /**
   * Select of image file.
   * Setup of sharkpanel and database.
   */
  public void openImage() {
    StringBuffer sb = new StringBuffer();
    String newImageFile = selectImage();
    if (newImageFile != null) {
      // Runs before the new image replaces the current one, so unsaved work can still be written.
      if (!saveResultsPrompt()) return;

      if (sp.updateImage(newImageFile, sb) == false) {
        JOptionPane.showMessageDialog(frame, sb);
      } else {
        setTitle(newImageFile);
      }//else
    }
  }//openImage

  public String selectImage() {

    // Cleared so an earlier choice is not preselected. Returns null when the dialog is cancelled
    // or nothing is chosen.
    chooser.setSelectedFile(null);
    String result = null;
    int userOpt = chooser.showDialog(frame, null);
    if (userOpt == JFileChooser.APPROVE_OPTION) {
      java.io.File aFile = chooser.getSelectedFile();
      if (aFile != null) {
        result = aFile.getPath();
      }
    }
    return result;
  }//selectImage

  public void setTitle(String arg) {

    // no frame yet during creation
    if (frame == null) {
      return;
    }

    String title = versionName;
    // check if database was read succesfully
    if (sp != null && sp.getDatabaseName() != null && sp.getDatabaseType() != null) {

      if (arg != null) {
        title += "  Database: " + sp.getDatabaseName()
                + "  Type: " + sp.getDatabaseType() + " (" + db.getCnt() + ")"
                + "  File: " + arg;
      } else {
        title += "  Database: " + sp.getDatabaseName()
                + "  Type: " + sp.getDatabaseType() + " (" + db.getCnt() + ")";
      }
    }

    frame.setTitle(title);
  }//setTitle

  public void displayHints(int state, int view) {
    boolean isWhaleTail = sp.getMetaDataList().getDatabaseType().compareTo("whale tail") == 0;

    // State 0 clears the hint, 1 shows the start hint, and any other value shows the finish hint.
    // Whale tail hints are prefixed LEFT for view 0 and RIGHT otherwise.
    if (state == 0) {
      setMessage("");
    } else {
      if (state == 1) {     // START CONTOUR
        if (isWhaleTail) {
          if (view == 0) {
            setMessage("LEFT: " + sp.getMetaDataList().getStartHint());
          } else {
            setMessage("RIGHT: " + sp.getMetaDataList().getStartHint());
          }
        } else {
          setMessage(sp.getMetaDataList().getStartHint());
        }
      } else {      // FINISH CONTOUR
        if (isWhaleTail) {
          if (view == 0) {
            setMessage("LEFT: " + sp.getMetaDataList().getFinishHint());
          } else {
            setMessage("RIGHT: " + sp.getMetaDataList().getFinishHint());
          }
        } else {
          setMessage(sp.getMetaDataList().getFinishHint());
        }
      }
    }
  }

  // get directories and filenames

  public String getCurrentDir() {
    return db.getCurrentDir();
  }

  public Database getDatabase() {
    return db;
  }

  // ******************************************************
  // print the current image
  // ******************************************************
  public void printFile() {
    sp.printFile();
  }

  public void editCommentField() {
    sp.editCommentField();
  }

  // **************************************************
  // set the message line
  // **************************************************
  public void setMessage(String s) {
    toolbar.setMessage(s);


  }//setMessage

  public void setExclamation(boolean arg) {
    toolbar.setExclamation(arg);

  }//setExclamation

  public void setAccordingToFp(FingerPrint fp) {
    toolbar.setAccordingToFp(fp);
  }

  public void setToNeutral() {
    toolbar.setToNeutral();
  }

  public void setZoomPercentage(double level) {
    toolbar.setZoomPercentage(level);

  }

  public SharkPanel getSharkPanel() {
    return this.sp;
  }

  public JFrame getFrame() {
    return frame;
  }

  public JScrollPane getScrollPane() {
    return this.pane;
  }

  // ****************************************
  // exit the application
  // ****************************************
  public void exit() {

    if (!saveResultsPrompt()) return;

    // The window size is stored so the next start opens at the same size.
    Dimension d = frame.getSize();

    I3SCPrefs.putWinSizeX((int) d.getWidth());
    I3SCPrefs.putWinSizeY((int) d.getHeight());

    System.exit(0);
  }//exit

  private void buildUI() {
    frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); // exit() closes, unless the save prompt is cancelled

    setTitle(null);
    pane = new JScrollPane(sp);
    pane.setPreferredSize(new Dimension(
            I3SCPrefs.getWinSizeX(), I3SCPrefs.getWinSizeY()));
    pane.setViewportBorder(BorderFactory.createLineBorder(Color.black));

    frame.getContentPane().add(toolbar.createToolBar(), BorderLayout.PAGE_START);
    frame.getContentPane().add(pane, BorderLayout.CENTER);

    SharkMenu sm = new SharkMenu(this);


    frame.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {
        exit();
      }//windowClosing
    });


    frame.setJMenuBar(sm.createMenuBar());
    frame.setSize(new Dimension(
            I3SCPrefs.getWinSizeX(), I3SCPrefs.getWinSizeY()));

    ImageIcon icon = new ImageIcon(getClass().getResource("images/i3scicon.gif"));
    frame.setIconImage(icon.getImage());

    frame.setLocation(0, 0);

    frame.setVisible(true);

    // Kill the splash frame
    if(splashFrame != null) {
      splashFrame.dispose();
      splashFrame = null;
    }

    // Update check as set in Tools > Options: 0 automatically, 1 ask, 2 and 3 never
    int check = I3SCPrefs.getUpdateCheck();
    if(check == 0 || (check == 1 && JOptionPane.showConfirmDialog(frame, "Do you want to check for updates now?",
            "Check for updates", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
      new Updates();
    }
  }//buildUI

  /**
   * Maps the increase in sw numbers to the increase in percentage of total set and update the monitor
   * UI
   *
   * @param processed
   * @param setSize
   */
  private void updateMonitor(int processed, int setSize) {
    // Multiplying before dividing keeps small fractions from becoming 0. For example, 37 of 200
    // gives 18. A setSize of 0 throws ArithmeticException.
    monitor.setValue((processed * 100) / setSize);
  }

  /**
   * Returns false after showing a message when the directory is missing or not readable and
   * writable, or when the log cannot be set up. On success, stdout and stderr go to a log file
   * inside it.
   */
  public static boolean checkAndPrepareDataDir(String currentDir) {
    // check existence of data directory

    java.io.File f = new java.io.File(currentDir);
    if (!f.exists() || !f.isDirectory()) {
      JOptionPane.showMessageDialog(frame, "Data directory (" + currentDir
              + ") does not refer to an " + "existing directory.");
      return false;
    } 
    if (!f.canRead()) {
      JOptionPane.showMessageDialog(frame, "Data directory (" + currentDir
              + ") is not readable. Please check your permissions.");
      return false;
    }
    if (!f.canWrite()) {
      JOptionPane.showMessageDialog(frame, "Data directory (" + currentDir
              + ") is not writable. Please check your permissions.");
      return false;
    }

    // add directory for the error logs
    try {

      // first change location for stderr and stdout
      java.io.File logDir = new java.io.File(currentDir + java.io.File.separator + "_ErrorLogs");
      if (!logDir.exists()) {
        logDir.mkdir();
      }
      
      // remove (nearly) empty old logs
      File[] fl = logDir.listFiles(new LogFilter());
      for(int i = 0; i < fl.length; i++) {
        f = fl[i];
        // Logs under 5 bytes hold nothing useful and are deleted.
        if(f.length() < 5) f.delete();
      }
      
      // Pending console output is flushed before the streams are redirected.
      System.out.flush();
      // Autoflush is on so log lines reach the file as they are written.
      PrintStream outLog = new PrintStream(new BufferedOutputStream(
              new FileOutputStream(new java.io.File(currentDir + java.io.File.separator + "_ErrorLogs",
              "I3SC_error" + LogFile.extension() + ".log"))), true);
      System.setOut(outLog);
      System.setErr(outLog);

      return true; // 'error free'
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, "Error while creating error logfile: "
              + e.getMessage() + "\n" + e.toString());
      return false; // 'not error free'
    }

  }

  // **************************************************
  //   the main method
  // **************************************************
  public static void main(String[] args) {
    
    // Write version number to the preferences
    
    Preferences pref;
    String db = null;
    
    pref = Preferences.userRoot().node("I3SC_Options");
    pref.putInt("CurrentVersion", 300);


    // Use UI Manager to provide a native look-and-feel
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      System.err.println("Warning: could not load system look-and-feel.");
      JOptionPane.showMessageDialog(frame,
        "Warning: could not load system look-and-feel.\n");
    }

    
    // Load database using database manager
    
    String[] dbs = DbManager.allDataDirs();
    if ((dbs == null) || (dbs.length == 0)) {
      Object[] options = {"Create database", "Select existing database", "Cancel"};
      int n = JOptionPane.showOptionDialog(null,
              "No data directory is specified. You'll have to create a new database or select an existing database to continue.",
              "No known databases",
              JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE,
              null,     //do not use a custom Icon
              options,  //the titles of buttons
              options[0]); //default button title
      if (n == JOptionPane.CANCEL_OPTION) {
        System.exit(0);
      }
      // From here on, exactly one database is known. A null result means the dialog was cancelled,
      // and the program exits.
      dbs = new String[1];
      if (n == JOptionPane.YES_OPTION) {
        dbs[0] = DbManager.makeNew();
      }
      if (n == JOptionPane.NO_OPTION) {
        dbs[0] = DbManager.selectExisting();
      }
      if(dbs[0] == null)
        System.exit(0);
    }
    // With several databases, the user picks one. Cancelling exits.
    if (dbs.length > 1) {
      db = DbManager.selectFromList();
      if (db == null) {
        System.exit(0);
      }
    } else {//if
      db = dbs[0];
    }
    if (!checkAndPrepareDataDir(db)) {
      // A new database is offered only when one database is known. The program always exits here,
      // so a restart is needed.
      if (dbs.length == 1) {
        int answer = JOptionPane.showConfirmDialog(frame, "Do you want to create a new database?", "New database?", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
          DbManager.makeNew();
          JOptionPane.showMessageDialog(frame, "Please restart I3S Contour.");
        }
      }
      System.exit(0);
    }
    splashFrame = new JFrame();
    ShowSplash spl = new ShowSplash();
    splashFrame.getContentPane().add(spl);
    splashFrame.setUndecorated(true);
    splashFrame.setLocation(300,150);
    splashFrame.setSize(500, 500);
    splashFrame.setVisible(true);
    
    // The constructor runs on the main thread and blocks on the database read while the splash
    // shows. buildUI then runs on the event thread and disposes the splash.
    final I3SC controller = new I3SC(spl, db);


    // ensure that all gui stuff is created in the swing event-
    // handler thread.
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        controller.buildUI();
      }//run
    });

    

  }//main
}//I3SC
