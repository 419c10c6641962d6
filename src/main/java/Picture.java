/*
 * Draws the simulation on an AWT canvas. Each paint renders the bodies and readouts into a fresh
 * off-screen image sized to the canvas, then copies it to the screen in one call. Positions come
 * straight from the Apollo fields, which the run thread may be changing meanwhile, and the resize
 * listener writes the new size back into Apollo and repaints.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class Picture extends Canvas {
    Apollo apollo;
    Image offscreenImg;
    Graphics offscreenG;
    double scale;

	public Picture (Apollo apollo) {
		this.apollo = apollo;
		addComponentListener (new GUIScreenSizer ());
    }
    
    /**
     * Skips AWT's default background clear before paint, since the off-screen image already covers
     * the whole area.
     */
    public void update (Graphics g) {
		paint (g);
    }
  
    public void paint (Graphics g) {
		apollo.tilex = getSize ().width;
		apollo.tiley = getSize ().height;

		offscreenImg = createImage (apollo.tilex, apollo.tiley);
		offscreenG = offscreenImg.getGraphics ();

		offscreenG.setColor (Color.black);
		offscreenG.fillRect (0, 0, apollo.tilex, apollo.tiley);

		// The moon's orbit radius spans 45% of the height: at 525 pixels and rad[1] = 100, one
		// unit is about 2.36 pixels.
		scale = 0.45*apollo.tiley/apollo.rad[1];
		offscreenG.setColor (apollo.tints[0]);
		// y is subtracted because screen y grows downward; the offset of 10 centres the 20-pixel
		// disc.
		offscreenG.fillOval (apollo.tilex/2 - 10 + (int) (scale*apollo.rx[0]), apollo.tiley/2 - 10 - (int) (scale*apollo.ry[0]), 20, 20);
		for (int i = 1; i < Apollo.MAX_OBJECTS; i ++)
	    	if (apollo.rad[i] > 0) {
			    offscreenG.setColor (apollo.tints[i]);
			    offscreenG.fillOval (apollo.tilex/2 - 4 + (int) (scale*apollo.rx[i]), apollo.tiley/2 - 4 - (int) (scale*apollo.ry[i]), 8, 8);
			}

		offscreenG.setColor (Color.white);
	  	// Truncates rather than rounds, so 1.23456 shows as 1.234.
	  	double timex = (int) (apollo.time*1000)/1000.0;
  		offscreenG.drawString ("Time: " + Double.toString (timex), 10, apollo.tiley-5);
  		double vcx = (int) (apollo.speed*10)/10.0;
		offscreenG.drawString ("Speed: " + Double.toString (vcx), 10, apollo.tiley-20);
		double edisx = (int) (apollo.edis*10)/10.0;
  		offscreenG.drawString ("Earth distance: " + Double.toString (edisx), 10, apollo.tiley-35);
		double mdisx = (int) (apollo.mdis*10)/10.0;
  		offscreenG.drawString ("Moon distance: " + Double.toString (mdisx), 10, apollo.tiley-50); 

		g.drawImage (offscreenImg, 0, 0, this);
		offscreenG.dispose ();
	}		
    
    class GUIScreenSizer extends ComponentAdapter {
		public void componentResized (ComponentEvent e) {
	    	Dimension d = ((Component)e.getSource ()).getSize ();
		    apollo.tilex = d.width;
		    apollo.tiley = d.height;
		    repaint ();
		}
    }
}
