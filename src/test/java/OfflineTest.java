/*
 * With UDP port 4446 held by the test, a Board still ticks and keeps the health set on its hero.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramSocket;

import org.junit.jupiter.api.Test;

class OfflineTest {
	
	@Test
	void withThePortTakenTheGameGoesOnOffline() throws Exception {
		try (DatagramSocket taken = new DatagramSocket(4446)) {
			Board board = BoardTest.newBoard();
			board.hero.setHealth(40);
			BoardTest.tick(board, 1);
			assertEquals(40, board.hero.health);
		}
	}
}
