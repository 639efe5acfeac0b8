/*
 * Holds a serializable projectile with its position, owner id, facing, size and damage, sent
 * between client and server inside ArrayLists. getRectangle gives its hit box.
 */
import java.awt.Rectangle;
import java.io.Serializable;

public class Shot implements Serializable
{
	public int id = -1;
	public int serverId = -1;
	public int x,y,c,q;
	public int size = 5;
	public int damage = 25;
	public boolean isLeft;

	public Shot(int x, int y)
	{
		this.x = x;
		this.y = y;
		q = 0;
		c = 0;
	}
	
	public Shot(boolean isLeft, int x, int y, int id)
	{
		this.isLeft = isLeft;
		this.x = x;
		this.y = y;
		q = 0;
		c = 0;
		this.id = id;
	}
	
	public Shot(int x, int y, int q, int c)
	{
		this.x = x;
		this.y = y;
		this.q = q;
		this.c = c;
	}
	
	public Shot(int x, int y, int q, int c, int id)
	{
		this.x = x;
		this.y = y;
		this.q = q;
		this.c = c;
		this.id = id;
	}
	
	public Rectangle getRectangle()
	{
		// Uses a square of side size, 5 by default.
		return new Rectangle(x, y, size, size);
	}
	
	public Rectangle getRectangle(int sizeX,int sizeY)
	{
		return new Rectangle(x, y, sizeX, sizeY);
	}
}
