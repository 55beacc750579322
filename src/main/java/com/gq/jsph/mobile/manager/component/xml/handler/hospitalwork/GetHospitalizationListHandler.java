/*
 * Builds a DeptListBean from a SAX stream of Dept elements. A Dept start tag creates a fresh
 * DeptBean in result. The closing DeptID, DeptName, startTime and endTime tags fill it from the
 * trimmed currentValue, and the closing Dept tag appends it to the list and clears result.
 * ResultCode, errorCode and errorDesc go straight onto the list bean, which getInfo returns.
 */
package com.gq.jsph.mobile.manager.component.xml.handler.hospitalwork;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.hospitalwork.DeptBean;
import com.gq.jsph.mobile.manager.bean.hospitalwork.DeptListBean;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetHospitalizationListHandler extends DataHandler{
	private DeptBean result;
	private DeptListBean resultList = new DeptListBean();
	@Override
	public BaseInfo getInfo() {
		return resultList;
	}

	@Override
	public String getRequestWhat() {
		return null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
		if(localName.equals("Dept")){
			result = new DeptBean();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
			// These four tags write into result, so they must sit inside a Dept element; between
			// Dept elements result is null.
			if (localName.equals("DeptID")) {
			result.deptID = currentValue.trim();
		} else if (localName.equals("DeptName")) {
			result.deptName = currentValue.trim();
		} else if(localName.equals("startTime")){
			result.startTime = currentValue.trim();
		} else if(localName.equals("endTime")){
			result.endTime = currentValue.trim();
		} else if(localName.equals("Dept")){
			resultList.getDeptList().add(result);
			// Cleared so that each entry in the list is its own DeptBean.
			result = null;
		} else if (localName.equals("ResultCode")) {
			resultList.resultCode = currentValue.trim();
		} else if (localName.equals("errorCode")) {
			resultList.errcode = currentValue.trim();
		} else if (localName.equals("errorDesc")) {
			resultList.errdesc = currentValue.trim();
		}
		
		reset();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
