/**
 * Panel that shows the splash screen. This class
 * also shows progress while database is being loaded.
 */
class ShowSplash extends javax.swing.JPanel {
    private java.awt.Image image;
    private int progress = 0;
    
    /** Creates a new instance of ShowSplash */
    public ShowSplash() {
        image = new javax.swing.ImageIcon(this.getClass().getResource("images/I3SC_splash.gif")).getImage();
    }
    
    public void setProgress(int progress){
        this.progress = progress;
        // Only the region around the progress text is repainted to avoid redrawing the whole
        // splash image.
        this.repaint(180, 230, 120, 50);
    }
    
    public void paint(java.awt.Graphics g){
        java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
        g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 18));
        // The image is drawn first so the progress text lands on top of it.
        g.drawImage(image, 0, 0, this);
        g2.setColor(new java.awt.Color(67, 106, 213));
        // The whole text (baseline at y 260, 18-point glyphs from about y 242 to 265) lies inside
        // the region repainted by setProgress.
        g.drawString("" + progress + "% read", 190, 260);
    }
    
}
