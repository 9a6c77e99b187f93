/*
 * Tests ControlMessageTag, which writes the messages of one level held by MessageManagerAccess
 * into the page. Messages are stored against a RunData built on the shared request. page runs the
 * tag over a MockPageContext on that same request and response, then returns everything written to
 * the response so far. The last test parses the tag library descriptor to check the tag's class
 * and its level attribute.
 */
package com.galtefen.vdocportal.services.messages.tags;

import static org.junit.jupiter.api.Assertions.*;

import com.galtefen.vdocportal.services.messages.MessageManagerAccess;

import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.turbine.util.RunData;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ControlMessageTagTest {

	private MockHttpServletRequest request = new MockHttpServletRequest();
	private MockHttpServletResponse response = new MockHttpServletResponse();
	/**
	 * Built on the same request the page context wraps, so messages put through it reach the tag.
	 */
	private RunData data = new RunData(request, response);

	private String page(String level) throws Exception {
		ControlMessageTag tag = new ControlMessageTag();
		tag.setPageContext(new MockPageContext(new MockServletContext(), request, response));
		tag.setLevel(level);
		// SKIP_BODY means the tag writes all its output in doStartTag.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		return response.getContentAsString();
	}

	@Test
	void writesTheErrorsEscaped() throws Exception {
		// The first error is a key that the tag resolves to its text. The second is raw markup,
		// which must come out HTML-escaped.
		MessageManagerAccess.putError(data, "error.profile.wrongPassword", null);
		MessageManagerAccess.putError(data, "<b>Tom & Jerry</b>", null);
		String page = page("error");
		String a = "The login or the old password is wrong.", b = "&lt;b&gt;Tom &amp; Jerry&lt;/b&gt;";
		assertTrue(page.startsWith("<span id=\"APP_ERR_MESSAGE\" style=\"display:none\">"), page);
		// Both orders are accepted because the errors have no fixed order; they are joined with ",
		// ".
		assertTrue(page.contains(a + ", " + b + "</span>") || page.contains(b + ", " + a + "</span>"), page);
		assertTrue(page.contains("callOnLoad(\"alert(document.getElementById('APP_ERR_MESSAGE').innerHTML)\");"), page);
	}

	@Test
	void writesWarningsButNoInfos() throws Exception {
		MessageManagerAccess.getInfos(data).add("saved");
		// Infos produce no output at all, so the response stays empty.
		assertEquals("", page("info"));
		MessageManagerAccess.getWarnings(data).add("almost full");
		// The response is shared, so the warning output follows whatever was written before.
		assertTrue(page("warning").contains(">almost full</span>"));
	}

	@Test
	void theTagLibraryDeclaresTheTagAndItsLevel() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS, where "*" matches any
		// namespace.
		factory.setNamespaceAware(true);
		Document tld = factory.newDocumentBuilder().parse(getClass().getResourceAsStream("/META-INF/messages.tld"));
		String tagClass = tld.getElementsByTagNameNS("*", "tag-class").item(0).getTextContent();
		assertEquals(ControlMessageTag.class, Class.forName(tagClass));
		Element attribute = (Element) tld.getElementsByTagNameNS("*", "attribute").item(0);
		assertEquals("level", attribute.getElementsByTagNameNS("*", "name").item(0).getTextContent());
	}
}
