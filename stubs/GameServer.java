/*
 * A plain stand-in for the game server, which is not part of this code. It plays the server's
 * side of NetworkClient well enough to run the game with several players:
 * run it after the build with  java -cp target/classes stubs/GameServer.java
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameServer {
	
	private static final ObjectInputFilter GAME_OBJECTS_FILTER =
			ObjectInputFilter.Config.createFilter("HeroStats;Shot;java.util.ArrayList;java.lang.*;!*");
	
	private static final int TICK = 10;
	private static final int SHOT_SPEED = 3;
	private static final long TIMEOUT = 2000;
	
	static class Player {
		HeroStats stats;
		int health;
		SocketAddress address;
		long heard;
	}
	
	private static final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
	private static final ArrayList<Shot> shots = new ArrayList<Shot>();
	
	public static void main(String[] args) throws Exception {
		DatagramSocket socket = new DatagramSocket(4445);
		System.out.println("Game server stand-in on UDP port 4445");
		
		Thread ticker = new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(TICK);
						synchronized (players) {
							tick();
							sendAll(socket);
						}
					}
					catch (Exception e) {
						System.out.println(e);
					}
				}
			}
		};
		ticker.start();
		
		while (true) {
			byte[] buffer = new byte[4096];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
				in.setObjectInputFilter(GAME_OBJECTS_FILTER);
				HeroStats stats = (HeroStats)in.readObject();
				ArrayList<Shot> newShots = (ArrayList<Shot>)in.readObject();
				synchronized (players) {
					Player player = players.get(stats.id);
					if (player == null) {
						player = new Player();
						// The player's first word on its health is taken; from then on only hits change it.
						player.health = stats.health;
						players.put(stats.id, player);
					}
					player.stats = stats;
					player.address = packet.getSocketAddress();
					player.heard = System.currentTimeMillis();
					shots.addAll(newShots);
				}
			}
			catch (Exception e) {
				System.out.println("Dropped a datagram: " + e);
			}
		}
	}
	
	/**
	 * Drops silent players, moves every shot, and lets a shot that leaves the field or hits another
	 * living player disappear.
	 */
	private static void tick() {
		long now = System.currentTimeMillis();
		players.values().removeIf(player -> now - player.heard > TIMEOUT);
		
		Iterator<Shot> it = shots.iterator();
		while (it.hasNext()) {
			Shot shot = it.next();
			shot.x += shot.isLeft ? -SHOT_SPEED : SHOT_SPEED;
			boolean gone = shot.x < 0 || shot.x > 1008;
			for (Player player : players.values()) {
				if (player.stats.id != shot.id && player.health > 0
						&& shot.getRectangle().intersects(player.stats.getRectangle())) {
					player.health -= shot.damage;
					gone = true;
					break;
				}
			}
			if (gone)
				it.remove();
		}
	}
	
	private static void sendAll(DatagramSocket socket) throws Exception {
		ArrayList<HeroStats> list = new ArrayList<HeroStats>();
		for (Player player : players.values()) {
			player.stats.health = player.health;
			list.add(player.stats);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(list);
		out.writeObject(shots);
		out.close();
		byte[] data = bos.toByteArray();
		for (Player player : players.values())
			socket.send(new DatagramPacket(data, data.length, player.address));
	}
}
