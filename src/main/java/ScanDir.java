import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/** A class to scan the database directory for *.fgp files and to parse
 *  the directory for warnings.
 *  In the case when some *.fgp files are present without a corresponding
 *  image file, these files are reported.
 *  In the case when some images are without a corresponding thumbnail,
 *  create a thumbnail for that image.
 */

public class ScanDir {

    String curDir = null;

    /**
     * Scanning happens entirely in the constructor. It fills fgpFiles, writes fgp_warnings.txt if
     * any fingerprint lacks an image, and then creates the missing thumbnails.
     */
    public ScanDir(String directory, ArrayList<File> fgpFiles) {
        this.curDir = directory;
        // Walk through the subdirectories of the database directory
        // and locate all *.fgp files.
        File[] entries = new File(curDir).listFiles(new DirFilter());
        ArrayList<String> noImage = new ArrayList<String>();
        ArrayList<String> noThumbnail = new ArrayList<String>();
        // Each entry listed with DirFilter is searched for fgp files one level down only; there is
        // no deeper recursion.
        parseDirectories(entries, fgpFiles, noImage, noThumbnail);
        if(noImage.size() > 0) {
            writeWarnings(noImage);
            JOptionPane.showMessageDialog(I3SC.frame, "Your database contains one or more fingerprint files without " +
                    "a corresponding image file.\nSee " + curDir + File.separator + "fgp_warnings.txt for details");
        }
        // Next, go over the noThumbnail ArrayList to check if there are thumbnails missing.
        if(noThumbnail.size() > 0) {
            if (noThumbnail.size() == 1)
                JOptionPane.showMessageDialog(I3SC.frame, "One image does not have a thumbnail yet. " +
                        "Please wait while these is created...\n");
            else
                JOptionPane.showMessageDialog(I3SC.frame, noThumbnail.size() + " images do not have a thumbnail yet. " +
                        "Please wait while these are created...\n");
            createThumbnails(noThumbnail);
        }
    }

    private void parseDirectories(File[] dirs, ArrayList<File> fgpFiles, ArrayList<String> noImage, ArrayList<String> noThumbnail) {
        for (int i = 0; i < dirs.length; i++)
            parseFgpFiles(dirs[i], fgpFiles, noImage, noThumbnail);
    }

    private void parseFgpFiles(File currentDirectory, ArrayList<File> fgpFiles, ArrayList<String> noImage, ArrayList<String> noThumbnail) {
        File files[] = currentDirectory.listFiles(new FgpFilter());
        // For each file found, check for a matching image and thumbnail.
        for (int i = 0; i < files.length; i++) {
            fgpFiles.add(files[i]);
            String fgpPath = files[i].getAbsolutePath();
            // Removes the three-letter extension but keeps the dot. For example, "x.fgp" becomes
            // "x.", which then gives "x.jpg", "x.jpeg" and "x.gif".
            String basePath = fgpPath.substring(0, fgpPath.length() - 3);
            File jpgFile = new File(basePath + "jpg");
            File jpegFile = new File(basePath + "jpeg");
            File gifFile = new File(basePath + "gif");
            if (!jpgFile.exists() && !jpegFile.exists() && !gifFile.exists())
                noImage.add(fgpPath);
            // Also check for existing thumbnail image; if not found, add to that list
            // and create it.
            File thumbnail = new File(fgpPath.substring(0, fgpPath.length() - 4) + "_thmb.jpg");
            if(thumbnail.exists() == false) {
                // jpg is preferred over jpeg, and jpeg over gif. Only the first existing image
                // gets a thumbnail, and a fingerprint with no image gets none.
                if(jpgFile.exists() == true)
                    noThumbnail.add(jpgFile.getAbsolutePath());
                else if(jpegFile.exists() == true)
                    noThumbnail.add(jpegFile.getAbsolutePath());
                else if(gifFile.exists() == true)
                    noThumbnail.add(gifFile.getAbsolutePath());
            }
        }
    }

