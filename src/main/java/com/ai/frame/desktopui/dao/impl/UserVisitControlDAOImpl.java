/*
 * Reads and writes per-user desktop entries and recent-function entries, and every query is
 * filtered by user and domain. Each query passes a condition string with named parameters, filled
 * from a HashMap, to an engine getBeans call. Recent functions are updated in place, or created,
 * per menu, stamped with the system date, and listed newest first by that stamp. Desktop entries
 * are read and renamed only while STATE is 1. saveUserDesktop sets STATE to 0 on deleted entries
 * and to 1 on new ones, then saves them all in one data store call.
 */
package com.ai.frame.desktopui.dao.impl;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.common.Util;
import com.ai.frame.desktopui.bo.SysUserDesktopBean;
import com.ai.frame.desktopui.bo.SysUserDesktopEngine;
import com.ai.frame.desktopui.bo.SysUserRecentFuncBean;
import com.ai.frame.desktopui.bo.SysUserRecentFuncEngine;
import com.ai.frame.desktopui.dao.interfaces.IUserVisitControlDAO;
import com.ai.frame.desktopui.ivalues.ISysUserDesktopValue;
import com.ai.frame.desktopui.ivalues.ISysUserRecentFuncValue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class UserVisitControlDAOImpl implements IUserVisitControlDAO
{
    @Override
    public ISysUserDesktopValue[] getUserDesktopValues(long domainId, long operatorId) throws Exception
    {
        // Only rows with state 1 are returned, which is the value saveUserDesktop gives new
        // entries.
        String sql = "USER_ID= :user_id and DOMAIN_ID= :domain_id and state=1";
        HashMap map = new HashMap();
        map.put("user_id", new Long(operatorId));
        map.put("domain_id", new Long(domainId));
        return SysUserDesktopEngine.getBeans(sql,map);
    }

    @Override
    public ISysUserRecentFuncValue[] getUserRecentFuncValues(long operatorId, long domainId, int menu_number) throws Exception
    {
        // Rows are sorted by STATE_DATE first and then cut to menu_number, so the newest are kept.
        String sql = "USER_ID= :user_id  and DOMAIN_ID= :domain_id ORDER BY STATE_DATE DESC ";
        HashMap map = new HashMap();
        map.put("user_id", new Long(operatorId));
        map.put("domain_id", new Long(domainId));
        SysUserRecentFuncBean[] beans = SysUserRecentFuncEngine.getBeans(sql,map);
        // Math.max turns a negative limit into zero. For example, 8 rows with menu_number 5 become
        // the first 5, 8 rows with -3 become an empty array, and 3 rows with 5 are returned
        // unchanged.
        if(beans!=null&&beans.length>Math.max(0, menu_number)) {
            beans = Arrays.copyOf(beans, Math.max(0, menu_number));
        }
        return beans;
    }

    @Override
    public void updateUserRecentFunc(long domainId, long operatorId, long menuId, String menuName, String url) throws Exception
    {
        String sql = "USER_ID= :user_id  and DOMAIN_ID= :domain_id and MENU_ID= :menu_id ";
        HashMap map = new HashMap();
        map.put("user_id", new Long(operatorId));
        map.put("domain_id", new Long(domainId));
        map.put("menu_id", new Long(menuId));

        // If several rows share the user, domain and menu, only the first one returned is updated.
        SysUserRecentFuncBean[] beans = SysUserRecentFuncEngine.getBeans(sql,map);
        SysUserRecentFuncBean saveBean = null;
        if(beans!=null&&beans.length>0) {
            saveBean = beans[0];
            saveBean.setMenuName(menuName);
            saveBean.setUrlAddr(url);
        }else {
            saveBean = new SysUserRecentFuncBean();
            saveBean.setUserId(operatorId);
            saveBean.setMenuId(menuId);
            saveBean.setDomainId(domainId);
            saveBean.setMenuName(menuName);
            saveBean.setUrlAddr(url);
        }
        // Set in both branches, so a revisited menu moves to the top of the newest-first list.
        saveBean.setStateDate(DataType.getAsDateTime(Util.getSysDate()));
        // The bean's save opens its own session connection and closes it again.
        saveBean.save();
  }

  @Override
  public void saveUserDesktop(long domainId, ISysUserDesktopValue[] values) throws Exception
  {
      Connection conn = null;
      // Null or empty input returns before any connection is taken.
      if(values==null||values.length==0)
          return;
      ArrayList list = new ArrayList();
      try
      {
          conn = ServiceManager.getSession().getConnection();
          for(int i=0; i<values.length; i++) {
              // Deleted entries get state 0. Entries that are neither deleted nor new go to the
              // save unchanged.
              if(values[i].isDeleted()) {
                  values[i].setState(0);
              }
              else if(values[i].isNew()) {
                  // Each new entry gets a fresh id from the engine, is bound to the given domain,
                  // and gets state 1, which matches the filter the readers use.
                  long newId = SysUserDesktopEngine.getNewId().longValue();
                  values[i].setDeskPictId(newId);
                  values[i].setState(1);
                  values[i].setDomainId(domainId);
              }
          }
          // The runtime array must be a SysUserDesktopBean[], otherwise the cast throws
          // ClassCastException before anything is saved.
          ServiceManager.getDataStore().save(conn, (SysUserDesktopBean[])values);
      }
      catch (Exception e)
      {
          throw e;
      }
      finally
      {
        conn.close();
      }
  }

  @Override
  public void renamePicName(long domainId, long operatorId, long func_id, String newName) throws Exception
  {
      String sql = "USER_ID= :user_id  and DOMAIN_ID= :domain_id and FUNC_ID= :func_id and state=1";
      HashMap map = new HashMap();
      map.put("user_id", new Long(operatorId));
      map.put("domain_id", new Long(domainId));
      map.put("func_id", new Long(func_id));
      SysUserDesktopBean[] beans = SysUserDesktopEngine.getBeans(sql,map);
      // When no active entry matches, for example one with state 0, the method returns without
      // doing anything.
      if(beans==null||beans.length==0)
          return;
      // Only the first active match is renamed, and that bean's own save writes the change.
      beans[0].setDispText(newName);
      beans[0].save();
  }

}
