/*
 * Default implementation of the grid, form and condition model interfaces, meant to be subclassed.
 * The request-based init does nothing, and getObjectType resolves an object type through the field
 * type set's BO name. Every other data method throws AIException with a localized "method not
 * implemented" message that names the method, so a subclass must override each one its page
 * actually calls. conditionName and parametersName have only setters here.
 */
package com.ai.appframe2.web.tag;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DBFormDataModelInterface;
import com.ai.appframe2.common.DBGFInterface;
import com.ai.appframe2.common.DBGridDataModelInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.DataContainerList;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractDataModel implements DBGridDataModelInterface,
		DBFormDataModelInterface, ConditionAndParameterModel {

	private static transient Log log = LogFactory.getLog(AbstractDataModel.class);

	/**
	 * 默认实现若为表达式查询，则条件表达式的对象
	 */
	private String conditionName ;
	
	/**
	 * 默认实现若为表达式查询，则为参数对象
	 */
	private String parametersName ;
	
	/**
	 * A no-op, so subclasses that need no request setup do not have to override it.
	 */
	public void init(ServletRequest request,DBGFInterface gfInterface) throws Exception {
	    
	}

	/**
	 * Throws unconditionally, so a model used for object-based conditions must override this.
	 */
	public void init(Object conditionObj,DBGFInterface dbGFInterface)throws Exception{
	    String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"AbstractDataModel.init(Object conditionObj,DBGFInterface dbGFInterface)"});
        throw new AIException(msg);
    }

	/**
	 * Grids that page through data rely on this count, so it must be overridden before paging
	 * works.
	 */
	public int count() throws Exception {
        String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"AbstractDataModel.count()"});
		throw new AIException(msg);
    }

	public Object getConditionObject() throws Exception{
	    String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"AbstractDataModel.getConditionObject()"});
        throw new AIException(msg);
    }
	
	/**
	 * Throws until a subclass supplies rows for the requested start and end indexes.
	 */
	public Object getGridData(int startRowIndex, int endRowIndex) throws Exception {
		String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"AbstractDataModel.getGridData(int startRowIndex,int endRowIndex)"});
		throw new AIException(msg);
	}

	public Object getFormData() throws Exception {
		String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"AbstractDataModel.getFormData()"});
		throw new AIException(msg) ;
	}
	
	/**
	 * Saving is unsupported by default; the call always throws AIException.
	 */
	public void save(ServletRequest request,ServletResponse response ,DataContainerList[] containerList) throws Exception {
		String msg = AppframeLocaleFactory.getResource("com.ai.frame.method_not_impl",new String[]{"AbstractDataModel.save(ServletRequest request,ServletResponse response,DataContainerList[] containerList)"});
		throw new AIException(msg) ;
	}
	
	public ObjectType getObjectType(String setName) throws Exception {
		// The set name leads to a field type set (the call passes true as its flag), then to that
		// set's BO name, and then to an object type instance from the session's factory.
		FieldTypeSetDB fieldTypeSet = FieldTypeSetDBFactory.getFieldTypeSet(setName,true);
		String sBOName = fieldTypeSet.getBOName();
		return SessionManager.getObjectTypeFactory().getInstance(sBOName);
	}

    /**
     * Stored only; nothing in this class reads it.
     */
    public void setConditionName(String conditionName)
    {
        this.conditionName = conditionName;
    }
    
    public void setParametersName(String parametersName)
    {
        this.parametersName = parametersName;
    }

	
}
