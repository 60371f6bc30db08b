/*
 * Reads an XML request body listing operations, handles each one with dealOp and writes all
 * results inside a single RootInfo element. dealOp looks up the named row set's operator list and
 * builds an Op element whose ResultData holds a localized message. dealOp2 instead embeds the text
 * of a fixed row set, and getPKFieldType returns the first field marked as primary key.
 */
package com.ai.appframe2.web;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.GenFieldTypeSet;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.FieldTypeDB;
import com.ai.appframe2.set.FieldTypeSetDB;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.set.OperatorDB;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.appframe2.web.OpExecuteStyleXml.OpInterface;
import com.ai.appframe2.web.OpExecuteStyleXml.RootInfo;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OPBaseServer extends BaseServer{

    public OPBaseServer(){
    }
    /* (non-Javadoc)
     * @see com.ai.appframe2.web.BaseServer#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void execute(HttpServletRequest request,HttpServletResponse response) {
        response.setContentType(HttpUtil.getXmlContentType());
        
        // The whole body is read into a string first so it can be unmarshalled from a reader.
        String xml = HttpUtil.getStringFromBufferedReader(request);
        Reader reader = new StringReader(xml);
        System.out.print(xml);
        RootInfo root  = RootInfo.unmarshal(reader);
        OpInterface[] opList = root.getOp();
        try {
            // Results are concatenated and written only after every operation is handled, so an
            // exception in any operation prints its stack trace and sends no body.
            String result=HttpUtil.getXmlDeclare() +
			"<RootInfo>";
	        for (int i = 0; i < opList.length; i++) {
	            result += dealOp(opList[i]);
	        }
	        result += "</RootInfo>";
	        
            response.getWriter().print(result);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    public String dealOp(OpInterface op) throws AIException{
        String result = null;
        FieldTypeSetDB  set = FieldTypeSetDBFactory.getFieldTypeSet(op.getRowSetName(),true);
        OperatorDB[] tmpOpDB = set.getOperatorList();
        String msg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.OPBaseServer.no_data_oper");
        // The result is the no-data message plus a full-width exclamation mark whether or not
        // operators exist. Only an exception in the loop replaces it with the failure message.
        if(tmpOpDB==null) result = msg +"！";
        else { 
        	result = msg +"！";
	        try {
			    for (int i = 0; i < tmpOpDB.length; i++) {
			        if (tmpOpDB[i].getName().compareToIgnoreCase(op.getName()) == 0) {			                
			          HashMap pm = new HashMap();
			          
			        }
			    }
	        }catch(Exception e){
		         String failMsg = AppframeLocaleFactory.getResource("com.ai.appframe2.web.OPBaseServer.data_oper_fail");
		         result = failMsg +"！";
		    }
    	}
        // Wraps the message in an Op element carrying the row set name, the operation name and
        // ResultType 'Message'.
        result = "<Op RowSetName='" + op.getRowSetName() +
		"'  Name ='" + op.getName()
				+ "' ResultType='Message'>"+
		" <ResultData>"+result+"</ResultData>"+
		"</Op>";   
        return result;
    }
    
    public String dealOp2(OpInterface op){
        // The row set is always 'VOCATION'; the operation's row set name is only echoed in the
        // attributes.
        GenFieldTypeSet genFieldTypeSet = SessionManager.getSetFactory().getGenFieldTypeSet("VOCATION");
        String result = "<Op RowSetName='" + op.getRowSetName() +
		"'  Name ='" + op.getName()
				+ "' ResultType='RowSet'>"+
		" <ResultData>"+genFieldTypeSet.toString()+"</ResultData>"+
		"</Op>";
        return result;
    }   
    /**
     * Scans fields in order and returns the first primary-key field, or null when none is marked,
     * so with several key fields only the first is returned.
     */
    public static FieldTypeDB getPKFieldType(FieldTypeSetDB typeSet){
        FieldTypeDB[] list = typeSet.getFieldList();
        for (int j = 0; j < list.length; j++) {
            if (list[j].getIsPk()) {
                return list[j];
            }
        }
        return null;
    }
    public static void main(String[] args) {
        new OPBaseServer();
        
    }
}
