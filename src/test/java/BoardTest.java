/*
 * Drives a Board whose timer is halted, stepping it by direct calls and feeding key events
 * straight to its listeners, then checks the hero's position and the painted pixels; the static
 * helpers also serve the network and offline tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BoardTest {
	
	/**
	 * Gray marks hero sprite pixels and blue marks walls and floors in the painted image.
	 */
	static final int SPRITE = Color.GRAY.getRGB();
	static final int BLUE = Color.BLUE.getRGB();
	
	private Board board;
	private Hero hero;
	
	/**
	 * The Board's own timer is stopped, so every tick below is one the test makes.
	 */
	static Board newBoard() throws Exception {
		Board board = new Board();
		SwingUtilities.invokeAndWait(board.timer::stop);
		return board;
	}
	
	static void tick(Board board, int ticks) {
		for (int i = 0; i < ticks; i++)
			board.actionPerformed(null);
	}
	
	/**
	 * Hands the event, sourced at the board, to every registered key listener, bypassing focus and
	 * the event queue; any id but KEY_PRESSED counts as a release.
	 */
	static void key(Board board, int id, int key) {
		KeyEvent e = new KeyEvent(board, id, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : board.getKeyListeners())
			if (id == KeyEvent.KEY_PRESSED)
				listener.keyPressed(e);
			else
				listener.keyReleased(e);
	}
	
	/**
	 * Sizes the board to the full field and paints it into an RGB image so single pixels can be
	 * compared with getRGB.
	 */
	static BufferedImage paint(Board board) {
		board.setSize(1024, 768);
		BufferedImage image = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB);
		board.paint(image.createGraphics());
		return image;
	}
	
	@BeforeEach
	void start() throws Exception {
		board = newBoard();
		hero = board.hero;
	}
	
	/**
	 * Feet are the bottom edge of the bounds; with floorY 710, feet from 710 to 713 pass.
	 */
	private void assertStandingOn(int floorY) {
		Rectangle bounds = hero.getBounds();
		int feet = bounds.y + bounds.height;
		assertTrue(feet >= floorY && feet < floorY + 4, "feet at " + feet);
	}
	
	/**
	 * Jumps once from where the hero stands and returns the highest y its top reached.
	 */
	private double jumpTop() {
		double top = hero.y;
		// Up is held for a single tick and released, then 300 ticks follow while the smallest y,
		// the highest point, is kept.
		key(board, KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
		tick(board, 1);
		key(board, KeyEvent.KEY_RELEASED, KeyEvent.VK_UP);
		for (int i = 0; i < 300; i++) {
			tick(board, 1);
			top = Math.min(top, hero.y);
		}
		return top;
	}
	
	@Test
	void startShowsTheFieldAndTheHeroFallsOntoTheBottomWall() {
		tick(board, 400);
		assertStandingOn(710);
		double y = hero.y;
		tick(board, 50);
		assertEquals(y, hero.y);
		
		BufferedImage image = paint(board);
		assertEquals(BLUE, image.getRGB(500, 2)); //top wall
		assertEquals(BLUE, image.getRGB(2, 300)); //left wall
		assertEquals(BLUE, image.getRGB(500, 712)); //bottom wall
		assertEquals(BLUE, image.getRGB(1010, 300)); //right wall
		assertEquals(BLUE, image.getRGB(150, 652)); //1st floor
		assertEquals(BLUE, image.getRGB(400, 592)); //2nd floor
		assertEquals(SPRITE, image.getRGB(hero.getX() + 15, hero.getY() + 25));
		// Green just above the hero is the health bar at full health, the colour getHealthBarColor
		// gives for 100.
		assertEquals(Color.GREEN.getRGB(), image.getRGB(hero.getX() + 1, hero.getY() - 9));
	}
	
	@Test
	void walkMovesOnePixelATickAndWallsPushBack() {
		tick(board, 400);
		double x = hero.x;
		key(board, KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
		tick(board, 2);
		assertEquals(x + 2, hero.x);
		key(board, KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
		tick(board, 1);
		assertEquals(x + 2, hero.x);
		
		key(board, KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT);
		tick(board, 30);
		assertEquals(5, hero.x);
		key(board, KeyEvent.KEY_RELEASED, KeyEvent.VK_LEFT);
		
		hero.x = 970;
		key(board, KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
		tick(board, 30);
		// From 970, thirty free steps would reach 1000; the right wall holds the hero at 978
		// instead.
		assertEquals(1008 - 30, hero.x);
	}
	
	@Test
	void jumpStartsFromTheGroundOnlyAndEndsOnAFloor() {
		key(board, KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
		double y = hero.y;
		tick(board, 1);
		// Before the first landing y keeps growing, so up pressed in the air starts no jump.
		assertTrue(hero.y > y, "no jump in the air");
		key(board, KeyEvent.KEY_RELEASED, KeyEvent.VK_UP);
		
		tick(board, 400);
		double ground = hero.y;
		double rise = ground - jumpTop();
		assertTrue(rise > 100, "rose " + rise);
		assertStandingOn(710);
		
		// under the 2nd floor, which ends the rise at its lower edge
		hero.x = 450;
		tick(board, 100);
		double top = jumpTop();
		assertTrue(top >= 585, "head at " + top);
		assertStandingOn(710);
		
		// Dropped from y 500 over the 1st floor, the hero lands on it near 650 instead of on the
		// bottom wall.
		hero.x = 150;
		hero.y = 500;
		tick(board, 200);
		assertStandingOn(650);
	}
	
	@Test
	void downCrouchesAndReleaseStandsUp() {
		key(board, KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN);
		tick(board, 1);
		assertFalse(hero.getStats().isStanding);
		key(board, KeyEvent.KEY_RELEASED, KeyEvent.VK_DOWN);
		tick(board, 1);
		assertTrue(hero.getStats().isStanding);
	}
	
	@Test
	void healthBarColourAndSize() {
		assertEquals(new Color(0, 255, 0), board.getHealthBarColor(100));
		assertEquals(new Color(128, 127, 0), board.getHealthBarColor(50));
		assertEquals(Color.BLUE, board.getHealthBarColor(0));
		assertEquals(35, board.getHealthBarSize(100));
		// The expected 17 matches 35 * 50 / 100 = 17.5 cut down to a whole number.
		assertEquals(17, board.getHealthBarSize(50));
		assertEquals(0, board.getHealthBarSize(0));
	}
}
