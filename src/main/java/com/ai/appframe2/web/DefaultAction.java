/*
 * Handles default client requests: saving data containers sent either as an XML request body or as
 * a form field, streaming a named row set as XML, and returning the server date-time or its
 * milliseconds. Both save entry points parse their XML into DataContainerList arrays and share one
 * transactional save routine. That routine assigns missing keys to new rows, stores them, and
 * reports success or a failure message to the client.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.bo.SysdateManager;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.action.BaseAction;

import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * 描述:
 * <p>这个类定义了平台支持的默认操作
 * <p>第一、saveByXmlHTTP。用于保存对象集.保存对象集时可以直接采用XML_HTTP提交；后台到前端的返回是一个有关是否保存成功的提示。
 * <p>第二、saveByForm。用于保存对象集.保存对象集时可以直接采用HTML的FORM提交；后台到前端的返回是一个有关是否保存成功的提示。
 * <p>第三、queryRowSet.
 * <p>第四、getSysDateTime.
 *  
 */
public class DefaultAction  extends BaseAction{
	private static transient Log log = LogFactory.getLog(DefaultAction.class);

	public DefaultAction() {
	    // Passes false to the base action's user-valid check setting for every operation of this
	    // action.
	    super.setCheckUserValid(false);
	}
	/**
	 * 描述:提交采用xml的方式提交
	 * @param request
	 * @param response
	 * @throws Exception 
	*/
	public void saveByXmlHTTP(			HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		InputStream in = request.getInputStream();
		DataContainerList[] dcLists = HttpUtil.getDataContainerLists(in,null);
		save(request,response,dcLists);
	}
	/**
	 * 描述:必须以HTML Form的方式提交
	 * @param request
	 * @param response
	 * @throws Exception 
	*/
	public void saveByForm(			HttpServletRequest request,
			HttpServletResponse response)throws Exception{
		String xml = HttpUtil.getParameter(request,"xml");
		DataContainerList[] dcLists = HttpUtil.getDataContainerLists(xml,null);
		save(request,response,dcLists);
	}
	/**
	 * All lists are saved inside one transaction. Any exception rolls back everything written so
	 * far, and the client gets the failure message with the exception text appended instead of an
	 * exception.
	 */
	private void save(			HttpServletRequest request,
										HttpServletResponse response,
										DataContainerList[] dcList) throws Exception{
		Connection conn = null;
		try {
			ServiceManager.getSession().startTransaction();
			conn = ServiceManager.getSession().getConnection();	
			for (int i=0;i<dcList.length;i++){
			  // Lists with no rows are skipped entirely. Otherwise each column index j below
			  // getBoCount yields an array of containers that is saved as one batch.
			  for (int j=0;dcList[i].getRowCount()>0&&j<dcList[i].getBoCount();j++){
			    DataContainerInterface[] dcs = dcList[i].getColDataContainerInterface(j);
			    // Key names and object type are taken from the first container, so every container
			    // in the column is treated as sharing them.
			    String[] keys = dcs[0].getKeyPropertyNames();
			    ObjectType type = dcs[0].getObjectType();
          // Only new containers get keys, and only for key properties they don't already have.
          // Each missing key receives a fresh id from the generator for the column's type; with no
          // key names this loop does nothing.
          for (int k=0;keys.length>0&&k<dcs.length;k++){
            if (dcs[k].isNew()){
              for (int m=0;m<keys.length;m++){
                if (!dcs[k].hasProperty(keys[m]))
                  dcs[k].set(keys[m],ServiceManager.getIdGenerator().getNewId(type));
              }
            }
          }
					ServiceManager.getDataStore().save(conn,dcs);
				}
			}			
			ServiceManager.getSession().commitTransaction();
      String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.Action.save_success");
			HttpUtil.showInfo(response,msg);			
		}catch(Exception e){
			ServiceManager.getSession().rollbackTransaction();
			log.error(e.getMessage(),e);
      String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.Action.save_failed");
			HttpUtil.showError(response,msg+e.getMessage());
		}finally{
			// The connection is closed after either commit or rollback.
			if(conn!=null)conn.close();
		}
	}

	/**
	 * 描述:根据参数查询指定的对象集，并组织成XML输出。
	 * @param request
	 * @param response
	 * @throws Exception 
	*/
	public void queryRowSet(		HttpServletRequest request,
	        HttpServletResponse response)throws Exception{
		// Writes the named row set as XML: the XML declaration first, then the set's content
		// selected by the 'param' value and, when 'fieldList' is given, limited to those
		// comma-separated fields.
		response.setContentType("text/xml; charset=GBK");
		String param = (String) HttpUtil.getParameter(request, "param");
		String setName = (String) HttpUtil.getParameter(request,"setName");		
		String fieldList = HttpUtil.getParameter(request,"fieldList");
		String[] fieldLists = null;
		if (fieldList!=null){
		  fieldLists = StringUtils.split(fieldList,',');
		}
		PrintWriter writer = response.getWriter();
		writer.print(HttpUtil.getXmlDeclare());
		GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet(setName);
		genFieldTypeSet.toString(writer, param, null, fieldLists, -1, -1, true);
	}
	
	public void getSysDateTime(HttpServletRequest request, HttpServletResponse response) throws Exception{
	    CustomProperty cp = CustomProperty.getInstance();
	    // If reading the system date fails, the error is logged and the property is still sent,
	    // without DateTime having been set, rather than failing the request.
	    try{
	        cp.set("DateTime",DataType.transferToString(SysdateManager.getSysDate(),"DateTime"));
	    }catch ( Exception boex ){
	        boex.printStackTrace();
	        log.error(boex);
	    }
	    HttpUtil.showInfo(response, cp);
	}	
	/**
	 * 描述:返回当前系统时间的毫秒数。
	 * @param request
	 * @param response
	 * @throws Exception 
	*/
	public void getSysTimeMillis(HttpServletRequest request, HttpServletResponse response) throws Exception{
	    // Sends the system date as epoch milliseconds in plain text, with no XML wrapping.
	    String timeMillis = String.valueOf(SysdateManager.getSysDate().getTime());
		response.getWriter().print(timeMillis);
	}
}
