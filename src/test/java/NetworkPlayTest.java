/*
 * Checks the client's network side, with the test answering as the server: over UDP it reads the
 * Board's datagrams, each a HeroStats then a list of Shots, and replies with a player list then a
 * shot list; over TCP it feeds NetworkClient those two lists and then closes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The test plays the game server's part on port 4445 (UDP, and TCP for establishConnection),
 * where the client sends with the server setting at 127.0.0.1.
 */
class NetworkPlayTest {
	
	private static final int WHITE = Color.WHITE.getRGB();
	
	@Test
	void otherPlayersShotsAndHealthComeFromTheServer() throws Exception {
		try (DatagramSocket server = new DatagramSocket(4445)) {
			// A five-second receive timeout makes a silent client fail the test instead of hanging
			// it.
			server.setSoTimeout(5000);
			Board board = BoardTest.newBoard();
			Hero hero = board.hero;
			BoardTest.tick(board, 1);
			hero.canShoot = true;
			BoardTest.key(board, KeyEvent.KEY_PRESSED, KeyEvent.VK_SPACE);
			BoardTest.tick(board, 1);
			BoardTest.key(board, KeyEvent.KEY_RELEASED, KeyEvent.VK_SPACE);
			
			// the datagrams before the shot carry no shots
			byte[] buffer = new byte[4096];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			HeroStats stats;
			ArrayList<Shot> shots;
			do {
				server.receive(packet);
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
				stats = (HeroStats)in.readObject();
				shots = (ArrayList<Shot>)in.readObject();
			} while (shots.isEmpty());
			assertNotEquals(-1, stats.id);
			assertEquals(1, shots.size());
			assertEquals(stats.id, shots.get(0).id);
			assertFalse(shots.get(0).isLeft);
			assertEquals((int)stats.x + 35, shots.get(0).x);
			
			int other = stats.id + 1;
			ArrayList<HeroStats> players = new ArrayList<HeroStats>();
			// this client's own entry, placed where the hero is not
			players.add(new HeroStats(stats.id, 60, 800, 100, 0, 0, false, true, true, false, false));
			// The other player stands at 600, 400 with health 80, so its sprite and bar are found
			// at 615, 425 and 601, 391, the same offsets as the hero's own.
			players.add(new HeroStats(other, 80, 600, 400, 0, 0, false, true, true, true, false));
			ArrayList<Shot> flying = new ArrayList<Shot>();
			flying.add(new Shot(true, 700, 200, other));
			answer(server, packet, players, flying);
			waitForHealth(board, 60);
			
			BufferedImage image = BoardTest.paint(board);
			assertEquals(BoardTest.SPRITE, image.getRGB(hero.getX() + 15, hero.getY() + 25));
			assertEquals(BoardTest.SPRITE, image.getRGB(615, 425));
			assertEquals(board.getHealthBarColor(80).getRGB(), image.getRGB(601, 391));
			assertEquals(Color.BLACK.getRGB(), image.getRGB(710, 201));
			// The own entry's spot at 800, 100 stays white: no sprite is drawn for it, while the
			// hero takes its health of 60.
			assertEquals(WHITE, image.getRGB(815, 125));
			
			players.get(0).health = 0;
			answer(server, packet, players, flying);
			waitForHealth(board, 0);
			image = BoardTest.paint(board);
			// Health 0 from the server leaves the hero's sprite spot white.
			assertEquals(WHITE, image.getRGB(hero.getX() + 15, hero.getY() + 25));
		}
	}
	
	@Test
	void overTcpTheReaderTakesTheListsAndEndsWhenTheServerCloses() throws Exception {
		try (ServerSocket server = new ServerSocket(4445)) {
			NetworkClient nc = new NetworkClient();
			// Threads alive before connecting are recorded so that a reader thread started by the
			// client can be found afterwards.
			Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			Thread connect = new Thread(nc::establishConnection);
			connect.start();
			try (Socket peer = server.accept()) {
				ObjectOutputStream out = new ObjectOutputStream(peer.getOutputStream());
				ArrayList<HeroStats> players = new ArrayList<HeroStats>();
				players.add(new HeroStats(nc.id, 40, 100, 100, 0, 0, false, true, true, false, false));
				out.writeObject(players);
				out.writeObject(new ArrayList<Shot>());
				out.flush();
				// The connecting thread is joined and then added to the known set, leaving only
				// threads that appeared since to be checked.
				connect.join();
				threads.add(connect);
				// Polls up to 500 times at 10 ms, about five seconds, for the health of 40 sent in
				// the list.
				for (int i = 0; i < 500 && nc.getHealth() != 40; i++) Thread.sleep(10);
				assertEquals(40, nc.getHealth());
			}
			// Closing the peer socket ends the stream; every thread that appeared since must stop
			// within 5 seconds.
			for (Thread reader : Thread.getAllStackTraces().keySet()) {
				if (!threads.contains(reader)) {
					reader.join(5000);
					assertFalse(reader.isAlive());
				}
			}
		}
	}
	
	/**
	 * Writes both lists into one serialized stream and sends it as one datagram back to the
	 * address the client's last packet came from.
	 */
	private static void answer(DatagramSocket server, DatagramPacket from, ArrayList<HeroStats> players, ArrayList<Shot> shots) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(players);
		out.writeObject(shots);
		out.close();
		server.send(new DatagramPacket(bos.toByteArray(), bos.size(), from.getSocketAddress()));
	}
	
	private static void waitForHealth(Board board, int health) throws Exception {
		// Waits up to about five seconds, ticking the board each round so the game keeps stepping
		// while the server's answer is applied.
		for (int i = 0; i < 500 && board.hero.health != health; i++) {
			Thread.sleep(10);
			BoardTest.tick(board, 1);
		}
		assertEquals(health, board.hero.health);
	}
}
