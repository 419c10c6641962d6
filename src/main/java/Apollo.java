/*
 * Simulates a planet, a moon and a massless probe in a plane, and shows them in a Swing window
 * with entry fields, buttons and a slider. Index 0 is the planet, 1 the moon and 2 the probe in
 * every per-body array. start and defineSystem build circular starting orbits. Run spawns a thread
 * whose run loop advances the bodies with a velocity Verlet step (verlet(true), forces,
 * verlet(false)) and asks the Picture to repaint. Buttons change the state or the probe's velocity
 * from the Swing thread, and Pause, Stop and Reset end the loop by clearing orbit and then joining
 * the thread.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Apollo extends JFrame implements Runnable, ActionListener, ChangeListener {
    static final int SIZEX = 600;
    static final int SIZEY = 525;
    static final int MAX_OBJECTS = 3;

    /**
     * Per-body arrays: rad[1] is the planet-moon separation and rad[2] the probe's distance from
     * the planet, and theta holds the starting angles.
     */
    double[] rx = new double[MAX_OBJECTS], ry = new double[MAX_OBJECTS];
    double[] vx = new double[MAX_OBJECTS], vy = new double[MAX_OBJECTS];
    double[] ax = new double[MAX_OBJECTS], ay = new double[MAX_OBJECTS];
    double[] mass = new double[MAX_OBJECTS], rad = new double[MAX_OBJECTS], theta = new double[MAX_OBJECTS];
    /**
     * orbit keeps the run loop going and pause marks a loop ended by Pause. Both are volatile
     * because the worker thread reads orbit while the Swing thread writes it.
     */
    volatile boolean orbit, pause;
    /**
     * edis and mdis are the probe's distances to the planet and moon, refreshed in forces. speed
     * is the probe's speed after a step; defineSystem leaves the probe's speed relative to the
     * planet in it.
     */
    double bigG, deltaV, speed, edis, mdis, tstep, time;
    int num_step;
    Thread runner;
    Font fontMain = new Font ("Monaco", Font.PLAIN, 14);
    Color back = new Color (80, 80, 220), fore = new Color (0,   0,   0), butf = new Color (0,   0,   0);
    Color scrn = new Color (205, 205, 245), butn = new Color (128, 128, 230), scrf = new Color (0, 0, 0);
    Color[] tints = new Color[MAX_OBJECTS];
    GridBagLayout grd;
    GridBagConstraints gbc;
    JTextField ttstep, tdelv;
    JTextField[] tmass, trad;
    JButton setprg, runprg, pseprg, stpprg, boost, retro;
    JSlider sdelv;
    Picture screen;
    /**
     * Drawing area size in pixels; Picture overwrites these with its real size on every paint and
     * resize.
     */
    int tilex, tiley;

	public Apollo() {
		super("Apollo Mission");

		/* Getting GUI ready */
		tilex = SIZEX;
		tiley = SIZEY;
		setSize(tilex+25, tiley);
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		Container c = getContentPane();
		c.setBackground (back);
		c.setForeground (fore);
		c.setFont(fontMain);

		c.setLayout (grd = new GridBagLayout ());
		gbc = new GridBagConstraints ();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
    
		screen = new Picture (this);
		setprg = new JButton ("Reset");
		runprg = new JButton ("Run");
		pseprg = new JButton ("Pause");
		stpprg = new JButton ("Stop");
		boost = new JButton ("Boost");
		retro = new JButton ("Retro");
		ttstep = new JTextField(8);
		tmass = new JTextField[MAX_OBJECTS];
		trad = new JTextField[MAX_OBJECTS];
		for (int i = 0; i < MAX_OBJECTS; ++i) {
			trad[i] = new JTextField(8);
			tmass[i] = new JTextField(8);
		}
		tdelv = new JTextField(8);
		sdelv = new JSlider (0, 1000);
    
		/* Control panel in the left two columns */
		int y = 0;
		fix (new JLabel ("System options:", JLabel.LEFT), 0, y++, 2, 1);
    	fix (new JLabel (" ", JLabel.LEFT), 0, y++, 1, 1);
		fix (new JLabel ("Planet mass:", JLabel.LEFT), 0, y, 1, 1);
			tmass[0].setForeground (scrf);
			tmass[0].setBackground (scrn);
		fix (tmass[0], 1, y++, 1, 1);
			tmass[0].addActionListener(this);
		fix (new JLabel (" ", JLabel.LEFT), 0, y++, 1, 1);
		fix (new JLabel ("Moon mass:", JLabel.LEFT), 0, y, 2, 1);
			tmass[1].setForeground (scrf);
			tmass[1].setBackground (scrn);
		fix (tmass[1], 1, y++, 1, 1);
			tmass[1].addActionListener(this);
		fix (new JLabel (" ", JLabel.LEFT), 0, y++, 1, 1);
		fix (new JLabel ("Moon orbit:", JLabel.LEFT), 0, y, 2, 1);
			trad[1].setForeground (scrf);
			trad[1].setBackground (scrn);
		fix (trad[1], 1, y++, 1, 1);
			trad[1].addActionListener(this);
		fix (new JLabel (" ", JLabel.LEFT), 0, y++, 1, 1);
		fix (new JLabel ("Parking orbit:", JLabel.LEFT), 0, y, 2, 1);
			trad[2].setForeground (scrf);
			trad[2].setBackground (scrn);
		fix (trad[2], 1, y++, 1, 1);
			trad[2].addActionListener(this);
		fix (new JLabel (" ", JLabel.LEFT), 0, y++, 1, 1);
		fix (new JLabel ("Time step:", JLabel.LEFT), 0, y, 1, 1);
			ttstep.setForeground (scrf);
			ttstep.setBackground (scrn);
		fix (ttstep, 1, y++, 1, 1);
			ttstep.addActionListener(this);
		fix (new JLabel (" ", JLabel.LEFT), 0, y++, 1, 1);
			boost.setBackground (Color.red);
			boost.setForeground (butf);
		fix (boost, 0, y, 1, 1);
			boost.addActionListener(this);
			retro.setBackground (Color.red);
			retro.setForeground (butf);
		fix (retro, 1, y++, 1, 1);
			retro.addActionListener(this);
			sdelv.setForeground (scrf);		
			sdelv.setBackground (back);
		fix (sdelv, 0, y++, 2, 1);
			sdelv.addChangeListener(this);
		fix (new JLabel ("Delta V:", JLabel.LEFT), 0, y, 1, 1);
			tdelv.setForeground (scrf);
			tdelv.setBackground (back);
		fix (tdelv, 1, y++, 1, 1);
			tdelv.setEnabled (false);
		fix (new JLabel (" ", JLabel.LEFT), 0, y++, 1, 1);
			runprg.setBackground (butn);
			runprg.setForeground (butf);
		fix (runprg, 0, y, 1, 1);
			runprg.addActionListener(this);
			pseprg.setBackground (butn);
			pseprg.setForeground (butf);
		fix (pseprg, 1, y++, 1, 1);
			pseprg.addActionListener(this);
			stpprg.setBackground (butn);
			stpprg.setForeground (butf);
		fix (stpprg, 0, y, 1, 1);
			stpprg.addActionListener(this);
			setprg.setBackground (butn);
			setprg.setForeground (butf);
		fix (setprg, 1, y++, 1, 1);
			setprg.addActionListener(this);
		fix (new JLabel ("\u00a9 Jane Doe 2011", JLabel.CENTER), 0, y++, 2, 1);

			screen.setSize (tilex, tiley);
			screen.setBackground (scrn);
			screen.setForeground (scrf);
		// The screen gets weights equal to its pixel size, so it takes nearly all extra space when
		// the frame grows, while the controls placed earlier keep weight 1.
		gbc.weightx = tilex;
		gbc.weighty = tiley;
		// The screen spans every row used by the controls, in a third column.
		fix (screen, 2, 0, 1, y);
		setContentPane(c);
		
		// Fills the model with defaults and writes them into the fields before the frame is shown.
		start();
	}

	public static void main(String[] args) {
		Apollo a = new Apollo();
		a.pack();
		a.setVisible(true);
	}
    
    public void start() {
		num_step = 0;
		orbit = false;
		// Waits for any running loop to finish, so the worker is not stepping the arrays while
		// they are reset.
		try { if (runner != null) runner.join(); } catch (InterruptedException e) {}
		runner = null;
		pause = false;

		rad[0] = 0.0;
		rad[1] = 100.0;
		rad[2] = 10.0;
		edis = rad[2];		// Probe-planet distance
		mdis = rad[1];		// Probe-moon distance

		mass[0] = 10000.0;
		mass[1] = 1667.0;
		mass[2] = 0.0;

		tints[0] = new Color (50, 77, 237);
		tints[1] = new Color (255, 255, 255);
		tints[2] = new Color (255, 255, 6);

		// Random starting angles for the moon and probe; the planet's position is derived from the
		// centre of mass instead, since rad[0] is 0.
		theta[1] = 2*Math.PI*Math.random();
		theta[2] = 2*Math.PI*Math.random();

		tstep = 0.001;
		// 1000 is the slider's maximum.
		deltaV = 1000;
		setValues();
		defineSystem();
    }

    /**
     * Reads the entry fields back into the model. Reading stops at a field that does not parse as
     * a number: the values read before it are kept, and it and the fields after it show their old
     * values again.
     */
    private void getValues() {
		try {
			mass[0] = Double.valueOf(tmass[0].getText()).doubleValue();
			mass[1] = Double.valueOf(tmass[1].getText()).doubleValue();
			rad[1] = Double.valueOf(trad[1].getText()).doubleValue();
			rad[2] = Double.valueOf(trad[2].getText()).doubleValue();  
			tstep = Double.valueOf(ttstep.getText()).doubleValue();
		} catch (NumberFormatException e) {}
		// The slider is read even if a field failed to parse. Writing the values back replaces
		// rejected text, and the system is rebuilt from the new inputs.
		deltaV = sdelv.getValue();
		setValues();
		defineSystem();
    }
    
    private void setValues() {
		tmass[0].setText(String.valueOf(mass[0]));
		tmass[1].setText(String.valueOf(mass[1]));
		trad[1].setText(String.valueOf(rad[1]));
		trad[2].setText(String.valueOf(rad[2]));
		ttstep.setText(String.valueOf(tstep));
		tdelv.setText(String.valueOf(deltaV));
		// The slider takes an int, so a fractional deltaV is truncated. A changed value fires
		// stateChanged, which copies the slider value back into deltaV.
		sdelv.setValue((int)deltaV);
    }
    
    private void disableEntries() {
		// scrn becomes the frame background so the disabled fields blend in; enableEntries
		// restores the light tint.
		scrn = back;
		tmass[0].setEnabled (false);
		tmass[0].setBackground (scrn);
		tmass[1].setEnabled (false);
		tmass[1].setBackground (scrn);
		trad[1].setEnabled (false);
		trad[1].setBackground (scrn);
		trad[2].setEnabled (false);
		trad[2].setBackground (scrn);
		ttstep.setEnabled (false);
		ttstep.setBackground (scrn);
    }

    private void enableEntries() {
		scrn = new Color (205, 205, 245);
		tmass[0].setEnabled (true);
		tmass[0].setBackground (scrn);
		tmass[1].setEnabled (true);
		tmass[1].setBackground (scrn);
		trad[1].setEnabled (true);
		trad[1].setBackground (scrn);
		trad[2].setEnabled (true);
		trad[2].setBackground (scrn);
		ttstep.setEnabled (true);
		ttstep.setBackground (scrn);
    }

    private void fix (Component cmp, int x, int y, int w, int h) {
		// One shared constraints object is overwritten for each component.
		// GridBagLayout.setConstraints stores a copy, so later changes to gbc leave components
		// already placed unchanged.
		gbc.gridx = x; gbc.gridy = y; gbc.gridwidth = w; gbc.gridheight = h; gbc.ipadx = 2; gbc.ipady = 2;
		grd.setConstraints(cmp, gbc);
		getContentPane().add(cmp);
    }

	private void defineSystem () {
	double  invrm, remm;

		// Gravitational constant in the simulation's units; every force and orbital speed scales
		// with it.
		bigG = 3899.8733186167574;
		for (int i = 0; i < MAX_OBJECTS; i ++) {
	    	rx[i] = rad[i]*Math.cos(theta[i]);
	    	ry[i] = rad[i]*Math.sin(theta[i]);
	    }
	    
	    // Find CM for planet-moon
	    invrm = 1.0/(mass[0] + mass[1]);
	    remm = mass[1]*invrm;
	    rx[0] = -rx[1]*remm;
	    ry[0] = -ry[1]*remm;
	    rx[1] = rx[0] + rx[1];
	    ry[1] = ry[0] + ry[1];
	    
	    // Circular moon orbit; planet moves so that total momentum is zero
	    remm = mass[1]/mass[0];
		// Moon speed about the centre of mass: the circular relative speed sqrt(G(m0+m1)/r) times
		// m0/(m0+m1). The planet gets the opposite momentum below.
		speed = mass[0]/Math.sqrt((mass[0]+mass[1])*rad[1]/bigG);
		vx[1] = -speed*Math.sin(theta[1]);
		vy[1] = speed*Math.cos(theta[1]);
	    vx[0] = -vx[1]*remm;
	    vy[0] = -vy[1]*remm;
	    
	    /* Set probe's initial position and velocity */
	    rx[2] = rx[0] + rad[2]*Math.cos(theta[2]);
	    ry[2] = ry[0] + rad[2]*Math.sin(theta[2]);
	    // Circular speed around the planet alone, ignoring the moon's pull, added to the planet's
	    // own velocity.
	    speed = Math.sqrt(mass[0]*bigG/rad[2]);	    
 
		vx[2] = vx[0] - speed*Math.sin(theta[2]);
		vy[2] = vy[0] + speed*Math.cos(theta[2]);
    
		screen.repaint();
    }

    private void forces () {
    	int i, j;
    	double dx, dy, dr, force;
		// The probe's mass never enters: the planet and moon pull the probe, but the probe pulls
		// on neither of them.
		for (i = 0; i < MAX_OBJECTS; i ++) {
	    	ax[i] = 0.0;
		    ay[i] = 0.0;
		}
 
		i = 0;
		j = 1;
		// Planet/Moon acceleration
		dx = rx[j] - rx[i];
		dy = ry[j] - ry[i];
		dr = Math.sqrt(dx*dx + dy*dy);
		// G/r^3 times dx gives the inverse-square pull along x. Two bodies in the same place
		// divide by zero.
		force = bigG/Math.pow(dr, 3);
		ax[i] += force*dx*mass[j];
		ay[i] += force*dy*mass[j];
		ax[j] -= force*dx*mass[i];
		ay[j] -= force*dy*mass[i];
		
		// Probe/Planet acceleration
	    dx = rx[2] - rx[0];
	    dy = ry[2] - ry[0];
	    edis = Math.sqrt(dx*dx + dy*dy);
	    force = bigG*mass[0]/Math.pow(edis, 3);
	    ax[2] -= force*dx;
	    ay[2] -= force*dy;
		
		// Probe/Moon acceleration
		dx = rx[2] - rx[1];
		dy = ry[2] - ry[1];
		mdis = Math.sqrt(dx*dx + dy*dy);
		force = bigG*mass[1]/Math.pow(mdis, 3);
		ax[2] -= force*dx;
		ay[2] -= force*dy;
    }
    
    /**
     * first = true applies a half kick with the old accelerations and then a full drift. first =
     * false applies the second half kick, using the accelerations that forces computed in between.
     * ax and ay must be current before the first call, which is why Run calls forces before
     * starting the thread.
     */
    private void verlet (boolean first) {
    	if (first) {
    		vx[0] = vx[0] + 0.5*tstep*ax[0];
		    vy[0] = vy[0] + 0.5*tstep*ay[0];
		    vx[1] = vx[1] + 0.5*tstep*ax[1];
		    vy[1] = vy[1] + 0.5*tstep*ay[1];
		    vx[2] = vx[2] + 0.5*tstep*ax[2];
		    vy[2] = vy[2] + 0.5*tstep*ay[2];  
		    rx[0] = rx[0] + tstep*vx[0];
			ry[0] = ry[0] + tstep*vy[0];
			rx[1] = rx[1] + tstep*vx[1];
			ry[1] = ry[1] + tstep*vy[1];
			rx[2] = rx[2] + tstep*vx[2];
	    	ry[2] = ry[2] + tstep*vy[2];
    	}
		else {
			vx[0] = vx[0] + 0.5*tstep*ax[0];
			vy[0] = vy[0] + 0.5*tstep*ay[0];
			vx[1] = vx[1] + 0.5*tstep*ax[1];
			vy[1] = vy[1] + 0.5*tstep*ay[1];
			vx[2] = vx[2] + 0.5*tstep*ax[2];
			vy[2] = vy[2] + 0.5*tstep*ay[2];
			
			// This is the absolute speed shown on screen and the length Boost and Retro scale
			// against.
			speed = Math.sqrt(vx[2]*vx[2] + vy[2]*vy[2]);
		}
	}

	/**
	 * Worker loop for the run thread. It steps about every 30 ms until orbit becomes false, and it
	 * reads and writes the same fields the Swing thread uses, with no locking. Stop, Reset and
	 * resuming from Pause wait for it to end first.
	 */
	public void run() {
		int delay;
		while (orbit) {
			// Time is taken before the step, so the first step shows 0.
			time = tstep*num_step;
			verlet (true);
			forces();
			verlet (false);

			// Each step is followed by a 30 ms pause, which sets the animation pace independently
			// of tstep. An interrupt only cuts the wait short.
			delay = 30;
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {}
			screen.repaint();
			num_step++;
		}
	}
    
    public void stop () {
		num_step = -1;
		orbit = false;
		try { if (runner != null) runner.join(); } catch (InterruptedException e) {}
		runner = null;
		enableEntries();
		setValues();
		// theta is kept, so the bodies return to the same starting angles, whereas Reset draws new
		// ones.
		defineSystem();
    }
    
    public void actionPerformed (ActionEvent e) { 
		// Pressing Enter in any entry field reads every field. The event's command is then the
		// field's text, which normally matches none of the button names below.
		if (e.getSource() instanceof JTextField) getValues();
		String cmd = e.getActionCommand();
		if (cmd.equals("Reset")) {
			start();
			enableEntries();
		}
		else if (cmd.equals("Run")) {
		    // Run is ignored while paused or already running. forces fills the accelerations that
		    // the first half kick needs.
		    if (!pause&&!orbit) {
				setValues();
				forces();
				orbit = true;
				disableEntries();
				runner = new Thread (this);
				runner.start();
		    }
		}
		else if (cmd.equals("Pause")) {
			// Pause switches between states. Resuming waits for the old loop to end, since orbit
			// went false, and then starts a fresh thread.
			if (pause) {
				pause = false;
				try { if (runner != null) runner.join(); } catch (InterruptedException ie) {}
				orbit = true;
				runner = new Thread(this);
				runner.start();
			} else {
			    pause = true;
			    orbit = false;
			} 
		}
		else if (cmd.equals("Stop")) {
			// Stop is ignored while paused; Reset still ends everything.
			if (!pause) {
				stop();
			}	
		}
		else if (cmd.equals("Boost")) {
			// Adds deltaV along the direction of motion. For example, velocity (3, 4) with speed 5
			// and deltaV 10 becomes (9, 12), speed 15. Retro subtracts in the same way.
			vx[2] += deltaV*vx[2]/speed;
			vy[2] += deltaV*vy[2]/speed;
			speed = Math.sqrt(vx[2]*vx[2] + vy[2]*vy[2]);
		}
		else if (cmd.equals("Retro")) {
			vx[2] -= deltaV*vx[2]/speed;
			vy[2] -= deltaV*vy[2]/speed;
			speed = Math.sqrt(vx[2]*vx[2] + vy[2]*vy[2]);
		}
    }
    
    public void stateChanged (ChangeEvent e) {
		// The value is copied only once a drag ends, not on every intermediate position.
		if (!sdelv.getValueIsAdjusting()) {
			deltaV = sdelv.getValue();
			tdelv.setText(String.valueOf(deltaV));
		}
    }
}
