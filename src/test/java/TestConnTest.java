import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestConnTest {
	@Test
	public void mainPrintsTheNumberThatNextvalReturns() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TestConn.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString(), buf.toString().trim().matches("\\d+"));
	}
}
