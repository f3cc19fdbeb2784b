// Stand-in of the POS back-end server, for tests and the start program (not the real server):
// the receipt/kitchen printer. It keeps every printed ticket's text and echoes it to System.out.
package posserver;

import java.util.ArrayList;
import java.util.List;

public final class Printer {
	private final List<String> tickets = new ArrayList<>();

	/** Every ticket printed since the server started, oldest first. */
	public synchronized List<String> printed() { return List.copyOf(tickets); }

	synchronized void print(String text) {
		tickets.add(text);
		System.out.println(text);
	}
}
