/*
 * A serializable snapshot of one player's state, exchanged through the network client: Hero
 * refreshes its own copy in place with fillStats, the full constructor builds a new one,
 * disconnect marks the snapshot with a flag, and getRectangle gives the player's box from the
 * stored position and size.
 */
import java.awt.Rectangle;
import java.io.Serializable;

public class HeroStats implements Serializable {
	
	public int id;
	
	public double x;
	public double y;
	
	public int checkXPositive;
	public int checkXNegative;
	/**
	 * Defaults used until someone overwrites them. Neither fillStats nor the full constructor sets
	 * width or height, so those keep whatever value they already had.
	 */
	public int width = 30;
	public int height = 50;
	
	public boolean jump;
	public boolean isOnGround;
	public boolean isStanding; 
	public boolean isLeft; 
	public boolean isRunning;
	
	public boolean disconnect = false;
	
	public int health;
	
	
	public HeroStats() {
		x = 0;
	}
	
	//full stats fill
	public HeroStats(int id, int health, double x, double y, int checkXPositive, int checkXNegative, boolean jump, boolean isOnGround, boolean isStanding, boolean isLeft, boolean isRunning) {
		this.id = id;
		this.health = health;
		this.x = x;
		this.y = y;
		this.checkXPositive = checkXPositive;
		this.checkXNegative = checkXNegative;
		this.jump = jump;
		this.isOnGround = isOnGround;
		this.isStanding = isStanding;
		this.isLeft = isLeft;
		this.isRunning = isRunning;
	}
	
	/**
	 * Overwrites every field except width, height and disconnect, so one object can be reused as
	 * Hero's snapshot on every tick.
	 */
	public void fillStats(int id, int health, double x, double y, int checkXPositive, int checkXNegative, boolean jump, boolean isOnGround, boolean isStanding, boolean isLeft, boolean isRunning) {
		this.id = id;
		this.health = health;
		this.x = x;
		this.y = y;
		this.checkXPositive = checkXPositive;
		this.checkXNegative = checkXNegative;
		this.jump = jump;
		this.isOnGround = isOnGround;
		this.isStanding = isStanding;
		this.isLeft = isLeft;
		this.isRunning = isRunning;
	}
	
	public void disconnect() {
		disconnect = true;
	}
	
	/**
	 * Truncates the double position to whole pixels, the same way Hero.getBounds does.
	 */
	public Rectangle getRectangle() {
		return new Rectangle((int)this.x, (int)this.y, this.width, this.height);
	}
}
