/*
 * Classifies a reader's XML message after the base class has parsed it, by which child the root
 * has, checked in the order reply, report, alarm. The id element of that child is read as the
 * integer command id. A report is typed further by a ter, rssier or ioer child, checked in that
 * order. A report with none of these gets a cmdId but stays UNKNOWN.
 */
package data.terminal;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class SiemensXMLResponse extends XMLResponse
{
  public static final int UNKNOWN = -1;
  public static final int REPLY = 0;
  public static final int TAG_EVENT = 10;
  public static final int RSSI_EVENT = 11;
  public static final int IO_EVENT = 12;
  public static final int ALARM = 1;
  
  /**
   * Set by parse, and setType can replace it afterwards.
   */
  private int type = UNKNOWN;
  
  protected int cmdId = -1;

  public SiemensXMLResponse(String xml)
  {
    super(xml);
  }
  
  /**
   * Names are compared ignoring case, and entries that are not Elements are skipped.
   */
  protected boolean elementExists(List elements, String elementName)
  {
    for(Object obj : elements)
    {
      if(obj instanceof Element)
      {
        Element element = (Element)obj;
        if(element.getName().equalsIgnoreCase(elementName))
          return true;
      }
    }
    return false;
  }
  
  @Override
  protected void parse()
    throws JDOMException, IOException
  {
    super.parse();
    
    type = UNKNOWN;
    
    if(elementExists(doc.getRootElement().getChildren(), "reply"))
    {
      // A missing id child or non-numeric id text throws from here, out of parse.
      cmdId = Integer.parseInt(doc.getRootElement().getChild("reply").getChild("id").getTextTrim());
      type = REPLY;
    }
    else if(this.elementExists(doc.getRootElement().getChildren(), "report"))
    {
      cmdId = Integer.parseInt(doc.getRootElement().getChild("report").getChild("id").getTextTrim());
      if(elementExists(doc.getRootElement().getChild("report").getChildren(), "ter"))
        type = TAG_EVENT;
      else if(elementExists(doc.getRootElement().getChild("report").getChildren(), "rssier"))
        type = RSSI_EVENT;
      else if(elementExists(doc.getRootElement().getChild("report").getChildren(), "ioer"))
        type = IO_EVENT;
    }
    else if(elementExists(doc.getRootElement().getChildren(), "alarm"))
    {
      cmdId = Integer.parseInt(doc.getRootElement().getChild("alarm").getChild("id").getTextTrim());
      type = ALARM;
    }
    else
      type = UNKNOWN;
  }
  
  public int getCmdId()
  {
    return cmdId;
  }
  
  public void setType(int type)
  {
    this.type = type;
  }

  public int getType()
  {
    return type;
  }
}
