/*
 * Loads the split-table configuration into three cache maps once, and turns logical table names
 * written as {NAME} into physical names. MAP_TABLENAME_EXPR holds a name expression per table,
 * with T[TABLE] and C[column] placeholders. MAP_TABLECOLUMN_FUNC holds a converter per
 * TABLE.COLUMN or @GLOBAL_TABLE@.COLUMN, and MAP_CONVERT_FUNC shares one converter instance per
 * class. Each public entry point reads the split-column values from a map, a DataContainer or
 * TableVars. It converts them into a CrossVar, and getTableNameByCrossVar substitutes them into
 * the expression. In multi-center mode, missing REGION_ID or REGION_CODE values come from the
 * current center.
 */
package com.ai.appframe2.subtable;

import com.ai.appframe2.common.AIConfigManager;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.multicenter.CenterFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.subtable.cfg.ICfgSubTable;
import com.ai.appframe2.subtable.cfg.ICfgSubTableMappingValue;
import com.ai.appframe2.subtable.cfg.ICfgSubTableValue;
import com.ai.appframe2.subtable.function.ISubTableFunction;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.locale.AII18NException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 获得物理表名称、表列明、表列对应功能架构工厂
 *
 */
public class SubTableFactory {
	private static transient Log log = LogFactory.getLog(SubTableFactory.class);
	public static final String REGION_ID="REGION_ID";
	public static final String REGION_CODE="REGION_CODE";
	/**
	 * The flag is set before loading starts, so init runs at most once even if loading fails.
	 */
	private static boolean bInitial = false;
	private static final String KEY_TABLENAME_EXPR = "com.ai.appframe2.subtable.SubTableFactory.KEY_TABLENAME_EXPR";
	private static final String KEY_TABLECOLUMN_FUNC = "com.ai.appframe2.subtable.SubTableFactory.KEY_TABLECOLUMN_FUNC";
	private static final String KEY_CONVERT_FUNC = "com.ai.appframe2.subtable.SubTableFactory.KEY_CONVERT_FUNC";
	/**
	 * These static fields are initialised before the static block that calls init, because static
	 * initialisers run in textual order.
	 */
	private static Map MAP_TABLENAME_EXPR = ServiceManager.getCacheManager().getMap(KEY_TABLENAME_EXPR );
	private static Map MAP_TABLECOLUMN_FUNC = ServiceManager.getCacheManager().getMap(KEY_TABLECOLUMN_FUNC );
	private static Map MAP_CONVERT_FUNC = ServiceManager.getCacheManager().getMap(KEY_CONVERT_FUNC);
    private static final String GLOBAL_TABLE = "@GLOBAL_TABLE@";
    private static final String DEFAULT_SERVICE_ID="com.ai.appframe2.subtable.cfg.CfgSubTable";
	private SubTableFactory() {
	}
	public static String[] getSubTableColumn(String tableName) throws Exception {
		// Lookup is by upper-cased name. Example: the expression "T[TABLE]_C[REGION_ID]" yields
		// {"REGION_ID"}. Returns null when the table has no split rule.
		String tableNameExpr = (String)MAP_TABLENAME_EXPR.get(tableName.toUpperCase());
		if (tableNameExpr == null)
			return null;
		String[] columns = StringUtils.getParamFromString(tableNameExpr, "C[", "]");
		return columns;
	}
	static {
		init();
	}