    private void writeWarnings(ArrayList<String> noImage) {
        try {
            // The file is overwritten on each scan.
            PrintWriter pw = new PrintWriter(new FileWriter(curDir + File.separator + "fgp_warnings.txt"));
            pw.println("The following fingerprint files do not have a corresponding image file:");
            for (int i = 0; i < noImage.size(); i++)
                pw.println("\t" + noImage.get(i));
            pw.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(I3SC.frame, "Error while writing warnings to " + curDir + File.separator + "fgp_warnings.txt");
            return;
        }
    }

    private void createThumbnails(ArrayList<String> noThumbnails) {
        for(int i = 0; i < noThumbnails.size(); i++) {
            // Thumbnails fit within 400 by 300 pixels. If the read fails, bi is null and
            // ImageIO.write throws, which the catch below reports.
            BufferedImage bi = loadAndScale(noThumbnails.get(i), 400, 300);
            try {
                // The thumbnail must land at the "_thmb.jpg" path that parseFgpFiles checks, or it
                // will be listed as missing again on the next scan.
                ImageIO.write(bi, "jpg", new File(Utils.getBase(noThumbnails.get(i)) + "_thmb.jpg"));
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(I3SC.frame, "ScanDir::createThumbnails: Error while reading " +
                                noThumbnails.get(i));
            }
        }
    }

    /**
     * Loads and scales a BufferedImage. The result is compatible with the
     * user's local GraphicsConfiguration.<br>
     * <b>IMPORTANT:</b> Images smaller than the maximum size are not enlarged.
     * @param imgPath The path to the image to be loaded.
     * @param maxWidth The maximum width of the scaled image.
     * @param maxHeight The maximum height of the scaled image.
     * @return The loaded, scaled image, or null if the image could not be read.
     */
    public static BufferedImage loadAndScale(String imgPath, int maxWidth, int maxHeight) {
        BufferedImage srcImg = null;
        try {
            srcImg = ImageIO.read(new File(imgPath));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(I3SC.frame, "ScanDir::loadAndScale: Error while reading " + imgPath);
            return null;
        }
        // ImageIO.read gives null for content that no reader recognises, such as an empty file.
        return srcImg == null ? null : scale(srcImg, maxWidth, maxHeight);
    }
    
    /**
     * Scales a BufferedImage. The result is compatible with the
     * user's local GraphicsConfiguration.<br>
     * <b>IMPORTANT:</b> Images smaller than the maximum size are not enlarged.
     * @param srcImg The BufferedImage to be scaled.
     * @param maxWidth The maximum width of the scaled image.
     * @param maxHeight The maximum height of the scaled image.
     * @return The scaled image.
     */
    private static BufferedImage scale(BufferedImage srcImg, int maxWidth, int maxHeight) {
        // The smaller of the two ratios keeps the aspect ratio within both limits. For example,
        // 1600x900 into 400x300 gives ratios 0.25 and 0.333, so the result is 400x225. A 200x100
        // image gives ratio 2, which is capped to 1, so the size is unchanged.
        double scale = (double) maxWidth / srcImg.getWidth();
        if((double) maxHeight / srcImg.getHeight() < scale)
            scale = (double) maxHeight / srcImg.getHeight();
        if(scale > 1) // Never enlarge
            scale = 1;
        int scaledW = (int)(scale * srcImg.getWidth());
        int scaledH = (int)(scale * srcImg.getHeight());

        BufferedImage resizedImg = getCompatibleImage(scaledW, scaledH);
        Graphics2D g2 = resizedImg.createGraphics();
        // The transform uses the truncated integer sizes, so the drawn image fills the target
        // exactly.
        g2.drawRenderedImage(srcImg, AffineTransform.getScaleInstance(
                (double) scaledW / srcImg.getWidth(), (double) scaledH / srcImg.getHeight()));

        g2.dispose();
        return resizedImg;
    }

    /**
     * Returns a Compatible image for the use on the user's GraphicsConfiguration
     * @param width The width of the image.
     * @param height The height of the image.
     * @return A compatible image for use on the user's system.
     */
    private static BufferedImage getCompatibleImage(int width, int height) {
        // This needs a screen device; in a headless environment getDefaultScreenDevice throws
        // HeadlessException.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();

        BufferedImage image = gc.createCompatibleImage(width, height);
        return image;
    }
}
