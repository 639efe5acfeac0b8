/*
 * Opens the window that hosts Board and sizes it so that the game area inside the frame's borders
 * is 1024×768.
 */
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

public class Game extends JFrame {
	
	public Game() {

		Board panel = new Board();		
		add(panel);
		
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Moving the mouse over the panel gives it keyboard focus, so the key listener in
				// Board receives the arrow keys and space.
				panel.requestFocusInWindow();
			}
		});

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		setTitle("Game");
		setResizable(false);
		setVisible(true);
		// The insets are read after setVisible, once the frame is shown, because before that they
		// may not yet reflect the window borders. Adding them keeps the drawing area at 1024×768.
		Insets insets = getInsets();
		int w = 1024+(insets.left + insets.right);
		int h = 768+(insets.top + insets.bottom);
		setSize(w, h);
		// Centred again because the resize changed the frame's size after the first centring.
		setLocationRelativeTo(null);
	}

	public static void main(String[] args) {

		new Game();
	}
}