	private static synchronized void init() {
		if (bInitial)
			return;
		bInitial = true;
		ICfgSubTable subTableService = null;
        String serviceId = DEFAULT_SERVICE_ID;
        try {
            // A non-blank SubTableServiceID overrides the default service id; a blank value or a
            // lookup failure keeps the default.
            String tmp = AIConfigManager.getConfigItem("SubTableServiceID");
            if (tmp != null && !tmp.trim().equals("")) {
                serviceId = tmp.trim();
            }
        } catch (Throwable e) {
            serviceId = DEFAULT_SERVICE_ID;
            log.error("Get SubTableServiceID from AIConfig.xml failed,use default", e);
        }

		subTableService = (ICfgSubTable) ServiceFactory.getService(serviceId);
		try {
			// 填充MAP_TABLENAME_EXPR
			ICfgSubTableValue[] tableBeans = subTableService
					.getCfgTableSplitBeans();
			if (tableBeans != null) {
				// 有分表的相关配置
				for (int i = 0; i < tableBeans.length; i++) {
					// Keys are upper-cased so every later lookup is case-insensitive.
					MAP_TABLENAME_EXPR.put(tableBeans[i].getTableName()
							.toUpperCase(), tableBeans[i].getTableNameExpr());
				}
			}

			// 填充MAP_TABLECOLUMN_FUNC
			ICfgSubTableMappingValue[] tableColunmBeans = subTableService
					.getCfgTableSplitMappingBeans();
			if (tableColunmBeans != null) {
				for (int i = 0; i < tableColunmBeans.length; i++) {
					String converClassName = tableColunmBeans[i]
							.getColumnConvertClass();
					// Mappings that name the same converter class share one instance.
					Object obj = MAP_CONVERT_FUNC.get(converClassName);
					if (obj == null) {
						try {
							obj = Class.forName(converClassName).newInstance();
							MAP_CONVERT_FUNC.put(converClassName, obj);
						} catch (Throwable e) {
							log
									.error("Init subtable convert class "
											+ converClassName + " error:", e);
							// A mapping whose class cannot be instantiated is skipped, so later
							// lookups for that column return no converter.
							continue;
						}

					}
					// Example key: "INS_PROD.REGION_ID".
					String key = tableColunmBeans[i].getTableName()
							.toUpperCase()
							+ "."
							+ tableColunmBeans[i].getColumnName().toUpperCase();
					MAP_TABLECOLUMN_FUNC.put(key, obj);
				}
			}
		} catch (Throwable e) {
			// Loading stops at the first failure, and entries already put into the maps stay
			// there.
			log.error("Load subtable info error:" + e.getMessage(), e);
		}
	}

	private static ISubTableFunction getExprMappingFunc(String tableName,
			String columnName) throws Exception {
		// A table-specific converter wins. Otherwise the @GLOBAL_TABLE@ entry for the column is
		// used, and null is returned when neither exists.
		ISubTableFunction func = (ISubTableFunction) MAP_TABLECOLUMN_FUNC
				.get(tableName.toUpperCase() + "." + columnName.toUpperCase());
		if(func==null){
			func=(ISubTableFunction) MAP_TABLECOLUMN_FUNC
			.get(GLOBAL_TABLE+"." + columnName.toUpperCase());
		}
		return func;
	}


	/**
	 * 判断指定的表是否是要进行分表的表
	 * @param tableName
	 * @return
	 */
	public static boolean isTableSplit(String tableName) throws Exception {
		// Only tables with a name expression count as split, and the name's case is ignored.
		return MAP_TABLENAME_EXPR.containsKey(tableName.toUpperCase());
	}


	/**
	 * 转化逻辑表名 <b>{逻辑表名}</b>,
	 * 根据传入的列信息，根据配置分表逻辑， 转化成物理表名
	 *
	 * @param oldTableName
	 * @param parameters -
	 *            key: 列名 value:列名对应的值；返回时放入 key: 逻辑表名 value:物理表名
	 * @return
	 * @throws AII18NException
	 */
	public static Map createQueryTable(String oldTableName,Map parameters) throws Exception {
        // Unlike createQuerySQL, no SQL is rewritten. The result carries extra entries mapping
        // each logical name to its physical name.
        String[] tmpTableName = StringUtils.getParamFromString(oldTableName, "{", "}");
        if(tmpTableName==null||tmpTableName.length==0){
            return parameters;
        }
        for(int k=0;k<tmpTableName.length;k++){
        	String tableName = tmpTableName[k];
            
            // A null map is replaced by a new one, so callers must use the returned map.
            if(parameters==null){
                parameters = new HashMap();
            }
            if(log.isDebugEnabled()){
                log.debug("Primary TableName:"+tableName);
                log.debug("Mapping Data:"+map2String(parameters));
            }
            
            String[] columns = getSubTableColumn(tableName);
            if(columns==null||columns.length==0){
                //未配分表的表
                throw new AII18NException("com.ai.appframe2.subtable.SubTableFactory.no_config", new Object[]{tableName});
            }
            CrossVar objCrossVar = new CrossVar();
            objCrossVar.setTableName(tableName);
            for (int i = 0; i < columns.length; i++) {
                ISubTableFunction objFunction = getExprMappingFunc(
                        tableName, columns[i]);

                Object obj = parameters
                        .get(columns[i]);
                if (obj == null) {
                    // && binds tighter than ||, so this throws when the column is neither
                    // REGION_ID nor REGION_CODE, or when the mode is not multi-center. The name
                    // comparison here is case-sensitive.
                    if(!columns[i].equals(REGION_ID) && !columns[i].equals(REGION_CODE)
                            || !CenterFactory.isMultCenter()){
                        throw new AII18NException(
                                "com.ai.appframe2.subtable.SubTableFactory.no_value",
                                new Object[] { columns[i] });
                    }
                    else{
                        // The region comes from the center info on top of the current stack.
                        obj=CenterFactory.peekCenterInfo().getRegion()+"";
                        if(obj==null){
                            throw new AII18NException(
                                    "com.ai.appframe2.subtable.SubTableFactory.null_value",
                                    new Object[] { columns[i] });
                        }
                    }
                }
                // The converter's text is what gets substituted, and a null result counts as a
                // missing value.
                String value = objFunction.convert(obj);
                if (value == null) {
                    throw new AII18NException(
                            "com.ai.appframe2.subtable.SubTableFactory.no_value",
                            new Object[] { columns[i] });
                }
                objCrossVar.addColAndValue(columns[i], value);
            }
            String newTableName = getTableNameByCrossVar(objCrossVar);
            if(log.isDebugEnabled()){
                log.debug("SubTableName:"+newTableName);
            }
            // The entry is keyed by the logical name exactly as written between the braces.
            parameters.put(tableName, newTableName);

        }
        return parameters;
	}

