/*
 * Connects a game client to a server and exchanges game state over UDP, or over TCP once
 * establishConnection has run. On the outgoing side, makeShot queues the player's shots in
 * myShotList, then send or sendTcp writes the hero stats followed by that list and clears the
 * queue. On the incoming side, a background thread started by receive or receiveTcp reads a hero
 * list and then a shot list, and replaces the list and shotList fields. getCollection, getShotList
 * and getHealth read those fields. Both reading paths filter deserialization to the game classes,
 * ArrayList and java.lang types.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;

public class NetworkClient 
{	
	/**
	 * Allows only HeroStats, Shot, ArrayList and java.lang classes; the trailing "!*" rejects
	 * every other class in the stream.
	 */
	private static final ObjectInputFilter GAME_OBJECTS_FILTER =
			ObjectInputFilter.Config.createFilter("HeroStats;Shot;java.util.ArrayList;java.lang.*;!*");
	
	/**
	 * The receiving thread swaps in a whole new list; volatile makes the new reference visible to
	 * the caller's thread.
	 */
	private volatile ArrayList<HeroStats> list = new ArrayList<HeroStats>();
	private ArrayList<Shot> myShotList = new ArrayList<Shot>();
	private volatile ArrayList<Shot> shotList = new ArrayList<Shot>();
	
	private HeroStats refreshStat;
	protected int id = -1;
	
	protected boolean connected = false;

	String address = System.getProperty("server", "203.0.113.10");
	InetAddress host;
	private Socket s   = null;      
	private Socket s2   = null;         
	private DatagramSocket dsoc = null;      
	
	OutputStream os    = null;
	ObjectOutputStream oos = null;
	
	InputStream is    = null;
	ObjectInputStream ois = null;
	
	public NetworkClient()
	{
		establishUdpConnection();
		Random random = new Random();
		// Every outgoing HeroStats and each new Shot is stamped with this random id, so getHealth
		// can find this player's entry in the server's list.
		id = random.nextInt();
	}
	
	public ArrayList<Shot> getShotList()
	{
		return shotList;
	}
	
	public ArrayList<HeroStats> getCollection()
	{
		return list;
	}
	
	/**
	 * For example, a standing hero facing right at (100, 50) fires from (135, 60), and a crouching
	 * hero facing left fires from (100, 80).
	 */
	public void makeShot(HeroStats stat)
	{	
		// shot starts at the hero's facing side, lower when not standing
		if (stat.isStanding){
			if(stat.isLeft) 
				myShotList.add(new Shot(stat.isLeft, (int)stat.x, (int)stat.y + 10, id));
			else 
				myShotList.add(new Shot(stat.isLeft, (int)stat.x + 35, (int)stat.y + 10, id));
		}
		else {
			if(stat.isLeft) 
				myShotList.add(new Shot(stat.isLeft, (int)stat.x, (int)stat.y + 30, id));
			else
				myShotList.add(new Shot(stat.isLeft, (int)stat.x + 35, (int)stat.y + 30, id));
		}
	}
	
	public int getHealth()
	{
		for (HeroStats s : list)
		{
			if (id == s.id) return s.health;
		}
		// Returns 100 when this id is not in the latest list, for example before the first update
		// has arrived.
		return 100;
	}
	
	public void establishUdpConnection()
	{
		try 
		{
			// Binds local port 4446 for incoming state, while send targets port 4445 on the
			// server.
			dsoc = new DatagramSocket(4446);
			host = InetAddress.getByName(address);
			// connected becomes true as soon as the listener thread starts, with no exchange with
			// the server.
			receive();
			connected = true;

		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.out.println("Cannot establish connection");
			connected = false;
		}
	}
	
	public void establishConnection()
	{
		try
		  {  
			  s   = new Socket(address, 4445);
			  
			  s.setTcpNoDelay(true);
			  // A timeout of Integer.MAX_VALUE milliseconds lets reads wait about 24 days before
			  // failing.
			  s.setSoTimeout(Integer.MAX_VALUE);
			  
			  os    = s.getOutputStream();
			  // The output stream is built before the input stream because the ObjectInputStream
			  // constructor blocks until it reads the peer's stream header.
			  oos = new ObjectOutputStream(os);
			  
			  is	= s.getInputStream();
			  ois = new ObjectInputStream(is);
			  ois.setObjectInputFilter(GAME_OBJECTS_FILTER);
			  
			  receiveTcp();
			  connected = true;
			  
		  }  
		  catch (IOException e)  
		  { 
			  e.printStackTrace();
			  System.err.print("IO Exception");
			  connected = false;
			  try { if (s != null) s.close(); } catch (IOException ex) { }
		  }
		catch (Exception e)  
		  { 
			  e.printStackTrace();
			  System.err.print("IO Exception");	
			  connected = false;
		  }  
	}
	
	public void sendTcp(HeroStats stats) throws IOException
	{ 
		try
		{
			stats.id = id;
			oos.writeObject(stats);
			oos.writeObject(myShotList);
			oos.flush();
			// reset clears the back-reference table, so a reused HeroStats or list is written
			// again in full rather than as a reference to the copy sent earlier.
			oos.reset();
			myShotList.clear();
		}catch(IOException e)
		{
			e.printStackTrace();
			connected = false;
			System.err.print("IO Exception");
		}
		
		// After the final state carrying the disconnect flag is sent, the streams and socket are
		// closed.
		if(stats.disconnect == true)
		{
			os.close();
			s.close();
			oos.close();
			connected = false;
			System.out.println("Connection Closed");
		}	
	}
	
	public void send(HeroStats stats) throws IOException
	{
		try
		{
			stats.id = id;
			// Both objects go into one datagram, so the server reads them as a pair.
			byte [] buffer = gameObjectsToBytes(stats,myShotList);
			dsoc.send(new DatagramPacket(buffer, buffer.length, host, 4445));
			myShotList.clear();
		}catch (IOException e)
		{
			connected = false;
			e.printStackTrace();
			System.out.println("Server IO send error");
		}
		catch (Exception e)
		{
			connected = false;
			e.printStackTrace();
			System.out.println("Server send error");
		}
	}
	
	public void receiveTcp()
	{
		final Thread refresh = new Thread()
		{
			public void run()
			{
				boolean stop = false;
				
				// Any read failure, such as a closed socket, ends this thread for good.
				while (!stop)
				{				
					try
					{
						list = (ArrayList<HeroStats>)ois.readObject();
						shotList = (ArrayList<Shot>)ois.readObject();
					}
					catch (Exception e)
					{ 
						System.out.println(e);
						System.out.println("5");
						stop = true;
					}
					
				}
			}
		};
		refresh.start();
	}
	
	public void receive()
	{
		final Thread refresh = new Thread()
		{
			public void run()
			{
				boolean stop = false;
				while (!stop)
				{				
					// Each datagram's payload must fit in 4096 bytes; anything longer is
					// truncated.
					byte[] buffer = new byte[4096];

					DatagramPacket dpack = new DatagramPacket(buffer, buffer.length);
					ObjectInput in = null;
					ByteArrayInputStream bis = null;
					try
					{
						dsoc.receive(dpack);
						bis = new ByteArrayInputStream(buffer);
						// A new ObjectInputStream is built for each packet because
						// gameObjectsToBytes gives every datagram its own stream header.
						ObjectInputStream objIn = new ObjectInputStream(bis);
						objIn.setObjectInputFilter(GAME_OBJECTS_FILTER);
						in = objIn;
						list = (ArrayList<HeroStats>)in.readObject();
						shotList = (ArrayList<Shot>)in.readObject();
					}catch (IOException e)
					{
						e.printStackTrace();
						System.out.println("Receive packet IO error");
					}
					catch (Exception e)
					{ 
						e.printStackTrace();
						System.out.println("Receive packet error");
					}
					finally 
					{
						try 
						{ 
							bis.close();
							if (in != null) in.close(); 
						} 
						catch (Exception ex) 
						{ 
							
						}
					}
				}
			}
		};
		refresh.start();
	}
	
	public byte[] gameObjectsToBytes(HeroStats stat,ArrayList<Shot> shots) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out = null;
		try {
		  out = new ObjectOutputStream(bos);   
		  out.writeObject(stat);
		  out.writeObject(shots);
		  return bos.toByteArray();
		} finally {
		  try {
		    if (out != null) out.close(); 
		          } catch (IOException ex) {
		    // ignore close exception
		  }
		  try {
		    bos.close();
		  } catch (IOException ex) {
		    // ignore close exception
		  }
		}
    }
	
}
