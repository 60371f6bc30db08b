/*
 * Routes saves and SQL calls for DataContainers to physical split tables. saveBatch first rewrites
 * each container's table name through getRealTableName. In multi-center mode it also fills an
 * empty REGION_ID from the current center info. It then groups the containers by REGION_ID, or by
 * REGION_CODE, and saves each group while that region's center info is pushed, so the session
 * connection is resolved for that region. execute and retrieve rewrite {logical} table names
 * inside SQL before delegating, and retrieveCount adds logical-to-physical name pairs to the
 * parameter map.
 */
package com.ai.appframe2.subtable;

import com.ai.appframe2.bo.DataStoreHisDataNewImpl;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实现物理子表操作的信息仓库
 */
public class SubTableDataStoreImpl extends DataStoreHisDataNewImpl {
    private static transient Log log = LogFactory.getLog(SubTableDataStoreImpl.class);
    private static final String REGION_ID="REGION_ID";
    //地市代码
    private static final String REGION_CODE="REGION_CODE";
    //地市类型
    private static final String ROUTEVALUE_TYPE_REGIONID="regionid";
    private static final String REGION_ID_NULL="null";
    /**
     * 对传入的DataContainer字段REGION_ID 为NULL且支持多地市（使用多数据源），
     * 则将该对象字段的REGION_ID填入当前请求的地市编码
     *
     * 按DC所属的地市，依次入库，
     * 如果不是多地市环境，则直接调用父类方法操作
     *
     */
    @Override
    public void saveBatch(Connection aConn, DataContainerInterface[] aDCs) throws Exception {
        // Null or empty input returns before any table renaming or center lookup.
        if(aDCs==null||aDCs.length==0){
            return;
        }
        Connection conn = null;
        boolean isMutilCenter=CenterFactory.isMultCenter();
        for(int i=0;i<aDCs.length;i++){
            // createTableName may also write REGION_ID or REGION_CODE back into the container when
            // they are split columns with no value.
            String actTableName = getRealTableName(aDCs[i]);
            aDCs[i].replaceTableName(actTableName);
            if(aDCs[i].hasPropertyName(REGION_ID)){//对象有字段REGION_ID
                Object regionId=aDCs[i].get(REGION_ID);
                // Only an empty REGION_ID is filled, and only when a center is pushed; an existing
                // value is never overwritten.
                if(regionId==null&&CenterFactory.isMultCenter()&&CenterFactory.peekCenterInfo()!=null){//无数据，且传入了地市id
                   aDCs[i].set(REGION_ID, CenterFactory.peekCenterInfo().getRegion()+"");
                }

            }
        }
        // In single-center mode the whole array goes to the parent on the caller's connection,
        // with no grouping.
        if(!isMutilCenter){//不是多地市环境直接写入库
            super.saveBatch(aConn, aDCs);
            return;
        }
        // Example: containers with REGION_ID "571", "571" and one without region fields give two
        // groups, "571" holding two containers and "null" holding one.
        Map dcMap=new HashMap();//key:regionId;value 为list
        //按地市编码分批次入库
        for(int i=0;i<aDCs.length;i++){
            List list;
            // Containers with neither REGION_ID nor REGION_CODE fall into the "null" group.
            String regionId=REGION_ID_NULL;
            if(aDCs[i].hasPropertyName(REGION_ID)){
                regionId=aDCs[i].getAsString(REGION_ID);
            }else if(aDCs[i].hasPropertyName(REGION_CODE)){
                regionId=aDCs[i].getAsString(REGION_CODE);
            }
            list=(List)dcMap.get(regionId);
            if(list==null){
                list=new ArrayList();
                dcMap.put(regionId, list);
            }
            list.add(aDCs[i]);
        }


        Set keySet=dcMap.keySet();
        String[] regionIds=(String[])keySet.toArray(new String[0]);
        for(int i=0;i<regionIds.length;i++){
            List list=(List)dcMap.get(regionIds[i]);
            DataContainerInterface[] tmpDcs=(DataContainerInterface[])list.toArray(new DataContainerInterface[0]);
            // A group with no region is saved on the caller's connection without pushing any
            // center.
            if(regionIds[i]==null||regionIds[i].equals(REGION_ID_NULL)){//该组数据未指定地市id
                super.saveBatch(aConn, tmpDcs);
            }
            else{
                // The center is pushed before the session connection is fetched, so that
                // connection follows this region's route.
                CenterFactory.pushCenterInfo(ROUTEVALUE_TYPE_REGIONID, regionIds[i]);
                try{
                    conn = ServiceManager.getSession().getConnection();
                    super.saveBatch(conn, tmpDcs);
                    // Only a connection different from the caller's is closed; aConn stays open
                    // for the caller.
                    if(conn!=aConn){
                        conn.close();
                    }
                }
                finally{
                    // The pop in finally keeps the center stack balanced even when the save
                    // throws.
                    CenterFactory.popCenterInfo();
                }

            }

        }

    }


	@Override
	public void save(Connection aConn, DataContainerInterface[] aDCs) throws Exception {
		// Single saves take the same renaming and region routing as batch saves.
		saveBatch(aConn, aDCs);
    }

	//返回修改或删除的记录数
	@Override
	public int execute(Connection aConn,String strSql,Map aParameterList) throws Exception {
        // The split-column values are read from aParameterList, which is then passed on unchanged
        // to the parent.
        strSql = SubTableFactory.createQuerySQL(strSql, aParameterList);
       return super.execute(aConn, strSql, aParameterList);
   }

	//返回查询到的结果集
	@Override
	public ResultSet retrieve(Connection aConn,String strSql,Map aParameterList) throws Exception {
	    strSql = SubTableFactory.createQuerySQL(strSql, aParameterList);
	    return super.retrieve(aConn, strSql, aParameterList);
	}

	//去掉映射实体名中的花括号，得到主表名称
	@Override
    protected  String getMasterTableName(DataContainerInterface aDc) throws Exception {
		// Example: a mapping entity "{INS_PROD}" yields "INS_PROD".
		String tableName = aDc.getObjectType().getMapingEnty();
		tableName = StringUtils.replace(tableName, "{","");
		tableName = StringUtils.replace(tableName, "}","");
		return tableName;
	}

	//通过DC实例获得主表名称，根据拆分规则替换生成实际表名称
    @Override
    protected  String getRealTableName(DataContainerInterface aDc)throws Exception {
		return SubTableFactory.createTableName(aDc.getObjectType().getMapingEnty().trim(), aDc);
	}
	
	
	@Override
    protected  String getRealHisTableName(DataContainerInterface aDc) throws Exception {
		// The history name is built from the brace-free master name and then passed through
		// createTableName. That call returns the name unchanged when it holds no {…}.
		String tableName = ServiceManager.getIdGenerator().getHisTableName(getMasterTableName(aDc));
		tableName = SubTableFactory.createTableName(tableName  ,aDc);
        return tableName;
	}
	
    //返回查询到的结果集的行数
    @Override
    public int retrieveCount(Connection aConn, ObjectType aType,
            String strEanClazzName, Map aParameterList, String[] aExtenBOArray) throws Exception {
        // The returned map may be a new one when null was passed, so the reassigned reference is
        // what reaches the parent.
        aParameterList = SubTableFactory.createQueryTable(aType.getMapingEnty() , aParameterList);
        return super.retrieveCount(aConn, aType, strEanClazzName, aParameterList, aExtenBOArray);
    }
 

}
