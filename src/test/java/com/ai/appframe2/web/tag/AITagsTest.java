/*
 * Renders the test JSP pages that use the ai: tags and compares the HTML they produce character
 * for character. Spacing, quotes and line breaks inside the expected strings are therefore part of
 * each check. page fetches a path and fails unless the status is 200. count tells how often a
 * fragment occurs. The list box pages also read data sources, and one of them reads rows that its
 * test writes to SYS_USER_DESKTOP first.
 */
package com.ai.appframe2.web.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.test.WebTestSupport;

import java.util.HashMap;

import org.junit.Test;

/**
 * The ai: tags of WEB-INF/ai.tld on JSP pages (src/test/resources/webapp-test) served through the real web.xml.
 */
public class AITagsTest {

	private static String page(String path) throws Exception {
		String res = WebTestSupport.get(WebTestSupport.baseUrl() + path);
		assertTrue(res, res.startsWith("200\n"));
		return res;
	}

	private static int count(String text, String part) {
		// Pattern.quote makes the fragment literal, and limit -1 keeps trailing empty pieces, so a
		// fragment at the very end still counts. For "a,b," and "," the split gives 3 pieces, so
		// the count is 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void htmlWrapsPageAndShowsTagError() throws Exception {
		String html = page("/html.jsp");
		// The error div must come after the opening html tag, so the tag wraps the page content
		// and reports the DBGrid error inside it.
		assertTrue(html, html.indexOf("<html>") < html.indexOf("<div id=\"errors\">"));
		assertTrue(html, html.trim().endsWith("</html>"));
		// The Java \\n is the two characters backslash and n, written inside the JavaScript string
		// that fills the error div.
		assertTrue(html, html.contains("document.getElementById(\"errors\").innerText = ' Error in the tag DBGrid (grid1): no rows\\n'"));
	}

	@Test
	public void scriptIncludeWritesEachScriptOnce() throws Exception {
		String html = page("/script.jsp");
		// The count must be exactly 1 for each tag, so a script is never written twice on the same
		// page.
		assertEquals(html, 1, count(html, "<script language=\"javascript\" src=\"/js/a.js\" type=\"text/javascript\"></script>"));
		assertEquals(html, 1, count(html, "<script language=\"vbscript\" src=\"/js/b.vbs\" type=\"text/vbscript\"></script>"));
	}

	@Test
	public void dateWritesInputAndButton() throws Exception {
		String html = page("/date.jsp");
		assertTrue(html, html.contains("<input id=\"birthday\" type=\"text\"  size=\"13\" value=\"2026-12-12\" style=\"width:100\"/>"));
		assertTrue(html, html.contains("<button  id=\"birthday_button\"  onclick=\"getNewDate(document.all('birthday'));\">"));
	}

	@Test
	public void loginUserWritesUser() throws Exception {
		String html = page("/loginuser.jsp");
		// The & in the user's name must be escaped as &amp; inside the attribute value.
		assertTrue(html, html.contains("<USER ID=\"AIFRAME2_LOGIN_USER\" STAFF_ID=\"7\" STAFF_NAME=\"Test &amp; User\" STAFF_CODE=\"tester\" ORG_ID=\"3\" ORG_NAME=\"Org\" />"));
	}

	@Test
	public void outlookWritesItemDivs() throws Exception {
		String html = page("/outlook.jsp");
		// The outlook script has to be written exactly once.
		assertEquals(html, 1, count(html, "src=\"/jsv2/outlook/AIOutLook.js\""));
		assertTrue(html, html.contains("<div id=\"outlook_nav\"style=\"width:200px;height:400\">"));
		assertTrue(html, html.contains("<div id=\"outlookitemdiv\" class=\"title00\" style=\"width:100%\">Mail</div><ul class=\"content\" style=\"width:100%;display:none\";><li>Inbox</li></ul>"));
		assertTrue(html, html.contains("class=\"t2\" style=\"width:100%\">Notes</div>"));
		assertTrue(html, html.contains("</div><script>window.setTimeout('init(\"outlook_nav\",400,true)',300); </script>"));
	}

	@Test
	public void fileUploadWritesFormAndIframe() throws Exception {
		String html = page("/fileupload.jsp");
		assertTrue(html, html.contains("<iframe id='APPFRAME_UPLOAD_TARGET_IFRAME' name='APPFRAME_UPLOAD_TARGET_IFRAME' src='' \n onFinishFuncName='done'  mainformid='upform'  style='display: none'>"));
		assertTrue(html, html.contains("action='javascript:parent.doUpload();' \nonsubmit='return startAppUploadStatusCheck(\"\");' target='APPFRAME_UPLOAD_TARGET_IFRAME' >"));
		assertTrue(html, html.indexOf("<input type=\"file\" name=\"f\"/>") < html.indexOf("name='APPFRAME_TARGET_UPLOAD_PATH'  value ='/tmp/up' >"));
		assertTrue(html, html.contains("<input type='hidden' id='formxml' name='formxml'>"));
		assertTrue(html, html.contains("value='1'>\n</form>"));
	}