	/**
	 * 转化逻辑表名 <b>{逻辑表名}</b>,
	 *
	 * 根据传入的列信息，转化成物理表名，并生成查询SQL
	 *
	 * @param sql
	 * @param parameters：map，
	 *            key: 列名 value:列名对应的值
	 * @return
	 * @throws AII18NException
	 */
	public static String createQuerySQL(String sql,Map parameters) throws Exception {
		//获得逻辑表名
        String[] tmpTableNames = StringUtils.getParamFromString(sql, "{",
                "}");
        // SQL with no {…} is returned unchanged and needs no parameters.
        if(tmpTableNames==null||tmpTableNames.length==0){
            if(log.isDebugEnabled()){
                log.debug("SQL:"+sql);
            }
            return sql;
        }
        if(parameters==null){
            parameters = new HashMap();
        }
        if(log.isDebugEnabled()){
            log.debug("primary SQL:"+sql);
            log.debug("parameters:"+map2String(parameters));
            
        }
		
        // One CrossVar is built per brace occurrence, so a table written twice is resolved twice.
        List crossList = new ArrayList();
		//通过表名和事实生成新的物理表名
		for(int i = 0; i<tmpTableNames.length; i++){
		    CrossVar objCrossVar = new CrossVar();
		    String[] columns = getSubTableColumn(tmpTableNames[i]);
		    if(columns==null||columns.length==0){
		        //未配分表的表
		        throw new AII18NException("com.ai.appframe2.subtable.SubTableFactory.check_config", new Object[]{tmpTableNames[i],sql});
		    }
            for (int j = 0; j < columns.length; j++) {
                ISubTableFunction objFunction = getExprMappingFunc(tmpTableNames[i], columns[j]);
                Object obj = parameters.get(columns[j]);
                if (obj == null) {
                    // Here REGION_ID and REGION_CODE are matched ignoring case.
                    if(!CenterFactory.isMultCenter() ||
                                !columns[j].equalsIgnoreCase(REGION_ID)&&!columns[j].equalsIgnoreCase(REGION_CODE)){
                        throw new AII18NException(
                                "com.ai.appframe2.subtable.SubTableFactory.no_value",
                                new Object[] { columns[j] });
                    }
                    else{
                        obj=CenterFactory.peekCenterInfo().getRegion()+"";
                        if(obj==null){
                            throw new AII18NException(
                                    "com.ai.appframe2.subtable.SubTableFactory.null_value",
                                    new Object[] { columns[j] });
                        }
                    }
                }
                String value = objFunction.convert(obj);
                if (value == null) {
                    throw new AII18NException(
                            "com.ai.appframe2.subtable.SubTableFactory.no_value",
                            new Object[] { columns[j] });
                }
                objCrossVar.addColAndValue(columns[j], value);
            }
		    objCrossVar.setTableName(tmpTableNames[i]);
		    crossList.add(objCrossVar);
		}
		// All physical names are resolved before any text is replaced.
		String newSQL = cross(sql, crossList);
        if(log.isDebugEnabled()){
            log.debug("SQL after convert:"+newSQL);
        }
		return newSQL;
	}

