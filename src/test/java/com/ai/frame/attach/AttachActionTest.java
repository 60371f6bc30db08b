/*
 * Runs each attachment job once for each storage mode, FILE, WEB and FTP, through JUnit's
 * Parameterized runner against the live webapp. Class setup empties target/attach-test, picks a
 * free port and starts an embedded FTP server. Before each test, an AttachConfig.xml for the
 * current mode is written into the test-classes folder, and AttachManagerImpl's static bInitial
 * flag is set back to false by reflection. The helpers send raw HTTP: a hand-built multipart
 * upload over a socket, XML row sets to saveAttach, and GETs for download and delete. Results are
 * checked on disk under storage() and in SYS_ATTACH over JDBC.
 */
package com.ai.frame.attach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.test.WebTestSupport;
import com.ai.appframe2.util.Encrypt;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * AttachAction's upload, save, download and delete through the real web.xml, with AttachConfig.xml's
 * SYS_ATTACH_SAVE_TYPE set to each of FILE, WEB and FTP (a local FTP server with the user demo).
 */
@RunWith(Parameterized.class)
public class AttachActionTest {
	/**
	 * Prefix of every AttachAction call; the action name is appended.
	 */
	private static final String ACTION = "/business/com.ai.frame.attach.AttachAction?action=";
	/**
	 * Absolute, so FILE mode writes an absolute SYS_ATTACH_SAVE_PATH into the config.
	 */
	private static final File ROOT = new File("target/attach-test").getAbsoluteFile();
	private static File configFile;
	private static FtpServer ftp;
	/**
	 * Chosen once per class in startFtpServer and written into every mode's config.
	 */
	private static int ftpPort;

	/**
	 * {0} labels each run with its mode name.
	 */
	@Parameters(name = "{0}")
	public static Iterable<Object[]> modes() {
		// Three parameter sets, so every test below runs three times.
		return Arrays.asList(new Object[][] { { "FILE" }, { "WEB" }, { "FTP" } });
	}

	private final String mode;

	public AttachActionTest(String mode) {
		this.mode = mode;
	}

	/** An FTP server on 127.0.0.1:port whose user demo/demo writes under home. */
	static FtpServer startFtp(int port, File home) throws Exception {
		// The home folder must exist before the user is saved with it.
		home.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// Listens on loopback only.
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("demo");
		user.setPassword("demo");
		user.setHomeDirectory(home.getPath());
		// WritePermission is the user's only authority, which lets the user store files and make
		// folders.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		// Registers demo with the user manager so it can log in.
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		// Started before returning; the caller owns the server and must stop it.
		server.start();
		return server;
	}

	@BeforeClass
	public static void startFtpServer() throws Exception {
		// Clears files from earlier runs so the exists and isFile checks only see what this run
		// wrote.
		FileUtils.deleteDirectory(ROOT);
		// Binding port 0 gets a free port from the OS; the socket is closed at once so the FTP
		// server can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			ftpPort = s.getLocalPort();
		}
		// FTP home is ROOT/ftp, so the config's /attach path lands in ROOT/ftp/attach, which is
		// storage() in FTP mode.
		ftp = startFtp(ftpPort, new File(ROOT, "ftp"));
		// the test classes come first on the class path, so this AttachConfig.xml is the one read
		configFile = new File(new File(AttachActionTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "AttachConfig.xml");
	}

	@AfterClass
	public static void stopFtpServer() throws Exception {
		ftp.stop();
		// Removes this class's config so later test classes do not read it, then resets the flag
		// again.
		configFile.delete();
		rereadConfig();
	}

	private static void rereadConfig() throws Exception {
		// Class.forName reaches the class by name, and setAccessible opens its private static
		// field.
		Field f = Class.forName("com.ai.frame.attach.AttachManagerImpl").getDeclaredField("bInitial");
		f.setAccessible(true);
		// null target because the field is static.
		f.set(null, false);
	}

	/** The folder of SYS_ATTACH_SAVE_PATH in this mode; WEB's path is relative to the webapp root. */
	private File storage() {
		// FTP mode maps to ROOT/ftp/attach, the others to ROOT/file or ROOT/web; for example, WEB
		// gives target/attach-test/web as an absolute path.
		return mode.equals("FTP") ? new File(ROOT, "ftp/attach") : new File(ROOT, mode.toLowerCase());
	}

