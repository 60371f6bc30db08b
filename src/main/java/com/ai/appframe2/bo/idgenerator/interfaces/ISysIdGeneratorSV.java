package com.ai.appframe2.bo.idgenerator.interfaces;

import com.ai.appframe2.bo.SysIdGeneratorBean;

/**
 * The id generation settings of every table, from sys_id_generator.
 */
public interface ISysIdGeneratorSV {
	/**
	 * One bean per table; failures reading sys_id_generator reach the caller.
	 */
	public SysIdGeneratorBean[] getAllSysIdGeneratorBeans() throws Exception;
}
