/*
 * Exercises live tracing: trace managers are created under ids such as T16:mbean, lines are
 * printed into them, and those lines are read back from a log4j appender, a socket, or the HTTP
 * stream of TraceAction, locally and through the RMI URL. Each traced line arrives as
 * "threadName:message", which is what the assertions match. The stream tests take a hashcode
 * parameter from a line the stream prints and pass it back to stopTrace, after which the stream
 * sends "offline" and ends.
 */
package com.ai.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.monitor.trace.ITraceManager;
import com.ai.appframe2.monitor.trace.TraceManagerFactory;
import com.ai.appframe2.monitor.trace.TraceSocketListener;
import com.ai.appframe2.test.WebTestSupport;

/**
 * Live tracing: the TraceManager MBean's log4j and socket traces, TraceAction's stream of a local
 * trace and of one reached through the RMI connector, and TraceSocketListener.main.
 */
public class TraceJobsTest {
	/**
	 * The action method and its parameters are appended to this prefix.
	 */
	private static final String ACTION = "/business/com.ai.monitor.TraceAction?action=";

	/**
	 * Drops lines until one ends with end, and returns that line, or null if the stream ends
	 * first. With end "" every line matches, so the first line is returned.
	 */
	private static String readUntil(BufferedReader in, String end) throws Exception {
		String line;
		while ((line = in.readLine()) != null && !line.endsWith(end))
			;
		return line;
	}

	@Test
	public void mbeanAddsLog4jAndSocketTraces() throws Exception {
		// The trace is afterwards addressed as T16:mbean, both in the logger name and in the MBean
		// calls.
		ITraceManager manager = TraceManagerFactory.createTraceManager("mbean", "T16");
		final List<String> logged = new ArrayList<String>();
		// Records each rendered message; requiresLayout is false, so no layout has to be set.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				logged.add(e.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger("T16:mbean").addAppender(appender);
		ObjectName bean = new ObjectName(TraceManagerFactory.S_BeanName);
		// Invoked on the local MBean server; from here on, printTraceInfo also logs to the logger
		// named after the trace.
		MBeanManager.getMBeanServer().invoke(bean, "addLog4jTrace", new Object[] { "T16:mbean" }, new String[] { "java.lang.String" });
		// Port 0 picks a free port, and binding to loopback keeps the listener local.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// The signature array must name int for the port so the MBean operation matches.
			MBeanManager.getMBeanServer().invoke(bean, "addSocketTrace", new Object[] { "T16:mbean", "127.0.0.1", server.getLocalPort() },
					new String[] { "java.lang.String", "java.lang.String", "int" });
			// Blocks until the trace connects to the listener.
			Socket socket = server.accept();
			manager.printTraceInfo("hello16");
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			assertEquals(Thread.currentThread().getName() + ":hello16", readUntil(in, ":hello16"));
			socket.close();
		} finally {
			// The appender is removed in finally so later use of that logger is not captured.
			Logger.getLogger("T16:mbean").removeAppender(appender);
		}
		assertTrue(logged.toString(), logged.contains("hello16"));
	}

	@Test
	public void traceActionStreamsALocalTraceUntilStopped() throws Exception {
		String base = WebTestSupport.baseUrl() + ACTION;
		ITraceManager manager = TraceManagerFactory.createTraceManager("web", "T16");
		// lines printed from another thread while the trace starts, as by requests opening connections
		Thread busy = new Thread(() -> {
			// Stops at the three-second deadline or on interrupt, whichever comes first.
			for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && !Thread.interrupted();)
				manager.printTraceInfo("busy16");
		});
		busy.start();
		// The stream is decoded as GBK.
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(base + "trace&traceid=T16:web").openStream(), "GBK"));
		// Skips any busy16 lines up to the line ending with the trace id, which carries the hash.
		String hash = readUntil(in, "&traceid=T16:web");
		// The busy thread is stopped and joined before local16 is printed, so the next line that
		// matches ":local16" is ours.
		busy.interrupt();
		busy.join();
		manager.printTraceInfo("local16");
		assertEquals(Thread.currentThread().getName() + ":local16", readUntil(in, ":local16"));
		// The part before the first '&' of that line is passed back to stopTrace.
		String reply = WebTestSupport.get(base + "stopTrace&traceid=T16:web&" + hash.substring(0, hash.indexOf('&')));
		assertTrue(reply, reply.startsWith("200"));
		assertEquals("offline", in.readLine());
		assertNull(in.readLine());
	}

	@Test
	public void traceActionStreamsATraceThroughTheRmiUrl() throws Exception {
		String base = WebTestSupport.baseUrl() + ACTION;
		String rmiUrl = RemoteAdminJobsTest.rmiUrl();
		rmiUrl = URLEncoder.encode(rmiUrl, "UTF-8");
		ITraceManager manager = TraceManagerFactory.createTraceManager("rmi", "T16");
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(base + "trace&traceid=T16:rmi&rmiurl=" + rmiUrl).openStream(), "GBK"));
		// Takes the first line, then reads on until a line starting with hashcode= appears.
		String hash = readUntil(in, "");
		while (!hash.startsWith("hashcode="))
			hash = in.readLine();
		// The start line reports the trace id and the server, and it is followed by a line ending
		// in dots.
		assertTrue(readUntil(in, "............").contains(":Start trace: T16:rmi of server "));
		manager.printTraceInfo("remote16");
		// Through the RMI URL, the very next line is the printed one, still named after this
		// thread.
		assertEquals(Thread.currentThread().getName() + ":remote16", in.readLine());
		// Here the parameter after the last '&' of the hashcode line goes to stopTrace.
		String reply = WebTestSupport.get(base + "stopTrace&traceid=T16:rmi&rmiurl=" + rmiUrl + "&" + hash.substring(hash.lastIndexOf('&') + 1));
		assertTrue(reply, reply.startsWith("200"));
		assertEquals("offline", in.readLine());
		assertNull(in.readLine());
	}

	/**
	 * A trace id no manager has, asked through the RMI URL, ends the request: nothing connects back.
	 * An RMI URL of no online server is refused.
	 */
	@Test(timeout = 60000)
	public void unknownTraceThroughTheRmiUrlEnds() throws Exception {
		String rmiUrl = RemoteAdminJobsTest.rmiUrl();
		try (InputStream in = new URL(WebTestSupport.baseUrl() + ACTION + "trace&traceid=T16:none&rmiurl="
				+ URLEncoder.encode(rmiUrl, "UTF-8")).openStream()) {
			while (in.read() >= 0)
				;
		} catch (IOException answeredAnError) {
		}
		String reply = WebTestSupport.get(WebTestSupport.baseUrl() + ACTION + "trace&traceid=T16:none&rmiurl=rmi://127.0.0.1:1/other");
		assertTrue(reply, reply.contains("Unknown server"));
	}

	@Test
	public void socketListenerMainSendsItsLines() throws Exception {
		// TraceSocketListener.main takes no arguments and connects to localhost port 2187, so the
		// listener is bound there.
		try (ServerSocket server = new ServerSocket(2187, 5, InetAddress.getByName("localhost"))) {
			// The thread's name prefixes every traced line, which is why the lines read below
			// start with main16.
			Thread main = new Thread(() -> {
				try {
					TraceSocketListener.main(new String[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}, "main16");
			main.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(server.accept().getInputStream()));
			// A start line for trace qh comes first, then exactly line0 through line99 in order.
			assertTrue(in.readLine().startsWith("main16:Start trace: qh"));
			for (int i = 0; i < 100; i++)
				assertEquals("main16:line" + i, in.readLine());
		}
	}
}