	@Before
	public void writeConfig() throws Exception {
		// FILE gets an absolute folder, WEB a path climbing three levels from the webapp root into
		// target/attach-test/web, and FTP a folder inside the FTP user's home.
		String path = mode.equals("FILE") ? storage().getPath() : mode.equals("WEB") ? "../../../target/attach-test/web" : "/attach";
		// FTP settings are written in every mode; the password is stored in its encrypted form.
		String xml = "<AttachConfig><item name=\"SYS_ATTACH_SAVE_TYPE\">" + mode + "</item>"
				+ "<item name=\"SYS_ATTACH_SAVE_PATH\">" + path + "</item>"
				+ "<item name=\"SYS_ATTACH_FTP_IP\">127.0.0.1</item><item name=\"SYS_ATTACH_FTP_PORT\">" + ftpPort + "</item>"
				+ "<item name=\"SYS_ATTACH_FTP_USERNAME\">demo</item>"
				+ "<item name=\"SYS_ATTACH_FTP_PSW\">" + Encrypt.DoEncrypt("demo") + "</item></AttachConfig>";
		Files.write(configFile.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// Run after each write, so the flag is false before the test's first request.
		rereadConfig();
	}

	// ---- HTTP

	/** code, Set-Cookie/Location and Content-Disposition headers, body */
	private static String[] http(String method, String pathAndQuery, String cookie, String contentType, byte[] body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(WebTestSupport.baseUrl() + pathAndQuery).openConnection();
		con.setRequestMethod(method);
		// Redirects are not followed, so a 302 and its Location can be asserted.
		con.setInstanceFollowRedirects(false);
		if (cookie != null)
			con.setRequestProperty("Cookie", cookie);
		// The body is written only when given; contentType is ignored otherwise.
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			con.getOutputStream().write(body);
		}
		int code = con.getResponseCode();
		// Codes of 400 and above throw from getInputStream, so the error stream is read instead.
		InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The error stream can be null when there is no body.
		if (in != null)
			in.transferTo(buf);
		String setCookie = con.getHeaderField("Set-Cookie");
		// Slot 1 holds Location on a 302, otherwise the name=value part of Set-Cookie before the
		// first ';', or null. The body is decoded as ISO-8859-1 so every byte maps to one char and
		// can be recovered.
		return new String[] { String.valueOf(code), code == 302 ? con.getHeaderField("Location") : setCookie == null ? null : setCookie.split(";")[0],
				con.getHeaderField("Content-Disposition"), buf.toString("ISO-8859-1") };
	}

