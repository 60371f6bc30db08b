/*
 * Tests run in name order: the job1 tests see the queues the module started, the job2 tests run
 * their own QueueManager instances of another task type, job3 stops and restarts a module queue
 * through JMX, and job4 runs main last. The setup clears rows left by earlier runs, copies
 * /queue-test.xml to a temp directory made visible through a new context class loader, and loads
 * the module. The later save is then checked against that copy. Every table edit goes through data
 * source base and is committed. The teardown stops the test queues still started and restores the
 * loader.
 */
package com.ai.appframe2.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.jmx.MBeanManager;
import com.ai.appframe2.module.ModuleFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The task queue, started from the module file queue-test.module on data source "queue".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QueueJobTest {
	/**
	 * Context loader in place before setup, put back by the teardown.
	 */
	private static ClassLoader oldLoader;
	/**
	 * Writable copy of the queue config; job3 reads it back after the save.
	 */
	private static File configCopy;

	@BeforeClass
	public static void loadModule() throws Exception {
		// Drops server rows and frees the lists' current and requested servers, so the run starts
		// without servers left from earlier runs.
		sql("delete from QUEUE_SCHEDULE_SERVER where TASK_TYPE like 'QUEUE_TEST%'");
		sql("update QUEUE_SCHEDULE_LIST set CURRENT_SERVER = null, REQUEST_SERVER = null where TASK_TYPE like 'QUEUE_TEST%'");
		File dir = Files.createTempDirectory("queue-test").toFile();
		dir.deleteOnExit();
		configCopy = new File(dir, "queue-test-run.xml");
		configCopy.deleteOnExit();
		try (InputStream in = QueueJobTest.class.getResourceAsStream("/queue-test.xml")) {
			Files.copy(in, configCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		oldLoader = Thread.currentThread().getContextClassLoader();
		// A URLClassLoader asks its parent first, so a resource is taken from the temp directory
		// only when the old loader has none of that name.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, oldLoader));
		// the framework's own modules first: initail() maps only the modules of module-config.xml
		ModuleFactory.initail();
		ModuleFactory.loadModule("queue-test.module");
	}

	@AfterClass
	public static void stopQueues() {
		// Stops only QUEUE_TEST queues that are still started; other queues keep running.
		IQueue[] queues = QueueModuleInitial.getQueues();
		for (int i = 0; i < queues.length; i++)
			if (queues[i].getTaskTypeName().startsWith("QUEUE_TEST") && Queue.scheduleStateStart.equals(queues[i].getScheduleState()))
				queues[i].stopSchedule();
		Thread.currentThread().setContextClassLoader(oldLoader);
	}

	/** Two threads run each id of the queue's work once. */
	@Test
	public void job1QueueTaskRunsEachIdOnce() throws Exception {
		// Waits until no id is pending and 40 are done; set size and list size both being 40 shows
		// each id ran once, and two thread names show two workers did the work.
		waitFor(() -> TestQueueTask.pending.isEmpty() && TestQueueTask.done.size() >= 40);
		assertEquals(40, new HashSet<Object>(TestQueueTask.done).size());
		assertEquals(40, TestQueueTask.done.size());
		assertEquals(TestQueueTask.threads.toString(), 2, TestQueueTask.threads.size());
		assertTrue(queue("QUEUE_TEST").getScheduleServerId().startsWith("QUEUE_TEST-"));
	}

	/** A QueueTaskMulti gets the ids in batches of at most executenum. */
	@Test
	public void job1bQueueTaskMultiRunsBatches() throws Exception {
		// Same check for the batch task: 30 distinct ids, none done twice.
		waitFor(() -> TestQueueTaskMulti.pending.isEmpty() && TestQueueTaskMulti.done.size() >= 30);
		assertEquals(30, new HashSet<Object>(TestQueueTaskMulti.done).size());
		assertEquals(30, TestQueueTaskMulti.done.size());
		int max = 0;
		// Iterates a copy, since iterating a synchronized list directly needs its lock while
		// workers may still add to it.
		for (Integer size : new ArrayList<Integer>(TestQueueTaskMulti.batchSizes))
			max = Math.max(max, size);
		assertTrue(TestQueueTaskMulti.batchSizes.toString(), max > 1 && max <= 5);
	}

	/**
	 * A server registers and its heartbeat refreshes its row; the live servers share the
	 * queues of their task type.
	 */
	@Test
	public void job2ServersShareTheQueues() throws Exception {
		// Alone, a manager of this task type holds all four queues, 0 to 3.
		QueueManager a = new QueueManager("QUEUE_TEST_SHARE", "queue", null, null, 1);
		QueueManager b = null;
		try {
			assertEquals("[0, 1, 2, 3]", a.getCurrentScheduleQueue().toString());
			// the timer's first heartbeat runs at once; the next comes a minute later
			Thread.sleep(1000);
			// Backdating the row by an hour makes the refresh measurable: afterwards its timestamp
			// must lie more than 3500 s later.
			sql("update QUEUE_SCHEDULE_SERVER set LAST_MODIFY_DATE = now() - interval 1 hour where SERVER_ID = ?", a.getScheduleServerId());
			long before = lastModify(a.getScheduleServerId()).getTime();
			a.refreshScheduleServer();
			assertTrue(lastModify(a.getScheduleServerId()).getTime() > before + 3500 * 1000L);

			// A second server of the same type; once both reload, the queues alternate, a taking 0
			// and 2 and b taking 1 and 3.
			b = new QueueManager("QUEUE_TEST_SHARE", "queue", null, null, 1);
			a.reloadScheduleQueue();
			b.reloadScheduleQueue();
			assertEquals("[0, 2]", a.getCurrentScheduleQueue().toString());
			assertEquals("[1, 3]", b.getCurrentScheduleQueue().toString());
		} finally {
			// Both managers are stopped in finally, so a failed assertion leaves no heartbeat
			// running into the next test.
			a.stopSchedule();
			if (b != null)
				b.stopSchedule();
		}
	}

	/** A live server keeps its share over the others' heartbeat; a dead one is purged and its queues move. */
	@Test
	public void job2bOnlyDeadServersArePurged() throws Exception {
		// Starts from no server rows of this type, whatever job2 left.
		sql("delete from QUEUE_SCHEDULE_SERVER where TASK_TYPE = 'QUEUE_TEST_SHARE'");
		QueueManager a = new QueueManager("QUEUE_TEST_SHARE", "queue", null, null, 1);
		// CREATE_DATE keeps seconds: a second apart, a comes first in the round robin
		Thread.sleep(1000);
		QueueManager b = new QueueManager("QUEUE_TEST_SHARE", "queue", null, null, 1);
		try {
			// a heartbeat in a later second than b's own
			Thread.sleep(1100);
			a.refreshScheduleServer();
			a.reloadScheduleQueue();
			b.reloadScheduleQueue();
			// b's row survives a's refresh because b's heartbeat is recent.
			assertTrue(lastModify(b.getScheduleServerId()) != null);
			assertEquals("[0, 2]", a.getCurrentScheduleQueue().toString());
			assertEquals("[1, 3]", b.getCurrentScheduleQueue().toString());

			b.stopSchedule();
			// 181 s exceeds three minutes by one second, so a's next refresh purges b's row and a
			// takes all four queues.
			sql("update QUEUE_SCHEDULE_SERVER set LAST_MODIFY_DATE = now() - interval 181 second where SERVER_ID = ?", b.getScheduleServerId());
			a.refreshScheduleServer();
			a.reloadScheduleQueue();
			assertTrue(lastModify(b.getScheduleServerId()) == null);
			assertEquals("[0, 1, 2, 3]", a.getCurrentScheduleQueue().toString());
		} finally {
			a.stopSchedule();
			b.stopSchedule();
		}
	}

	/** Through JMX a queue is added, a queue is stopped and started, and the config saved. */
	@Test
	public void job3Jmx() throws Exception {
		MBeanServer server = MBeanManager.getMBeanServer();
		// Two String parameters: the new task type and its centre id, which reappear as tasktype
		// and centerid in the saved file.
		String[] sig = { String.class.getName(), String.class.getName() };
		String msg = (String) server.invoke(new ObjectName(QueueModuleInitial.name), "createNewQueue", new Object[] { "QUEUE_TEST_JMX", "1" }, sig);
		assertTrue(msg, msg.contains("-QUEUE_TEST_JMX"));
		assertTrue(MBeanManager.isExist(queue("QUEUE_TEST_JMX").getBeanName()));

		ObjectName name = new ObjectName(queue("QUEUE_TEST").getBeanName());
		// Read before the stop, as the id whose row is backdated below.
		String oldServer = (String) server.getAttribute(name, "scheduleServerId");
		msg = (String) server.invoke(name, "stopSchedule", null, null);
		assertEquals(Queue.scheduleStateStop, server.getAttribute(name, "scheduleState"));
		// the stopped server's row would hold its queues for 3 minutes: let it be dead already
		sql("update QUEUE_SCHEDULE_SERVER set LAST_MODIFY_DATE = now() - interval 181 second where SERVER_ID = ?", oldServer);
		// Cleared so the wait below counts only ids run after the restart.
		TestQueueTask.done.clear();
		msg = (String) server.invoke(name, "startSchedule", null, null);
		assertFalse(msg, msg.startsWith("ERROR"));
		assertEquals(Queue.scheduleStateStart, server.getAttribute(name, "scheduleState"));
		waitFor(() -> TestQueueTask.done.size() >= 40);

		// The save writes the copied file: the reply names it, and the file must now hold the JMX
		// queue and the batch queue's settings.
		msg = (String) server.invoke(new ObjectName(QueueModuleInitial.name), "save2ConfigFile", null, null);
		assertTrue(msg, msg.contains(configCopy.getName()));
		String saved = new String(Files.readAllBytes(configCopy.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("tasktype=\"QUEUE_TEST_JMX\"") && saved.contains("centerid=\"1\""));
		assertTrue(saved, saved.contains("class=\"com.ai.appframe2.queue.TestQueueTaskMulti\"") && saved.contains("executenum=\"5\""));
	}

	/** QueueModuleInitial.main runs. */
	@Test
	public void job4Main() throws Exception {
		// Passes when main completes without throwing.
		QueueModuleInitial.main(new String[0]);
	}

	/**
	 * Returns the first queue whose task type matches, and fails the test when none does.
	 */
	private static IQueue queue(String taskType) {
		IQueue[] queues = QueueModuleInitial.getQueues();
		for (int i = 0; i < queues.length; i++)
			if (queues[i].getTaskTypeName().equals(taskType))
				return queues[i];
		throw new AssertionError("no queue " + taskType);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 100 ms, up to 300 times (about 30 s), then asserts once more, so a timeout
		// fails with timed out.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue("timed out", done.getAsBoolean());
	}

	private static Timestamp lastModify(String serverId) throws Exception {
		// Uses a fresh base connection per call; returns null once the row is gone, which is how a
		// purge is detected.
		try (Connection conn = ServiceManager.getDBSrcManager().getConnection("base")) {
			PreparedStatement stmt = conn.prepareStatement("select LAST_MODIFY_DATE from QUEUE_SCHEDULE_SERVER where SERVER_ID = ?");
			stmt.setString(1, serverId);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getTimestamp(1) : null;
		}
	}

	private static void sql(String sql, Object... params) throws Exception {
		try (Connection conn = ServiceManager.getDBSrcManager().getConnection("base")) {
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			stmt.executeUpdate();
			// Commits when auto-commit is off, so the change is visible on other connections.
			if (!conn.getAutoCommit())
				conn.commit();
		}
	}
}
