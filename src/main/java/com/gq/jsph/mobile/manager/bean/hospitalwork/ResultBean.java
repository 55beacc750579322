/*
 * Carries result figures as public string fields with no defaults, so any field never assigned
 * stays null. The class is Serializable and has no accessors.
 */
package com.gq.jsph.mobile.manager.bean.hospitalwork;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.io.Serializable;

public class ResultBean extends BaseInfo implements Serializable{
	private static final long serialVersionUID = -2613755309270860592L;

	public String FCZRS ;//	常住人数
	public String FFZRS ;//	副住人数

	public String FJZRS ;//	急诊人数 
	public String FZJRS ;//	症辅人数 
	
	public String tb_num;
	
	public String pnum;
	public String hb_num;
	public String unit;
}