	private static byte[] content(int size, int seed) {
		// Deterministic lowercase letters: with seed 1, byte 0 is 'b' and byte 1 is 'a' + (7 + 1)
		// % 26 = 'i'.
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) ('a' + (i * 7 + seed) % 26);
		return b;
	}

	/**
	 * Posts files a.txt and b.dat to doUpload through a socket. With a cookie, half of a.txt is sent
	 * first and doQueryStatus must report them as read before the rest is sent.
	 * Returns the reply.
	 */
	private static String upload(byte[] a, byte[] b, String cookie) throws Exception {
		// nanoTime makes the boundary differ on each call.
		String boundary = "----attach" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"f1\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		// Offset in the body at which the split is made: the first part's header bytes plus half
		// of a, e.g. header + 150000 for 300000 bytes.
		int half = body.size() + a.length / 2;
		body.write(a);
		body.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"f2\"; filename=\"b.dat\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		body.write(b);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
		byte[] bytes = body.toByteArray();
		URL url = new URL(WebTestSupport.baseUrl());
		// A raw socket lets the body be sent in two pieces with polling in between. HTTP/1.0 makes
		// the server close the connection after replying, so the reply can be read to end of
		// stream.
		try (Socket socket = new Socket("127.0.0.1", url.getPort())) {
			OutputStream out = socket.getOutputStream();
			out.write(("POST " + ACTION + "doUpload HTTP/1.0\r\nHost: 127.0.0.1\r\n" + (cookie == null ? "" : "Cookie: " + cookie + "\r\n")
					+ "Content-Type: multipart/form-data; boundary=" + boundary + "\r\nContent-Length: " + bytes.length + "\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			if (cookie != null) {
				out.write(bytes, 0, half);
				out.flush();
				// Localized read/total message with "@" in both slots.
				String fileSize = AppframeLocaleFactory.getResource("com.ai.appframe2.web.fileupload.file_size_show", new String[] { "@", "@" });
				// Quoting the message and replacing each "@" with \E(\d+)\Q turns the slots into
				// capture groups: group 1 is bytes read, group 2 is the total.
				Pattern p = Pattern.compile(Pattern.quote(fileSize).replace("@", "\\E(\\d+)\\Q"));
				long read = 0;
				// Polls every 50 ms, up to 100 times (about five seconds), until the reported
				// bytes read equal half.
				for (int i = 0; i < 100 && read != half; i++) {
					Thread.sleep(50);
					// Queries in the same session as the upload; slot 3 is the body.
					Matcher m = p.matcher(http("GET", "/business/com.ai.appframe2.web.fileupload.ApacheUploadTool?action=doQueryStatus", cookie, null, null)[3]);
					if (m.find()) {
						read = Long.parseLong(m.group(1));
						// The total reported must be the whole body length, the Content-Length
						// sent.
						assertEquals(bytes.length, Long.parseLong(m.group(2)));
					}
				}
				// Fails if the status never reached the split point in time.
				assertEquals(half, read);
				out.write(bytes, half, bytes.length - half);
			}
			else
				out.write(bytes);
			out.flush();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// Reads until the server closes the connection.
			socket.getInputStream().transferTo(reply);
			return reply.toString("ISO-8859-1");
		}
	}

	/** Uploads a.txt; returns its virtual name. */
	private String uploadOne(byte[] a) throws Exception {
		// b is a one-byte filler; without a cookie the body is sent whole.
		String reply = upload(a, new byte[] { 1 }, null);
		// The first virtual name ends at the comma before b's name.
		Matcher m = Pattern.compile("VIRTUAL_FILE_NAME_LIST\" Value=\"([^,\"]+),").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:17002/testdb?useSSL=false", "dbuser", "<password>");
	}

	private static String fileNameOfRow(long id) throws Exception {
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery("SELECT FILE_NAME FROM SYS_ATTACH WHERE ATTACH_ID = " + id)) {
			// null when no row has the id, which is how deletion is verified.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** saveAttach of one row of SysAttach in state sts; returns the reply. */
	private static String saveAttach(String sts, long id, String fileName) throws Exception {
		// New rows carry their values in ID attributes, other states in OldID.
		String col = sts.equals("New") ? "ID" : "OldID";
		// ATTACH_ID is included only for an existing row (id > 0).
		String xml = "<RowSet Name=\"SysAttach\" FullName=\"com.ai.frame.attach.SysAttach\"><Row Sts=\"" + sts + "\">"
				+ (id > 0 ? "<Col Name=\"ATTACH_ID\" OldID=\"" + id + "\"/>" : "")
				+ "<Col Name=\"NAME\" " + col + "=\"a.txt\"/><Col Name=\"FILE_NAME\" " + col + "=\"" + fileName + "\"/>"
				+ "<Col Name=\"BUSI_TYPE_CODE\" " + col + "=\"COMMON\"/><Col Name=\"BUSI_SHEET_ID\" " + col + "=\"sheet1\"/></Row></RowSet>";
		// pFilePath=common is the folder under storage() that the save tests look in.
		return http("POST", ACTION + "saveAttach&pFilePath=common", null, "text/xml", xml.getBytes(StandardCharsets.UTF_8))[3];
	}

	/** Saves a new row for an uploaded file; returns its ATTACH_ID. */
	private static long saveNew(String fileName) throws Exception {
		String reply = saveAttach("New", 0, fileName);
		// The success text with "@" in the id slot, made into a capture group as in upload.
		String added = AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachAction.add_file_success", new String[] { "a.txt", "@" });
		Matcher m = Pattern.compile(Pattern.quote(added).replace("@", "\\E(\\d+)\\Q")).matcher(reply);
		assertTrue(reply, m.find());
		return Long.parseLong(m.group(1));
	}

	// ---- jobs

	@Test
	public void uploadSavesTwoFilesUnderTheirVirtualNamesWhileTheStatusReportsTheBytesRead() throws Exception {
		// The first status query opens a session, and its cookie ties the upload to the status
		// polls.
		String cookie = http("GET", "/business/com.ai.appframe2.web.fileupload.ApacheUploadTool?action=doQueryStatus", null, null, null)[1];
		assertTrue(cookie, cookie != null && cookie.startsWith("JSESSIONID"));
		// a is large enough for half of it to be seen as read before the rest is sent.
		byte[] a = content(300000, 1), b = content(5000, 2);
		String reply = upload(a, b, cookie);
		assertTrue(reply, reply.contains("<Property Name=\"FLAG\" Value=\"Y\"/>"));
		assertTrue(reply, reply.contains("<Property Name=\"MSG\" Value=\"" + AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachAction.upload_sucess")));
		assertTrue(reply, reply.contains("<Property Name=\"FILE_NAME_LIST\" Value=\"a.txt,b.dat\"/>"));
		// Virtual names are the original base name with digits in parentheses, such as a(123).txt.
		Matcher m = Pattern.compile("<Property Name=\"VIRTUAL_FILE_NAME_LIST\" Value=\"(a\\(\\d+\\)\\.txt),(b\\(\\d+\\)\\.dat)\"/>").matcher(reply);
		assertTrue(reply, m.find());
		// Uploads land in tmpUpload under the mode's storage folder, byte for byte.
		assertArrayEquals(a, Files.readAllBytes(new File(storage(), "tmpUpload/" + m.group(1)).toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(storage(), "tmpUpload/" + m.group(2)).toPath()));
	}

	@Test
	public void saveAttachMovesANewFileAndInsertsItsRowThenDeletesTheFileOfADeletedRow() throws Exception {
		String name = uploadOne(content(1000, 3));
		long id = saveNew(name);
		assertEquals(name, fileNameOfRow(id));
		File stored = new File(storage(), "common/" + name);
		assertTrue(stored.isFile());
		// Saving moved the file out of tmpUpload into common.
		assertFalse(new File(storage(), "tmpUpload/" + name).exists());

		// A Deleted row with the saved id must remove both the file and the row.
		String reply = saveAttach("Deleted", id, name);
		assertTrue(reply, reply.contains(AppframeLocaleFactory.getResource("com.ai.frame.attach.AttachAction.del_file_success", new String[] { "a.txt" })));
		assertFalse(stored.exists());
		assertEquals(null, fileNameOfRow(id));
	}

	@Test
	public void downloadReturnsTheStoredFileAndRedirectsAMissingOne() throws Exception {
		byte[] a = content(70000, 4);
		String name = uploadOne(a);
		saveNew(name);
		// Parentheses in the virtual name are percent-encoded for the query string.
		String[] reply = http("GET", ACTION + "doDownload&BUSI_TYPE=COMMON&FILE_NAME=" + name.replace("(", "%28").replace(")", "%29"), null, null, null);
		assertEquals("200", reply[0]);
		assertEquals("attachment;filename=a.txt", reply[2]);
		// Slot 3 was decoded as ISO-8859-1, so encoding it back gives the raw bytes.
		assertArrayEquals(a, reply[3].getBytes(StandardCharsets.ISO_8859_1));

		reply = http("GET", ACTION + "doDownload&BUSI_TYPE=COMMON&FILE_NAME=none.txt", null, null, null);
		assertEquals("302", reply[0]);
		// A missing file redirects to the not-found page instead of returning a body.
		assertTrue(reply[1], reply[1].endsWith("/webframe/attach/fileNotFound.htm"));
	}

	@Test
	public void deleteFileAnswersSForAFileAndFForAMissingOne() throws Exception {
		String name = uploadOne(content(100, 5));
		String query = ACTION + "deleteFile&pFilePath=/tmpUpload&pFileName=" + name.replace("(", "%28").replace(")", "%29");
		assertTrue(http("GET", query, null, null, null)[3].contains("<Property Name=\"retValue\" Value=\"S\"/>"));
		assertFalse(new File(storage(), "tmpUpload/" + name).exists());
		// The same call on the now missing file answers F.
		assertTrue(http("GET", query, null, null, null)[3].contains("<Property Name=\"retValue\" Value=\"F\"/>"));
	}
}
