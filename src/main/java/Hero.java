/*
 * Holds the local player: its position, jump and fall physics, sprite choice, and a HeroStats
 * snapshot that is sent to the network client. keyPressed only records keys in keyMap. Board's
 * tick then calls doKeyAction, which turns held keys into movement, crouching, jumping and
 * shooting, and action, which moves the hero and refreshes the snapshot. keyReleased removes the
 * key, stops the matching movement and sets a resting sprite. getImage(HeroStats) picks a sprite
 * for another player from its flags.
 */
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class Hero implements Serializable {
	
	private String hero_crouch_static_left = "hero_crouch_static_left.gif";
	private String hero_crouch_static_right = "hero_crouch_static_right.gif";
	private String hero_crouch_to_stand_left = "hero_crouch_to_stand_left.gif";
	private String hero_crouch_to_stand_right = "hero_crouch_to_stand_right.gif";
	private String hero_crouch_walk_left = "hero_crouch_walk_left.gif";
	private String hero_crouch_walk_right = "hero_crouch_walk_right.gif";
	private String hero_stand_static_left = "hero_stand_static_left.gif";
	private String hero_stand_static_right = "hero_stand_static_right.gif";
	private String hero_stand_to_crouch_left = "hero_stand_to_crouch_left.gif";
	private String hero_stand_to_crouch_right = "hero_stand_to_crouch_right.gif";
	private String hero_walking_left = "hero_walking_left.gif";
	private String hero_walking_right = "hero_walking_right.gif";
	
	private Image image;
	private int id = -1;
	
	/**
	 * Kept as doubles so fractional jump and fall steps add up; getX, getY and getBounds truncate
	 * them to whole pixels.
	 */
	public double x;
	public double y;
	private int width;
	private int height;
	private boolean visible;
	
	/**
	 * Per-tick horizontal step: -1 or 0 here and 0 or 1 in checkXPositive. Holding both arrows
	 * cancels to no movement.
	 */
	private int checkXNegative;
	private int checkXPositive;
	private int checkY;
	
	private double jumpHeight = 100;
	private double jumpSpeed = 2.5;
	private double jumpAcc = 0.03;
	/**
	 * Current upward speed of a jump. It starts at jumpSpeed and action lowers it by jumpAcc every
	 * tick.
	 */
	private double jumpAccTmp = jumpSpeed;
	private double fallSpeed = 2.5;
	/**
	 * Current fall speed. It grows by fallAcc per tick while not grounded, and action resets it to
	 * 0 when the hero is on the ground or jumping.
	 */
	private double fallTmp = 0;
	private double fallAcc = 0.04;
	private boolean jump;
	private boolean isOnGround;
	
	protected ImageIcon ii;
	
	private boolean isStanding; //image processing
	private boolean isLeft; 
	private boolean isRunning;
	
	protected int health = 100;
	
	/**
	 * Keys currently held. Only presence matters: the stored value is just the map size at
	 * insertion time, and a repeated press of a held key adds nothing.
	 */
	Map<Integer, Integer> keyMap = new HashMap<Integer, Integer>();
	
	private HeroStats stats;
	
	/**
	 * Set only by keyPressed. Space reaches doKeyAction only after a keyPressed call, so this is
	 * always assigned before makeShot is called.
	 */
	private NetworkClient nc;
	
	/**
	 * Set to true by Board's reload thread and cleared here when a shot is fired, so each reload
	 * period allows at most one shot.
	 */
	public boolean canShoot = false;
	
	public Hero() { 
		
		x = 10;
		y = 10;
		
		ImageIcon ii = new ImageIcon(this.getClass().getResource(hero_stand_static_right));
		image = ii.getImage();
		width = image.getWidth(null);
		height = image.getHeight(null);
		visible = true;
		isStanding = true;
		isOnGround = false;
		isLeft = false;
		isRunning = false;
		
		stats = new HeroStats();
		// The snapshot's size is taken from the starting sprite, replacing the 30×50 defaults in
		// HeroStats.
		stats.width = ii.getIconWidth();
		stats.height = ii.getIconHeight();
	}

	public void action () {
		
		// The speed drops by 0.03 from 2.5, so it reaches zero or below on the 84th tick (2.5 − 84
		// × 0.03 = −0.02). The jump then ends and the speed is set back to 2.5 for the next jump.
		if(jump) {
			jumpAccTmp -= jumpAcc;
			if (jumpAccTmp<=0) {
				jump = false;
				jumpAccTmp = jumpSpeed;
            }
			y -= jumpAccTmp;
			
		}
		
		if(!isOnGround && jump == false) {
			
			// The speed grows until it passes 2.5, so it can end up one 0.04 step above fallSpeed.
			if (fallTmp<=fallSpeed)
				fallTmp += fallAcc;
			
			y+=fallTmp;
			
		}
		else
			fallTmp=0;
		
		x += checkXPositive;
		x += checkXNegative;
		
		// The snapshot is refreshed after moving, so Board's sendStats in the same tick sends this
		// tick's position.
		stats.fillStats(id, health, x, y, checkXPositive, checkXNegative, jump, isOnGround, isStanding, isLeft, isRunning);
	}
	
	public int getX() {
		return (int) x;
	}
	
	public int getY() {
		return (int) y;
	}
	
	public Image getImage() {
		
		return image;
	}
	
	/**
	 * Builds a new ImageIcon from the resource on each call, and paint calls this for every
	 * visible remote player on every frame.
	 */
	public Image getImage(HeroStats player) {
		if(player.isStanding) {
			if(player.isLeft) {
				if(player.isRunning)
					ii = new ImageIcon(this.getClass().getResource(hero_walking_left));
				else
					ii = new ImageIcon(this.getClass().getResource(hero_stand_static_left));
			}
			else {
				if(player.isRunning)
					ii = new ImageIcon(this.getClass().getResource(hero_walking_right));
				else
					ii = new ImageIcon(this.getClass().getResource(hero_stand_static_right));
			}
		}
		else
			if(player.isLeft) {
				if(player.isRunning)
					ii = new ImageIcon(this.getClass().getResource(hero_crouch_walk_left));
				else
					ii = new ImageIcon(this.getClass().getResource(hero_crouch_static_left));
			}
			else {
				if(player.isRunning)
					ii = new ImageIcon(this.getClass().getResource(hero_crouch_walk_right));
				else
					ii = new ImageIcon(this.getClass().getResource(hero_crouch_static_right));
			}
			return ii.getImage();
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setIsOnGround(boolean statement) {
		isOnGround = statement;
	}
	
	public void setJump(boolean statement) {
		jump = statement;
	}
	
	public void setHealth(int health) {
		this.health = health; 
	}
	
	public boolean isAlive() {
		if(health <= 0)
			return false;
		return true;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public HeroStats getStats() {
		return stats;
	}
	
	public void setJumpDefaults() {
		jumpHeight = 100;
		jumpSpeed = 2.5;
		jumpAcc = 0.03;
		jumpAccTmp = jumpSpeed;
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.isStanding = false;
	}
	
	public Rectangle getBounds() {
		return new Rectangle((int)x, (int)y, width, height);
	}
	
	/**
	 * Only records the key. Movement happens on the next timer tick in doKeyAction, which keeps
	 * motion tied to the 5 ms tick rather than to the keyboard's repeat rate.
	 */
	public void keyPressed(KeyEvent e, NetworkClient nc) {
		
		this.nc = nc;
		
		int key = e.getKeyCode();
		
		if(!keyMap.containsKey(key)){
			keyMap.put(key, keyMap.size());
		}
		
	}
	
	public void keyReleased(KeyEvent e, NetworkClient nc) {
		
		int key = e.getKeyCode();
		
		keyMap.remove(key);
		
		if (key == KeyEvent.VK_LEFT) {
			
			checkXNegative = 0;
			ImageIcon ii;
	
			if(isStanding) {
				this.isLeft = true;
				this.isRunning = false;
				this.isStanding = true;
				ii = new ImageIcon(this.getClass().getResource(hero_stand_static_left));
			}
			else {
				this.isLeft = true;
				this.isRunning = false;
				this.isStanding = false;
				ii = new ImageIcon(this.getClass().getResource(hero_crouch_static_left));
			}
			
			image = ii.getImage();
			width = image.getWidth(null);
			height = image.getHeight(null);
			image.flush();
		}
		
        if (key == KeyEvent.VK_RIGHT) {
        	
        	checkXPositive = 0;
        	ImageIcon ii;
        	
			if(isStanding) {
				this.isLeft = false;
				this.isRunning = false;
				this.isStanding = true;
				ii = new ImageIcon(this.getClass().getResource(hero_stand_static_right));
			}
			else {
				this.isLeft = false;
				this.isRunning = false;
				this.isStanding = false;
				ii = new ImageIcon(this.getClass().getResource(hero_crouch_static_right));
			}
			
            image = ii.getImage();
			width = image.getWidth(null);
			height = image.getHeight(null);
			isLeft = false;
			image.flush();
        }  
        
        // Releasing down switches to the crouch-to-stand sprite and marks the hero as standing.
        // The new sprite's height then feeds getBounds, and with it collisions.
        if(key == KeyEvent.VK_DOWN) {
        	ImageIcon ii;
			if(isLeft) {
				isLeft = true;
				isStanding = true;
				ii = new ImageIcon(this.getClass().getResource(hero_crouch_to_stand_left));
			}
			else {
				isLeft = false;
				isStanding = true;
				ii = new ImageIcon(this.getClass().getResource(hero_crouch_to_stand_right));
			}
			
			image = ii.getImage();
			width = image.getWidth(null);
			height = image.getHeight(null);
			image.flush();
        }
        
        // The snapshot is refreshed so a stopped or standing-up state goes out with the next
        // sendStats, even if action has not run yet.
        stats.fillStats(id, health, x, y, checkXPositive, checkXNegative, jump, isOnGround, isStanding, isLeft, isRunning);
	}
	
	public void doKeyAction () {
		
		if(keyMap.containsKey(KeyEvent.VK_LEFT)){
			ImageIcon ii;
			if(isStanding) {
				isLeft = true;
				isRunning = true;
				isStanding = true;
				ii = new ImageIcon(this.getClass().getResource(hero_walking_left));
			}
			else {
				isLeft = true;
				isRunning = true;
				isStanding = false;
				ii = new ImageIcon(this.getClass().getResource(hero_crouch_walk_left));
			}
				
			image = ii.getImage();
			// width and height follow the current sprite, so getBounds, and through it Board's
			// collision checks, use the size of the animation being shown.
			width = image.getWidth(null);
			height = image.getHeight(null);
			checkXNegative = -1;
		}
		
		if(keyMap.containsKey(KeyEvent.VK_RIGHT)){	
			ImageIcon ii;
			if(isStanding) {
				isLeft = false;
				isRunning = true;
				isStanding = true;
				ii = new ImageIcon(this.getClass().getResource(hero_walking_right));
			}
			else {
				isLeft = false;
				isRunning = true;
				isStanding = false;
				ii = new ImageIcon(this.getClass().getResource(hero_crouch_walk_right));
			}
				
			image = ii.getImage();
			width = image.getWidth(null);
			height = image.getHeight(null);
			isLeft = false;
			checkXPositive = 1;
        }
		
		if(keyMap.containsKey(KeyEvent.VK_UP)){
			// A jump starts only from the ground. Clearing isOnGround here makes action apply the
			// rise rather than reset the fall on the next tick.
			if(isOnGround) {
				isOnGround = false;
				if(!jump)
					jump = true;
			}
        }
		
		if(keyMap.containsKey(KeyEvent.VK_DOWN)){
			// Crouching only starts from standing, so holding down does not reload the
			// stand-to-crouch sprite on every tick.
			if (isStanding==true) {
				
				ImageIcon ii;
				if(isLeft) {
					isLeft = true;
					isStanding = false;
		        	ii = new ImageIcon(this.getClass().getResource(hero_stand_to_crouch_left));
				}
				else {
					isLeft = false;
					isStanding = false;
		            ii = new ImageIcon(this.getClass().getResource(hero_stand_to_crouch_right));
				}
				
				image = ii.getImage();
				width = image.getWidth(null);
				height = image.getHeight(null);
				image.flush();
			}
        }
		
		if(keyMap.containsKey(KeyEvent.VK_SPACE)){
			
			if (canShoot) {
				canShoot = false;
				nc.makeShot(stats);
			}
        }
	}
	
	/**
	 * A failed send is printed and swallowed, so the timer tick that called it goes on to
	 * collisions and repainting.
	 */
	public void sendStats(NetworkClient nc) {
		try {
			nc.send(stats);
		}
		catch(Exception e) {
			System.out.println(e);
		}
	}

}
