/*
 * Fills one ResultBean from a flat XML reply during SAX parsing. On each closing PNum, HBNum,
 * TBNum, Unit, ResultCode, errorCode or errorDesc tag, the trimmed inherited currentValue is
 * copied into the matching field. getInfo hands back that same bean once parsing ends.
 */
package com.gq.jsph.mobile.manager.component.xml.handler.drugsratio;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.hospitalwork.ResultBean;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DrugsRatioHandler extends DataHandler{
	private ResultBean result = new ResultBean();
	
	@Override
	public BaseInfo getInfo() {
		return result;
	}

	@Override
	public String getRequestWhat() {
		return null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
        // Names are compared case-sensitively. An unlisted tag changes nothing, and a repeated tag
        // overwrites the earlier value, so <PNum> 12 </PNum> leaves pnum as "12".
        if (localName.equals("PNum")) {
        	result.pnum = currentValue.trim();
        } else if (localName.equals("HBNum")) {
        	result.hb_num = currentValue.trim();
        } else if (localName.equals("TBNum")) {
        	result.tb_num = currentValue.trim();
        } else if (localName.equals("Unit")) {
			result.unit = currentValue.trim();
		} else if (localName.equals("ResultCode")) {
			result.resultCode = currentValue.trim();
		} else if (localName.equals("errorCode")) {
			result.errcode = currentValue.trim();
		} else if (localName.equals("errorDesc")) {
			result.errdesc = currentValue.trim();
		}
		
		reset();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