	@Test
	public void tabWritesPermittedItemsFromTemplate() throws Exception {
		String html = page("/tab.jsp");
		assertTrue(html, html.contains("<div id=\"tabs\" class=\"AITab\" tabtype=\"H\" style=\"width:400;height:300\""));
		assertTrue(html, html.contains("<td id=\"p1_title\" class=\"AITab_Title\" style=\"width:\" isdeletable=\"\" onclick=\"setTab('tabs','p1')\">One</td>"));
		// The second tab carries its address in tabsrc while src stays empty.
		assertTrue(html, html.contains("<iframe id=\"p2\" name=\"p2\" class=\"AITab_Page\" frameborder=\"0\" tabsrc=\"/two.jsp\" src=\"\""));
		// Item p3 must not appear anywhere, so a tab that is not permitted is left out entirely.
		assertFalse(html, html.contains("p3"));
		// type=V switches to a table with tabtype V, and the third item is still left out.
		String v = page("/tab.jsp?type=V");
		assertTrue(v, v.contains("<table id=\"tabs\" class=\"AITab\" tabtype=\"V\""));
		assertTrue(v, v.contains(">Two</div>") && !v.contains("Three"));
	}

	@Test
	public void listBoxWritesOptions() throws Exception {
		String html = page("/listbox.jsp");
		assertTrue(html, html.contains("<select id=\"state\" class='DBListBox_normal_style' showtype=\"listbox\" ds=\"com.ai.frame.desktopui.ds.State\""));
		assertTrue(html, html.contains(">\n<option value=\"0\">无效</option>\n<option value=\"1\">有效</option>\n</select>"));
		// With hasNull set, the null option (-1, none) comes first, followed directly by the data
		// options.
		assertTrue(html, html.contains("hasNull=true nullId=-1 nullText=none >\n<option value=\"-1\">none</option><option value=\"0\">"));
	}

	@Test
	public void listBoxFromFunctionReturningCachedRowSet() throws Exception {
		// The ds parameter names a class whose function returns a cached row set, and its rows
		// become the options.
		String html = page("/listbox_ds.jsp?ds=com.ai.appframe2.listdatasource.LevelRows");
		assertTrue(html, html.contains(">\n<option value=\"1\">Level 1</option><option value=\"2\">Level 2</option></select>"));
	}

	/** DesktopFunc.ds is NeedCache=Y and takes STATE: each STATE gets its own rows. */
	@Test
	public void listBoxWithParametersIsNotCached() throws Exception {
		// Any earlier STATE 7 rows are deleted before the one row is inserted, so repeated runs
		// always see exactly one.
		HashMap map = new HashMap();
		map.put("STATE", new Long(7));
		SessionManager.getRemoteDataStore().execute("delete from SYS_USER_DESKTOP where STATE = :STATE", map);
		SessionManager.getRemoteDataStore().execute("insert into SYS_USER_DESKTOP(DESK_PICT_ID, USER_ID, DOMAIN_ID, FUNC_ID, DISP_TEXT, STATE) "
				+ "values(971101, 9711, 1, 71, 'Seven', :STATE)", map);
		String ds = "/listbox_ds.jsp?ds=com.ai.frame.desktopui.ds.DesktopFunc&p=STATE%3D";
		// STATE 8 is requested first. If the rows were cached regardless of the parameter, the
		// STATE 7 page would then come back without Seven.
		assertFalse(page(ds + "8").contains("Seven"));
		String seven = page(ds + "7");
		assertTrue(seven, seven.contains("<option value=\"71\">Seven</option>"));
	}

	@Test
	public void menuBarFromChildTagsPojoAndService() throws Exception {
		String html = page("/menubar.jsp");
		assertTrue(html, html.contains("<div id=\"bar\" class=\"AIMenuBar\">"));
		assertTrue(html, html.contains("<li id=\"file\" class=\"\" onclick=\"\">File\n<ul class=\"AIMenuBar_SubMenu\">\n<li id=\"open\" class=\"\" onclick=\"open()\">Open</li>\n<li id=\"save\" class=\"\" disabled=\"true\" onclick=\"\">Save</li>"));
		assertTrue(html, html.contains("<li id=\"help\" class=\"\" onclick=\"\">Help\n</li>"));
		assertTrue(html, html.contains("<ul class=\"AIMenuBar_Staple\">\n<li id=\"call\" class=\"callout\" onclick=\"\">Call</li>"));
		String pojo = page("/menubar_pojo.jsp?str=x&myInt=3");
		assertTrue(pojo, pojo.contains(">工单处理\n<ul class=\"AIMenuBar_SubMenu\">\n<li id=\"\" class=\"request\" disabled=\"true\" onclick=\"\">受理请求</li>"));
		// Six li items must follow the start of the staple list.
		assertEquals(pojo, 6, count(pojo.substring(pojo.indexOf("AIMenuBar_Staple")), "<li "));
		String service = page("/menubar_service.jsp?title=Served");
		// The title request parameter must reach the service-built menu as the item's text.
		assertTrue(service, service.contains("<li id=\"\" class=\"\" onclick=\"\">Served\n</li>"));
	}
}
