/*
 * Checks that the verify-code JPEG a session gets shows the code stored in that session. A
 * loopback Jetty server with sessions serves the code servlet next to a small servlet that prints
 * the session attribute. One cookie-keeping client calls both, so the two calls share a session.
 * The test then reads the picture back by finding the nearest of every candidate drawing.
 */
package com.ai.frame.loginmgr.webaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import com.ai.appframe2.test.CookieClient;

public class VertifyCodeServletTest {

	/** Shows the session's verify code. */
	public static class Code extends HttpServlet {
		/**
		 * print(Object) writes an unset attribute as the text null, which then fails the
		 * four-digit check.
		 */
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print(req.getSession().getAttribute("VERTIFY_CODE_ATTR"));
		}
	}

	/** The servlet's drawing of a code with its blank before position blank. */
	private static int[] draw(String code, int blank) {
		BufferedImage image = new BufferedImage(50, 18, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setFont(new Font(g.getFont().getFontName(), Font.PLAIN, 18));
		g.setColor(Color.white);
		g.fillRect(0, 0, 50, 18);
		g.setColor(Color.black);
		// A blank of 0 puts the space before the first digit; the callers' blank never exceeds 3,
		// so no drawing ends with a space.
		g.drawString(code.substring(0, blank) + " " + code.substring(blank), 0, 15);
		return image.getRGB(0, 0, 50, 18, null, 0, 50);
	}

	/**
	 * Sums the absolute differences of the low (blue) byte of each ARGB pixel, which is enough for
	 * black-on-white drawings: a white pixel (255) against a black one (0) adds 255. Both arrays
	 * hold 50 × 18 = 900 pixels, so the total stays at most 229,500.
	 */
	private static long distance(int[] a, int[] b) {
		long d = 0;
		for (int i = 0; i < a.length; i++)
			d += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF));
		return d;
	}

	@Test
	public void jpegShowsTheSessionsCode() throws Exception {
		Server server = new Server();
		// No port is set, so the connector binds a free one, read back after start through
		// getLocalPort.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.addServlet(VertifyCodeServlet.class, "/VertifyCodeServlet");
		ctx.addServlet(Code.class, "/code");
		server.setHandler(ctx);
		server.start();
		try {
			String base = "http://127.0.0.1:" + connector.getLocalPort();
			CookieClient c = new CookieClient();
			assertTrue(c.get(base + "/VertifyCodeServlet").startsWith("200\n"));
			BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(c.bytes));
			assertEquals(50, jpeg.getWidth());
			assertEquals(18, jpeg.getHeight());
			// Drops the four characters of the "200\n" status prefix that the image request's
			// reply began with.
			String code = c.get(base + "/code").substring(4);
			assertTrue(code, code.matches("[1-9]\\d{3}"));

			// read the picture: the 4-digit code whose drawing is nearest to it
			int[] pixels = jpeg.getRGB(0, 0, 50, 18, null, 0, 50);
			String read = null;
			long best = Long.MAX_VALUE;
			// Tries 9000 numbers at 4 blank positions, 36,000 drawings; JPEG loss means no drawing
			// matches exactly, so the smallest distance wins, and strict < keeps the first number
			// that reaches it.
			for (int n = 1000; n <= 9999; n++)
				for (int blank = 0; blank < 4; blank++) {
					long d = distance(pixels, draw(String.valueOf(n), blank));
					if (d < best) {
						best = d;
						read = String.valueOf(n);
					}
				}
			assertEquals(code, read);
		} finally {
			// Runs even when an assertion fails, so the port is released.
			server.stop();
		}
	}
}
