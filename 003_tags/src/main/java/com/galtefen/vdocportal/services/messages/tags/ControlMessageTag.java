/*
 * JSP tag that fetches the error, info or warning messages stored for the current Turbine request
 * and joins them with commas. For errors and warnings it writes the joined text as an HTML-escaped
 * hidden span plus a script that alerts it on page load. Info messages are joined but never
 * written.
 */
package com.galtefen.vdocportal.services.messages.tags;

import com.galtefen.vdocportal.services.messages.MessageManagerAccess;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Category;
import org.apache.turbine.util.RunData;

public class ControlMessageTag extends TagSupport {

  protected static Category log = Category.getInstance(ControlMessageTag.class);

  /**
   * Set from the tag attribute and trimmed before comparing, so any value other than error, info
   * or warning leaves msgs null and writes nothing.
   */
  String level;

  public void setLevel(String level) {
    this.level = level;
  }

  public int doStartTag() throws JspException {
    if (level != null) {
      //let's retrieve the rundata
      RunData data = (RunData) pageContext.getAttribute("rundata",
          PageContext.REQUEST_SCOPE);
      HashSet msgs = null;

      JspWriter out = pageContext.getOut();
      String display = "";
      if (level.trim().equals("error")) {
        msgs = MessageManagerAccess.getErrors(data);
      } else if (level.trim().equals("info")) {
        msgs = MessageManagerAccess.getInfos(data);
      } else if (level.trim().equals("warning")) {
        msgs = MessageManagerAccess.getWarnings(data);
      }
      try {
        // A failed flush is only logged, so the tag still goes on to write the messages.
        out.flush();
      } catch (IOException e) {
        log.error(e);
      }
      if (msgs != null && !msgs.isEmpty()) {
        Iterator itMsgs = msgs.iterator();
        try {
          while (itMsgs.hasNext()) {
            String s = (String) itMsgs.next();
            // Null and blank entries are skipped, so {"a", "", "b"} builds "a, b, ", in the set's
            // iteration order.
            if (s != null && s.trim().length() > 0)
              display += s + ", ";
          }
          // The check stops the cut when every entry was blank and display is still empty.
          if (display.indexOf(", ") != -1)
            display = display.substring(0, display.length() - 2);

          if (level.trim().equals("error") || level.trim().equals("warning")) {
            String escDynVarValue = StringEscapeUtils.escapeHtml4(display);
            out
                .println("<span id=\"APP_ERR_MESSAGE\" style=\"display:none\">"
                    + escDynVarValue + "</span>");
            out.println("<script language=\"javascript\">");
            out
                .println("callOnLoad(\"alert(document.getElementById('APP_ERR_MESSAGE').innerHTML)\");");
            out.println("</script>");
          } else
            out.flush();
        } catch (IOException e) {
          throw new JspException(e.toString());
        }
      }
    }
    // The body is skipped whatever the level.
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

}
