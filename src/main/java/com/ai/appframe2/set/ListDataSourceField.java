/*
 * Renders list output for one list data source definition through the factory returned by
 * SessionManager.getListSrcFactory(). toString picks a path by the definition's dynamic flag. The
 * static path collects parameters into a name-to-value map, fetches the data object, caches it in
 * m_object by value attribute and first text attribute, then asks for static output. The dynamic
 * path builds a ListSourcePara array and asks for dynamic output. On both paths a "Gobal"
 * parameter's value is replaced by Operation.execute's result; factory failures are printed, while
 * Operation failures are rethrown as RuntimeException.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.common.ListDataSourceInterface;
import com.ai.appframe2.common.ListSourcePara;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.express.Operation;
import com.ai.appframe2.listdatasource.CashedObject;
import com.ai.appframe2.listdatasource.CashedObjectFactory;

import java.util.HashMap;

public class ListDataSourceField {

	private String selectName;

	private ListDataSourceDB lsSource;
	
	/**
	 * Set only by toString on the static path; it stays null until then and on the dynamic path.
	 */
	public CashedObject m_object;
	
	public ListDataSourceField(ListDataSourceDB alsSource) {
		super();
		this.lsSource =alsSource;
		// A null source gives an empty select name, but toString dereferences lsSource and so
		// needs a non-null source.
		this.selectName =( alsSource==null)?"":alsSource.getName();		
	}
	
	public String getSelName(){
		return this.selectName;		
	}
	
	public ListDataSourceDB getLsSource(){
		return this.lsSource;		
	}
	
	public void setSelName(String aName){
		this.selectName = aName;		
	}
	
	public String toString() {
		StringBuffer sRe = new StringBuffer();
		if (!this.lsSource.getIsDynamic()) {
			// static datasource
			HashMap paralist = new HashMap();
			//值变换，将类型为Gobal的值变为通过Operation.execute()执行之后的结果
			for (int i=0; i<this.lsSource.getParaCount(); i++) {
				String tmpStr = this.lsSource.getParaValue(i);
				// The type is matched ignoring case; values of every other type pass through
				// unchanged.
				if (this.lsSource.getParaType(i).equalsIgnoreCase("Gobal")) {
					try {
						tmpStr = new Operation().execute(tmpStr).toString();
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				// Keys are the names as stored, so a later parameter with the same name replaces
				// the earlier value in the map.
				paralist.put(this.lsSource.getParaName(i), tmpStr);
			}
			try  {

				ListDataSourceInterface list=SessionManager.getListSrcFactory().getListDataSource(this.lsSource.getName());
				
				Object  obj=SessionManager.getListSrcFactory().getDataSourceObject(this.lsSource.getName(), paralist);	

				//按值属性和第一个文本属性缓存数据源对象
				String textattr = "";
				// With no text attributes the cache is keyed with an empty text attribute.
				if (list.getTextAttrLength()>0) textattr=list.getTextAttr(0);
				m_object = CashedObjectFactory.getInstance(obj, list.getValueAttr(), textattr);
				
				if(!this.lsSource.hasNull()){
					sRe.append(SessionManager.getListSrcFactory().getStaticOutputByObj(this.lsSource.getName(),this.getSelName(),"",obj,false,"","")) ;
				}else{
					// A null id is sent as "" so the factory always receives a string.
					String strNullID = "";
					if (this.lsSource.getNullID() != null) {
						strNullID = this.lsSource.getNullID();
					}
					sRe.append(SessionManager.getListSrcFactory().getStaticOutputByObj(this.lsSource.getName(),this.getSelName(),"",obj,true,strNullID,"")) ;
				}

			} catch (Exception e) {

				// Output is appended only after every factory call succeeds, so after a failure
				// toString returns an empty string.
				System.out.println("DBListBox--" + this.lsSource.getName() + "---Error. Message:1.Maybe not find ds,please check the set;2.check if the ds is correct." );		
				e.printStackTrace();
			}
		} else {

			ListSourcePara[] paraLists = null;
			// With no parameters paraLists stays null and is passed to the factory as null.
			if (this.lsSource.getParaCount() > 0) {
				paraLists = new ListSourcePara[this.lsSource.getParaCount()];
				for (int i = 0; i < this.lsSource.getParaCount(); i++) {
					String tmpStr = this.lsSource.getParaValue(i);
					String tmpType = this.lsSource.getParaType(i);
					if (tmpType.equalsIgnoreCase("Gobal")) {
						// The value is evaluated just below, so the factory receives the result
						// marked as a constant.
						tmpType = "Const";
						try {
							tmpStr = new Operation().execute(tmpStr).toString();
						}
						catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
					paraLists[i] = new ListSourcePara(this.lsSource.getParaName(i), tmpType, tmpStr);
				}
			}
			try {
					if(!this.lsSource.hasNull()){
						sRe.append(SessionManager.getListSrcFactory().getDynamicOutput(
								this.lsSource.getName(), this.getSelName(),"",paraLists));
					}else{
						// This branch runs only when hasNull is true, so the flag argument is
						// always "Y"; the null id is passed as stored, possibly null.
						sRe.append(SessionManager.getListSrcFactory().getDynamicOutput(
								this.lsSource.getName(), this.lsSource.hasNull() ? "Y" : "N", this.lsSource.getNullID(), this.getSelName(),"", paraLists));
					}			

			} catch (Exception e) {

				System.out.println("DBListBox--" + this.lsSource.getName() + "---Error. Message:1.Maybe not find ds,please check the set;2.check if the ds is correct." );		
				e.printStackTrace();				
			}
		}
		return sRe.toString();
	}
}