	/**
	 * 采用参数objDataContainerInterface， 获得逻辑表名oldTableName
	 * 对应的物理表名。
	 * <br>
	 * <br>
     * 只处理oldTableName中只有一个逻辑表名的情况
	 *
	 * @param oldTableName
	 *            逻辑表名
	 * @param objDataContainerInterface
	 *            objDataContainerInterface
	 * @return 物理表名
	 * @throws AII18NException
	 */
	public static String createTableName(String oldTableName,DataContainerInterface objDataContainerInterface)
			throws Exception {
		// A name with no braces passes through unchanged, and more than one logical name throws.
		String[] tmpTableName = StringUtils.getParamFromString(oldTableName, "{","}");
		if(tmpTableName==null||tmpTableName.length==0){
		    return oldTableName;
		}
		if(tmpTableName.length!=1){
		    throw new AII18NException("com.ai.appframe2.subtable.SubTableFactory.duplicate", new Object[]{oldTableName});
		}
		String tableName = tmpTableName[0];
		if(log.isDebugEnabled()){
		    log.debug("primary tableName:"+tableName);
		    StringBuffer sb = new StringBuffer();
		    // Every property of the container is dumped, and only when debug logging is on.
		    String[] names = objDataContainerInterface.getPropertyNames();
		    for(int i=0;i<names.length; i++){
		        sb.append(  new StringBuilder("[").append(names[i]).append(" = ").append(objDataContainerInterface.get(names[i])).append("]  ").toString());
		    }
		    log.debug("DC:"+sb.toString());
		}
		
		String[] columns = getSubTableColumn(tableName);
		if(columns==null||columns.length==0){
		    //未配分表的表
		    throw new AII18NException("com.ai.appframe2.subtable.SubTableFactory.no_config", new Object[]{tableName});
		}

		CrossVar objCrossVar = new CrossVar();
		objCrossVar.setTableName(tableName);
		for (int i = 0; i < columns.length; i++) {
			ISubTableFunction objFunction = getExprMappingFunc(
					tableName, columns[i]);
			// Split-column values are read from the container by column name.
			Object obj = objDataContainerInterface.get(columns[i]);
			if (obj == null) {
			    if(!columns[i].equals(REGION_ID) && !columns[i].equals(REGION_CODE)
	                        || !CenterFactory.isMultCenter()){
				    throw new AII18NException(
				            "com.ai.appframe2.subtable.SubTableFactory.no_value",
				            new Object[] { columns[i] });

                }
                else{
                    obj=CenterFactory.peekCenterInfo().getRegion()+"";
                    if(obj==null){
                        throw new AII18NException(
                                "com.ai.appframe2.subtable.SubTableFactory.null_value",
                                new Object[] { columns[i] });
                    }
                }
			}
			String value = objFunction.convert(obj);
			if (value == null) {
				throw new AII18NException(
						"com.ai.appframe2.subtable.SubTableFactory.no_value",
						new Object[] { columns[i] });
			}
			// The converted value is written back only when the field is still null. This stores a
			// region taken from the center info with the record itself.
			if(columns[i].equals(REGION_ID)){
				if(objDataContainerInterface.get(REGION_ID)==null){
					objDataContainerInterface.set(REGION_ID, value);	
				}				
			}
			else if(columns[i].equals(REGION_CODE)){
				if(objDataContainerInterface.get(REGION_CODE)==null){
					objDataContainerInterface.set(REGION_CODE, value);	
				}					
			}
			objCrossVar.addColAndValue(columns[i], value);
		}

		String newTableName = getTableNameByCrossVar(objCrossVar);
		if(log.isDebugEnabled()){
            log.debug("SubTableName:"+newTableName);
        }
		return newTableName;
	}

	/**
	 * 转换SQL，替换所有逻辑表名为物理表名
	 * @param sql - sql
	 * @param objSplitVar - 拆分表信息
	 * @return 物理SQL
	 * @exception 当表未配置分表规则时将抛出异常
	 */
	public static String createQuerySQL(String sql,TableVars objSplitVar) throws Exception {
	    if(log.isDebugEnabled()){
            log.debug("primary SQL:"+sql);
        }
		// TableVars supplies ready-made CrossVars, so no converter is applied on this path.
		String newSQL = cross(sql,objSplitVar.getCrossVar());
		if(log.isDebugEnabled()){
            log.debug("SQL after convert:"+newSQL);
        }
		return newSQL;
	}

