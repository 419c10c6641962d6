/*
 * Tests a running Apollo window by clicking its own buttons, typing into its fields and moving its
 * slider, then checking its public arrays, fields and painted pixels. Each click goes through the
 * event thread and waits there, so each assertion sees the click's effects. Waits on the
 * simulation thread are done by polling with until. Runs are stopped through runAndPause, Stop or
 * Reset, and their runner threads are joined.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window that main opens through its own buttons, fields and slider. Every run a test
 * starts is ended with Pause, Stop or Reset, and its thread joined before the frame is disposed.
 */
public class ApolloTest {
	/**
	 * Set by open to a showing Apollo frame and disposed after each test.
	 */
	Apollo a;

	@Before
	public void open() {
		Apollo.main(new String[0]);
		// Frames disposed by earlier tests are no longer showing, so only the frame this test's
		// main opened is picked.
		for (Frame f : Frame.getFrames())
			if (f instanceof Apollo && f.isShowing()) a = (Apollo) f;
	}

	@After
	public void close() throws Exception {
		edt(a::dispose);
	}

	private static void edt(Runnable r) throws Exception {
		// Blocks until the runnable has finished on the event thread, so code after a click sees
		// its effects.
		SwingUtilities.invokeAndWait(r);
	}

	private static void click(AbstractButton b) throws Exception {
		edt(b::doClick);
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times, 10 ms apart (about five seconds), then checks once more so a
		// timeout fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	/** Runs n steps, then pauses and waits for the run thread to end. */
	private Thread runAndPause(int n) throws Exception {
		click(a.runprg);
		// Captured before pausing, so the join waits on the thread that actually ran.
		Thread t = a.runner;
		// Counted from the current step, so a second call still waits for n more steps.
		int end = a.num_step + n;
		until(() -> a.num_step >= end);
		click(a.pseprg);
		t.join(2000);
		return t;
	}

	private double dist(int i, int j) {
		return Math.hypot(a.rx[i] - a.rx[j], a.ry[i] - a.ry[j]);
	}

	@Test
	public void startDrawsPlanetMoonAndProbeAndTheCanvasFollowsTheWindow() throws Exception {
		assertEquals("Apollo Mission", a.getTitle());
		assertEquals("10000.0", a.tmass[0].getText());
		BufferedImage img = new BufferedImage(a.screen.getWidth(), a.screen.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> a.screen.paint(img.getGraphics()));
		for (int i = 0; i < Apollo.MAX_OBJECTS; i++) {
			// The canvas centre is the origin and y is flipped because screen rows grow downward;
			// with tiley 400 the scale is 1.8, so rx 100 lands 180 pixels right of centre.
			int x = a.tilex/2 + (int) (a.screen.scale*a.rx[i]), y = a.tiley/2 - (int) (a.screen.scale*a.ry[i]);
			assertEquals("object " + i, a.tints[i].getRGB(), img.getRGB(x, y));
		}
		int width = a.screen.getWidth();
		edt(() -> { a.setSize(a.getWidth() + 200, a.getHeight() + 100); a.validate(); });
		// The 100 is object 1's default radius; the next test sets it to 200 and expects half this
		// scale.
		until(() -> a.tilex == a.screen.getWidth() && a.tilex > width && a.screen.scale == 0.45*a.tiley/100);
	}

	@Test
	public void enterInAFieldReadsEveryFieldAndRebuildsTheSystem() throws Exception {
		edt(() -> {
			a.tmass[0].setText("20000");
			a.trad[1].setText("200");
			a.trad[2].setText("20");
			// Enter in one field rebuilds from every field, not just the edited ones.
			a.ttstep.postActionEvent();
		});
		assertEquals("20000.0", a.tmass[0].getText());
		assertEquals("20.0", a.trad[2].getText());
		assertEquals(20000, a.mass[0], 0);
		assertEquals(20, dist(2, 0), 1e-9);
		assertEquals(200, dist(1, 0), 1e-9);
		until(() -> a.screen.scale == 0.45*a.tiley/200);
	}

	@Test
	public void runAdvancesPauseHaltsAndResumesStopReturnsToTheStart() throws Exception {
		double[] x = a.rx.clone(), y = a.ry.clone();
		Thread t = runAndPause(3);
		double time = a.time;
		assertTrue(time > 0 && a.rx[1] != x[1]);
		assertFalse(a.tmass[0].isEnabled());
		// A second Pause resumes the run with a new runner thread.
		click(a.pseprg);
		Thread resumed = a.runner;
		until(() -> a.time > time);
		click(a.runprg);
		// Run is ignored while already running, so the runner is unchanged.
		assertSame(resumed, a.runner);
		click(a.stpprg);
		resumed.join(2000);
		assertFalse(t.isAlive() || resumed.isAlive());
		assertTrue(a.tmass[0].isEnabled());
		// Stop puts every object back at its starting position.
		assertArrayEquals(x, a.rx, 1e-9);
		assertArrayEquals(y, a.ry, 1e-9);
	}

	@Test
	public void runAndStopAreIgnoredWhilePaused() throws Exception {
		Thread t = runAndPause(1);
		double[] x = a.rx.clone();
		click(a.runprg);
		click(a.stpprg);
		assertSame(t, a.runner);
		assertFalse(a.orbit);
		assertFalse(a.tmass[0].isEnabled());
		assertArrayEquals(x, a.rx, 0);
	}

	@Test
	public void resetRestoresTheDefaultsWithNewAngles() throws Exception {
		edt(() -> { a.tmass[0].setText("20000"); a.tmass[0].postActionEvent(); });
		click(a.runprg);
		Thread t = a.runner;
		double moon = a.theta[1], probe = a.theta[2];
		click(a.setprg);
		t.join(2000);
		assertEquals("10000.0", a.tmass[0].getText());
		assertEquals(10000, a.mass[0], 0);
		assertTrue(a.tmass[0].isEnabled());
		// Passes only if Reset draws angles that differ from the previous ones.
		assertTrue(a.theta[1] != moon && a.theta[2] != probe);
	}

	@Test
	public void sliderSetsDeltaVOnReleaseAndBurnsChangeTheProbeSpeedAlongItsPath() throws Exception {
		edt(() -> { a.sdelv.setValueIsAdjusting(true); a.sdelv.setValue(250); });
		// While the slider is still moving, the field keeps its earlier value.
		assertEquals("1000.0", a.tdelv.getText());
		edt(() -> a.sdelv.setValueIsAdjusting(false));
		assertEquals("250.0", a.tdelv.getText());
		runAndPause(2);
		double vx = a.vx[2], vy = a.vy[2];
		click(a.boost);
		assertEquals(Math.hypot(vx, vy) + 250, Math.hypot(a.vx[2], a.vy[2]), 1e-9);
		// A zero cross product means the burn changed only the speed, not the direction.
		assertEquals(0, vx*a.vy[2] - vy*a.vx[2], 1e-6);
		click(a.retro);
		assertEquals(vx, a.vx[2], 1e-9);
		assertEquals(vy, a.vy[2], 1e-9);
	}

	@Test
	public void aShortRunKeepsTheProbeInItsParkingOrbitAndTheMoonAtItsOrbit() throws Exception {
		runAndPause(40);
		assertEquals(10, dist(2, 0), 1);
		assertEquals(100, dist(1, 0), 0.1);
	}

	@Test
	public void planetAndMoonStartWithNoMomentumAboutTheirCentreOfMass() {
		// Mass-weighted positions and velocities summing to zero put the centre of mass at rest at
		// the origin.
		assertEquals(0, a.mass[0]*a.rx[0] + a.mass[1]*a.rx[1], 1e-6);
		assertEquals(0, a.mass[0]*a.ry[0] + a.mass[1]*a.ry[1], 1e-6);
		assertEquals(0, a.mass[0]*a.vx[0] + a.mass[1]*a.vx[1], 1e-6);
		assertEquals(0, a.mass[0]*a.vy[0] + a.mass[1]*a.vy[1], 1e-6);
	}
}
