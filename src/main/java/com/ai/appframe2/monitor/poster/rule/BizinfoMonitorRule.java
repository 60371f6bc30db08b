/*
 * Matches a monitoring record when the client's attribute map holds any configured name/value
 * pair. The pair list can be read, replaced, extended or shrunk at run time through JMX. The pairs
 * are kept twice: as rows in bizinfos, which match scans, and as "name=value" keys in infomap,
 * which add and remove consult to skip duplicates and unknown entries and which getAttribute
 * reports. Each change builds a new bizinfos array and swaps it in rather than editing the rows.
 */
package com.ai.appframe2.monitor.poster.rule;

import com.ai.appframe2.monitor.ClientInfo;
import com.ai.appframe2.monitor.poster.MonitorDataRawStruct;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ReflectionException;

/**
 * 业务数据进行分析与过滤。
 */
public class BizinfoMonitorRule extends BaseMonitorRule
{

    /**
     * Rows of {name, value}; this stays null until init runs.
     */
    private String[][] bizinfos = null;
    /**
     * Used as a set of "name=value" strings; the stored value is always "1".
     */
    private HashMap infomap = new HashMap();
    
    private String bizinfosattrname = "monitoredBizinfos";
    
    public BizinfoMonitorRule()
    {
        
    }
    
    /* (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.rule.IMonitorRule#init(com.ai.appframe2.monitor.poster.rule.RuleConfig)
     */
    public void init(RuleConfig ruleconfig)
    {
        String busiMonitor = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.busi_monitor");
	    // These descriptors are added before super.init(), which registers the MBean, so the
	    // attribute and both operations are already in the lists at that point.
	    this.addMBeanAttributeInfo(new MBeanAttributeInfo(bizinfosattrname,"String[]",busiMonitor,true,true,false));
        this.addMBeanOperationInfo(this.getAddBizinfoOperation());
        this.addMBeanOperationInfo(this.getRemoveBizinfoOperation());
        
        super.init(ruleconfig);
        
        RuleParam[] bizrules = ruleconfig.getParams();
        bizinfos = new String[bizrules.length][2];
        for(int i=0;i<bizrules.length;i++)
        {
            this.bizinfos[i][0]=bizrules[i].getName();
            this.bizinfos[i][1]=bizrules[i].getValue();
            // Example: a param named "region" with value "01" gives the row {"region","01"} and
            // the key "region=01".
            infomap.put(bizinfos[i][0]+"="+bizinfos[i][1],"1");
        }
    }


    /* (non-Javadoc)
     * @see com.ai.appframe2.monitor.poster.rule.IMonitorRule#match(com.ai.appframe2.monitor.poster.MonitorDataRawStruct)
     */
    public boolean match(MonitorDataRawStruct data)
    {
        ClientInfo clientInfo = data.getClientInfo();
        if(clientInfo == null)
            return false;
        Map map = clientInfo.getAttrList();   
        
        for(int i=0;i<this.bizinfos.length;i++)
        {
            // The stored value is compared first, so an attribute missing from the map gives null
            // and simply fails the comparison. Example: the row {"region","01"} matches when
            // attrList maps "region" to "01".
            if(this.bizinfos[i][1].equals(map.get(this.bizinfos[i][0])))
            {
                return true;
            }
        }
        
        return false;
    }


    public void addMonitorBizinfo(String bizinfo)
    {
        // bizinfo must have the form name=value. An entry already in infomap is ignored, which
        // keeps each pair to one row.
        if(this.infomap.get(bizinfo)!=null)
            return;
        
        String[] info = bizinfo.split("=");
        synchronized (this.bizinfos)
        {
            String[][] newinfos = new String[this.bizinfos.length+1][2];
            // Copies the row references from the old array; only the new last row is filled from
            // the split string.
            System.arraycopy(this.bizinfos,0,newinfos,0,this.bizinfos.length);
            newinfos[newinfos.length-1][0]=info[0];
            newinfos[newinfos.length-1][1]=info[1];
            this.bizinfos = newinfos;
            this.infomap.put(bizinfo,"1");
        }
    }
    
    public void removeMonitorBizinfo(String bizinfo)
    {
        // Entries that are not present return here, so a matching row exists and the new array is
        // exactly one row shorter.
        if(this.infomap.get(bizinfo)==null)
            return;
        
        String[] info = bizinfo.split("=");
        synchronized (this.bizinfos)
        {
            String[][] newinfos = new String[this.bizinfos.length-1][2];
            int j=0;
            for(int i=0;i<this.bizinfos.length;i++)
            {
                // A row is dropped only when both its name and its value match.
                if(this.bizinfos[i][0].equals(info[0])&&this.bizinfos[i][1].equals(info[1]))
                {
                   continue;
                }
                else
                {
                    newinfos[j][0]=bizinfos[i][0];
                    newinfos[j][1]=bizinfos[i][1];
                    j++;
                }
            }
            this.bizinfos = newinfos;
            this.infomap.remove(bizinfo);
        }
    }
    
    public Object getAttribute(String attrName) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
      if(bizinfosattrname.equals(attrName))
      {
          // Reports the "name=value" keys in HashMap order, which is unspecified.
          return (String[])this.infomap.keySet().toArray(new String[this.infomap.size()]);
      }
      else
      {
          return super.getAttribute(attrName);
      }
    }

    public void setAttribute(Attribute attr) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        if(bizinfosattrname.equals(attr.getName()))
        {
            String[] monitorbizinfos = (String[])attr.getValue();
            // Clears both structures, then rebuilds them through addMonitorBizinfo, so each entry
            // is split the same way and repeated entries are dropped.
            this.infomap.clear();
            this.bizinfos = new String[0][2];
            for(int i=0;i<monitorbizinfos.length;i++)
            {
                this.addMonitorBizinfo(monitorbizinfos[i]);
            }
        }
        else
        {
            super.setAttribute(attr);
        }
    }

    private MBeanOperationInfo getAddBizinfoOperation()
    {
        String addBusiMonitor = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.add_busi_monitor");
        MBeanParameterInfo newBizinfo = new MBeanParameterInfo("AddBizinfo","String",addBusiMonitor);
        // The operation name and its single String parameter match the public method
        // addMonitorBizinfo.
        MBeanOperationInfo addipoper = new MBeanOperationInfo("addMonitorBizinfo",addBusiMonitor,
                new MBeanParameterInfo[]{ newBizinfo },"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
    private MBeanOperationInfo getRemoveBizinfoOperation()
    {
        String delBusiMonitor = AppframeLocaleFactory.getResource("com.ai.appframe2.monitor.poster.rule.del_busi_monitor");
        MBeanParameterInfo removeBizinfo = new MBeanParameterInfo("RemoveBizinfo","String",delBusiMonitor);
        // The operation name and its single String parameter match the public method
        // removeMonitorBizinfo.
        MBeanOperationInfo addipoper = new MBeanOperationInfo("removeMonitorBizinfo",delBusiMonitor,
                new MBeanParameterInfo[]{ removeBizinfo },"void",MBeanOperationInfo.ACTION);
        return addipoper;
    }
    
}