	/**
	 * 转换SQL语句，将所有<b>逻辑表名</b>转换为物理表名
	 * @param sql - sql
	 * @param objCrossVar - 事实表
	 * @return 物理SQL
	 * @throws java.lang.Exception
	 */
	private static String cross(String sql,List objCrossVar) throws Exception {
		// Builds a map from upper-cased logical name to physical name, then replaces each {name}
		// as written. Names with no CrossVar keep their braces.
		String[] tmpTableName = StringUtils.getParamFromString(sql, "{","}");
		if(tmpTableName==null||tmpTableName.length==0){
			return sql;
		}
		HashMap tableNameMapping = new HashMap() ;
		for(Iterator iter = objCrossVar.iterator();iter.hasNext();){
			CrossVar item = (CrossVar)iter.next() ;
			String tableName = getTableNameByCrossVar(item);
			tableNameMapping.put(item.getTableName().toUpperCase(),tableName);
		}
		
		//通过表名和事实生成新的物理表名
		for(int i = 0; i<tmpTableName.length; i++){
			String realTable = (String)tableNameMapping.get(tmpTableName[i].toUpperCase()) ;
			if(realTable!=null){//未定义的表名称直接忽略
				// Every occurrence of the exact "{name}" text is replaced.
				sql = org.apache.commons.lang.StringUtils.replace(sql,"{"+tmpTableName[i]+"}",realTable) ;				
			}
		}
		return sql ;
	}

	/**
	 * 转换具体的逻辑表转换成物理表名
	 * @param objCrossVar -
	 * @return 物理表名
	 * @throws java.lang.Exception
	 */
	private static String getTableNameByCrossVar(CrossVar objCrossVar) throws Exception{
		// Example: the expression "T[TABLE]_C[REGION_ID]" with table INS_PROD and REGION_ID "571"
		// becomes "INS_PROD_571".
		String expr = (String)MAP_TABLENAME_EXPR.get(objCrossVar.getTableName().toUpperCase()) ;
		if(expr == null){
			throw new AII18NException("com.ai.appframe2.subtable.SubTableFactory.no_config", new Object[]{objCrossVar.getTableName()}) ;
		}
		//T[TABLE]
		expr = org.apache.commons.lang.StringUtils.replace(expr, "T[TABLE]", objCrossVar.getTableName()) ;
		//C[col]
		HashMap map = objCrossVar.getColsAndValues() ;
		Set cols = map.keySet() ;
		for(Iterator iter = cols.iterator();iter.hasNext();){
			String item = (String)iter.next() ;
            // Columns absent from the expression are ignored, and a placeholder with no matching
            // column stays in the result.
            expr = org.apache.commons.lang.StringUtils.replace(expr,"C["+item+"]",(String)map.get(item) ) ;
		}
		return expr ;
	}
	
    /**
     * 将传入的Map转换为日志用的字符串
     * @param map
     * @return
     */
    private static String map2String(Map map){
        // Builds a debug string listing each key, its value and the value's class.
        StringBuffer sb = new StringBuffer();
        if(map==null){
            sb.append("parameter is null");
        }
        else{
            if(map.size()==0){
                sb.append("no parameter");
            }
            else{
                sb.append("parameter | ");
                Set key = map.keySet();
                for(Iterator iter=key.iterator();iter.hasNext();){
                    Object item=iter.next();
                    Object value = map.get(item);
                    sb.append(String.valueOf(item)+"="+String.valueOf(value)+",type:"+(value==null?"null":value.getClass().toString()) + " | ");
                }
            }
        }
        return sb.toString();
    }
	/**
	 * Rewrites "{inS_PROD}" through a TableVars entry for INS_PROD. Matching succeeds because
	 * cross upper-cases the name taken from the SQL.
	 */
	public static void main(String[] args) throws Exception {
		try {
			Map map = new HashMap();
			
			map.put("REGION_ID" ,"G");
			map.put("DONE_DATE" ,new  Timestamp(System.currentTimeMillis()));
			
			String sql = "select * from {INS_PROD}  ";
			sql = "select * from {inS_PROD}  ";

			TableVars vars = new TableVars();
			vars.add("INS_PROD", "REGION_ID", "G");
			sql = createQuerySQL(sql, vars);
			System.out.println(sql);

			} catch (Throwable e) {
				e.printStackTrace();
			}
	}
}
