/*
 * Runs the game screen: a Swing timer calls actionPerformed every 5 ms, which applies the held
 * keys to the hero, advances its jump and fall physics, trades state with the network client while
 * it is connected, resolves collisions against fixed rectangles and then repaints. paint draws the
 * local hero, the other players and shots taken from the network client, and the walls. A
 * background thread sets hero.canShoot back to true every RELOAD_TIME milliseconds, and the hero
 * clears it when it fires. Key events reach the hero through TAdapter.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

public class Board extends JPanel implements ActionListener {
	
	Timer timer;
	Hero hero;
	private static NetworkClient nc;
	ArrayList<HeroStats> collection;
	
	
	/**
	 * Solid obstacles for checkCollisions, filled once by loadCollisionList; their coordinates
	 * have to match the blue rectangles drawn in paint.
	 */
	private ArrayList<Rectangle> collisionList = new ArrayList<Rectangle>();
	
	private ArrayList<Shot> shotList;
	/**
	 * Milliseconds between the moments canShootTimer re-arms shooting.
	 */
	private int RELOAD_TIME = 1000;
	private int tmp = RELOAD_TIME;
	
	private boolean isAlive;
	
	public Board () {
		
		addKeyListener(new TAdapter());
		setFocusable(true);
		setBackground(Color.WHITE);
		setDoubleBuffered(true);
		
		hero = new Hero();
		nc = new NetworkClient();
		
		isAlive = true;
		
		loadCollisionList();
		
		canShootTimer();
		
		// A 5 ms delay makes this the game tick, so every per-tick step in Hero (1 pixel of
		// sideways movement, a jump step of 0.03, a fall step of 0.04) is measured per 5 ms.
		timer = new Timer(5, this);
		timer.start();// game's main heart beat
		
		
	}
	
	/**
	 * The loop sets canShoot at the start of every period rather than after a shot, so a shot
	 * becomes available again at the next period boundary, somewhere between 0 and RELOAD_TIME ms
	 * after firing.
	 */
	public void canShootTimer() {
		Thread thread = new Thread() {
			public void run() {
				while (true) {
					try {
						hero.canShoot = true;
						Thread.sleep(RELOAD_TIME);
					}
					catch (Exception e) {
						System.out.println(e);
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Fades from green at full health to red as health drops: for health 100, calcul is 255,
	 * giving (0,255,0); for 50 it is 127, giving (128,127,0). Health must not go above 100,
	 * because Color rejects components outside 0–255. Zero or less returns blue.
	 */
	public Color getHealthBarColor(int health) {
		if (health<=0)
			return new Color(0, 0, 255);
		int calcul = 255 * health / 100;
		return new Color (255-calcul, calcul, 0);
	}
	
	/**
	 * 0.35 pixels per health point, so full health of 100 gives a 35 px bar and 50 gives 17 px.
	 */
	public int getHealthBarSize(int health) {
		if (health>0) {
			return (int)(0.35 * health);
		}
		else
			return 0;
	}
	
	class MirrorImageIcon extends ImageIcon
	{
	  public MirrorImageIcon(String filename)
	  {
	    super(filename);
	  }

	  public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	  {

	    // Draws into a copy, so the translate and the scale do not stay on the caller's Graphics.
	    Graphics2D g2 = (Graphics2D) g.create();

	    // Flip the graphics by translating it over and scaling x by -1
	    g2.translate(getIconWidth(), 0);
	    g2.scale(-1, 1);

	    super.paintIcon(c, g2, x, y);
	  }
	}
	
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		String text = "press fire button";
		g2d.setFont(new Font("VERDANA", Font.BOLD, 20));
		g.drawString(text, 400, 300);

		if(isAlive) {
			g.setColor(getHealthBarColor(hero.health));
			g.fillRect(hero.getX(), hero.getY()-10, getHealthBarSize(hero.health), 3);
			g2d.drawImage(hero.getImage(), hero.getX(), hero.getY(), this);
		}
		
		// Other players are drawn from the client's collection. The id check skips the entry for
		// this client, which is drawn above from the local hero instead.
		collection = nc.getCollection();
		for (HeroStats player : collection) {
			if(player.id != nc.id) {
				g.setColor(getHealthBarColor(player.health));
				g.fillRect((int)player.x, (int)player.y-10, getHealthBarSize(player.health), 3);
				// A player at zero health still gets a bar, which getHealthBarSize makes zero
				// pixels wide, but no sprite.
				if(player.health>0)
					g2d.drawImage(hero.getImage(player), (int)player.x, (int)player.y, this);
			}
		}
		
		//collision rectangles
		
		g.setColor(Color.BLUE);
		g.fillRect(0, 0, 1008, 5); //top wall
		g.fillRect(0, 0, 5, 740); //left wall
		g.fillRect(0,  710, 1008, 5); //bottom wall
		g.fillRect(1008, 0, 5, 740);//right wall
		g.fillRect(100, 650, 250, 5); //1st floor
		g.fillRect(200, 590, 400, 5); //2nd floor
		
		g.setColor(Color.BLACK);
		
		shotList = nc.getShotList();
		for (Shot shot : shotList) {
			g.fillRect(shot.x, shot.y, 20, 3);
		}
		Toolkit.getDefaultToolkit().sync();
		
		g.dispose();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		hero.doKeyAction();
		hero.action();
		if (nc.connected) {
			hero.sendStats(nc);
			// Health comes from the network client rather than from local hits, so isAlive, and
			// with it whether paint draws the local hero, follows the server's value.
			hero.setHealth(nc.getHealth());
			isAlive = hero.isAlive();
		}
		
		checkCollisions();
		
		repaint();  
	}
	
	public void loadCollisionList() {	
		collisionList.add(new Rectangle(0, 0, 1008, 5));
		collisionList.add(new Rectangle(0, 0, 5, 740));
		collisionList.add(new Rectangle(0,710, 1008, 5));
		collisionList.add(new Rectangle(1008, 0, 5, 740));
		collisionList.add(new Rectangle(100, 650, 250, 5));
		collisionList.add(new Rectangle(200, 590, 400, 5));
	}
	
	public void checkCollisions() {
		
		boolean standingSolid = false;
		// Taken once before the loop, so a sideways push to hero.x later in the loop does not move
		// this rectangle for the remaining obstacles.
		Rectangle heroRectangle = hero.getBounds();
		
		for (Rectangle obstacle : collisionList) {
			
			// Standing means the hero's bottom edge lies 0–3 px below the obstacle's top and the
			// two overlap. For example, a hero at y 540 with height 50 has bottom 590 and stands
			// on the floor at y 590.
			if((heroRectangle.getY()+heroRectangle.getHeight()) >= obstacle.getY() &&
				(heroRectangle.getY()+heroRectangle.getHeight())-obstacle.getY()<4) //collision detection for standing on object
				if(obstacle.intersects(heroRectangle)) {
					standingSolid = true;
					hero.setIsOnGround(true);
				}
			
			// Head bump: the hero's top edge is 0–4 px below the obstacle's top and the hero's
			// horizontal centre lies within the obstacle's x span. The jump is then reset and
			// stopped, so the hero falls from the next tick.
			if(heroRectangle.getY() >= obstacle.getY() &&
					heroRectangle.getY()-obstacle.getY()<5 && //collision detection for head bump
					!(heroRectangle.getX()+heroRectangle.getWidth()/2<obstacle.getX()) && //checkpoint for x
					!(heroRectangle.getX()+heroRectangle.getWidth()/2>obstacle.getX()+obstacle.getWidth())) { //checkpoint for x
				hero.setJumpDefaults();
				hero.setJump(false);
			}
			
			// Side test on a copy shifted up 1 px and made 2 px shorter, so its bottom ends 3 px
			// above the hero's feet. A floor the hero stands on therefore does not count as a
			// wall.
			Rectangle wall = new Rectangle(heroRectangle);
			wall.y--;
			wall.height-=2;
			// The push is 1 px away from the obstacle's nearer side. A hero lying entirely inside
			// the obstacle's x span is not pushed.
			if(obstacle.intersects(wall))
				if (heroRectangle.getX()<=obstacle.getX())
					hero.x -= 1;
				else
					if (heroRectangle.getX()+heroRectangle.getWidth()>=obstacle.getX()+obstacle.getWidth())
						hero.x += 1;
				
		}
		// isOnGround is cleared only after every obstacle has been checked, so one floor is enough
		// to keep the hero grounded.
		if(standingSolid==false)
			hero.setIsOnGround(false);
		
	}
	
	private class TAdapter extends KeyAdapter {
		
		@Override
		public void keyReleased(KeyEvent e) {
			hero.keyReleased(e, nc);
		}
		
		
		@Override
		public void keyPressed(KeyEvent e) {
			hero.keyPressed(e, nc);
		}
		
	}
	
}
