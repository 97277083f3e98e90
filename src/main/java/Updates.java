/*
 * Checks a remote KEY=value update description against the version stored in user preferences and
 * tells the user through dialogs whether an update is available. The constructor does all the
 * work. readUpdateFile fills an UpdateFile and writes any failure reason into a StringBuffer. The
 * constructor then compares versions, stores the check time stamp in preferences, and picks a
 * message based on MAJOR, the native getUAC result and whether an HTTP link was given. The static
 * block loads the native library; if loading fails it only shows a message, so a later getUAC call
 * throws UnsatisfiedLinkError.
 */
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public class Updates {
   static { 
	   try { 
		   System.loadLibrary("i3sc_trace"); 
	   } catch (UnsatisfiedLinkError e) { 
		   System.err.println("Could not load library i3sc_trace.dll.\n");
		   JOptionPane.showMessageDialog(null, "Could not load library i3sc_trace.dll." );
	   } 
   } 
   /**
    * Implemented in the native library; the constructor treats any positive result as User Account
    * Control being on.
    */
   public native int getUAC();
   
   /**
    * Holds the parsed update description; keys absent from the file leave their field at 0, null
    * or an empty list.
    */
   private class UpdateFile {
		public       int                  size  = 0;
		public       int                  major = 0;
		public       int                  version = 0;
		public       ArrayList<String>    files;
		public       ArrayList<String>    locations;
		public       String               http = null;
		
		public UpdateFile() {
			files = new ArrayList<String>(10);
			locations = new ArrayList<String>(10);
		}
	}
   
	public Updates() {
		StringBuffer     b   = new StringBuffer();
		Updates.UpdateFile up = new Updates.UpdateFile();
		
		
		// b is filled only on failure. A missing remote file still returns true with version 0, so
		// the check then reports the latest version whenever the stored version is not negative.
		if (!readUpdateFile(up,b)) {
			JOptionPane.showMessageDialog(null, "Update check failed.\n" + b.toString() );
			return;
		}
		
		// versions are encoded as major*100 + minor*10 + patch
		int newVersion = up.version;
		int oldVersion = getCurrentVersion();
		
		// Equal versions count as up to date, and only this branch stores the current time as the
		// last check.
		if ( newVersion <= oldVersion ) {
			JOptionPane.showMessageDialog(null, "You have the latest version of I3S Contour." );
			setCheckTimeStamp();
		} else {
			// While an update is pending, the stored check time is 0 rather than the current time.
			resetCheckTimeStamp();
			// An update is treated as minor only when the installed version is above MAJOR. With
			// MAJOR=300, an installed 310 takes this branch, while an installed 300 fails 300 <
			// 300 and falls to the major-update messages.
			if ( up.major < oldVersion ) {
                // The option defaults to 1 when unset; only the value 2 is rewritten, to 3.
                final int option = Preferences.userRoot().node("I3SC_Options").getInt("UpdateCheckOption",1);
                if ( option == 2 ) {
                	Preferences.userRoot().node("I3SC_Options").putInt("UpdateCheckOption",3);
                }
				if ( getUAC() > 0 ) {
					// The version is rebuilt from its encoded form: 321 gives 321/100 = 3,
					// (321%100)/10 = 2 and 321%10 = 1, shown as "3.2.1".
					JOptionPane.showMessageDialog(null,
						"Version "  
						+  newVersion/100 
						+  "." 
						+ ( newVersion%100 ) / 10
						+  "." 
						+ ( newVersion%10 )
						+" of I3S Contour is available. At the next restart of I3S you will be asked to update.\n" 
						+ "However you have turned User Account Control on which might result in an update fail.\n"
						+ "More details are given at the next start-up.");	
				} else if ( up.http != null ) {
					showMessageWithBrowserOption(
							"Version "  
							+  newVersion/100 
							+  "." 
							+ ( newVersion%100 ) / 10
							+  "." 
							+ ( newVersion%10 )
							+" of I3S Contour is available. At the next restart of I3S you will be able to update.\n" 
							+ "You are referred to the web page below for an overview of the changes:\n\n"
							+ up.http +"\n", "Update available", up.http);
				} else {
					JOptionPane.showMessageDialog(null,
						 "Version "  
						+  newVersion/100 
						+  "." 
						+ ( newVersion%100 ) / 10
						+  "." 
						+ ( newVersion%10 )
						+" of I3S Contour is available. At the next restart of I3S you will be able to update.");
				}
			} else {
				if ( up.http != null ) {
					showMessageWithBrowserOption(
							"A major update (version "  
							 +  newVersion/100 
							 +  "." 
							 + ( newVersion%100 ) / 10
							 +  "." 
							 + ( newVersion%10 )
							+") is available which cannot be installed automatically.\n" 
							+ "You are referred to the web page below for further instructions.\n\n"
							+ up.http + "\n", "Major update available", up.http);
				} else {
					showMessageWithBrowserOption(
							"A major update (version "  
							 +  newVersion/100 
							 +  "." 
							 + ( newVersion%100 ) / 10
							 +  "." 
							 + ( newVersion%10 )
							+") is available which cannot be installed automatically.\n" 
							+ "You are referred to the I3S website for further instructions.", "Major update available", "http://www.contour-app.example/i3s");
				}
			}
		}
		
	}
	
	// The update file consists of KEY=value lines; reading stops at the first line without '='.
	private boolean readUpdateFile(Updates.UpdateFile up, StringBuffer buf) {
		BufferedReader in = null;
		try {
			// Caching is turned off so that each check fetches the file's current contents.
			URLConnection con = new URL("https://www.contour-app.example/i3s/download/updates/I3SC_Version.txt").openConnection();
			con.setDoInput(true);
			con.setUseCaches(false);
			in = new BufferedReader(
                            new InputStreamReader(
                            con.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null  ) {
				int n = inputLine.indexOf('=');
				// Anything after the first line without '=' is ignored, even if later lines hold
				// keys.
				if ( n == -1 ) break;
				if ( inputLine.substring(0,n).compareTo("VERSION") == 0 ) 
					up.version = Integer.parseInt(inputLine.substring(n+ 1));
				else if ( inputLine.substring(0,n).compareTo("MAJOR") == 0 )
					up.major = Integer.parseInt(inputLine.substring(n+1));
				else if ( inputLine.substring(0,n).compareTo("SIZE") == 0 )
					up.size = Integer.parseInt(inputLine.substring(n+1));
				
				// This chain is separate from the numeric keys above; HTTP keeps the text after
				// '=' verbatim.
				if ( inputLine.substring(0,n).compareTo("HTTP") == 0 ) {
					up.http = inputLine.substring(n+1);
				} else if ( inputLine.substring(0,n).compareTo("FILE") == 0 ) {
					// A FILE value splits at " $": "FILE=a.jar $lib" gives name "a.jar" and
					// location "lib", since m+2 skips both separator characters.
					int m = inputLine.indexOf(" $");
					String name = inputLine.substring(n+1,m);
					up.files.add(name);
					up.locations.add(inputLine.substring(m+2));
				}
			}
		} catch ( MalformedURLException e ) {
			buf.append("URL exception while reading the update file:\n" + e.toString());
			return false;
		} catch ( FileNotFoundException e ) {
			// A missing update file counts as success and leaves up at its defaults.
			return true;
		} catch ( UnknownHostException e ) {
			buf.append( "Cannot set up the connection. Either the I3S website is down or your network is not available." );
			return false;
		} catch ( IOException e ) {
			buf.append("IO exception: " + e.toString());
			return false;
		} finally {
			try { if (in != null) in.close(); } catch (IOException e) {} // releases the connection's stream
		}
		return true;
	}

	private int getCurrentVersion() {	
		// An unset current version reads as 300.
		return Preferences.userRoot().node("I3SC_Options").getInt("CurrentVersion",300);
	}
	
	private void setCheckTimeStamp() {
		Preferences.userRoot().node("I3SC_Options").putLong("LastUpdateCheckTimeStamp",new Date().getTime());
	}
	private void resetCheckTimeStamp() {
		Preferences.userRoot().node("I3SC_Options").putLong("LastUpdateCheckTimeStamp",0);
	}
	
	private void showMessageWithBrowserOption(String mess, String title, String http) {
		try {
			Object[] options = {"Ok", "Go to website"};
			int n = JOptionPane.showOptionDialog(null, 
					mess, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,  options, options[0]);
			
			// Index 1 is "Go to website"; Ok or closing the dialog opens nothing.
			if ( n == 1 ) Desktop.getDesktop().browse(new URI(http));
		} catch (IOException ex) {
			// If the browser cannot be opened or the link is not a valid URI, the same message is
			// shown again in a plain dialog.
			JOptionPane.showMessageDialog(null, mess);
		} catch (URISyntaxException e) {
			JOptionPane.showMessageDialog(null, mess);
		}
	}
}
