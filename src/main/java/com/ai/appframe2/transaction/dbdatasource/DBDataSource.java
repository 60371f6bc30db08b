package com.ai.appframe2.transaction.dbdatasource;

import java.util.List;

import javax.sql.DataSource;

/**
 * 数据库连接管理的接口
 */

public interface DBDataSource{
    /**
     * 获取所用到的数据库描述
     * baseDataSource 缺省的connect的实现通道
     * propList 通道定义时使用的其他属性
     * dsList     获取DataSource描述的集合
     * m_objDataSourceList   获取完整的DataSource描述的集合
     *
     */
    public void getAllDataSrcDefine(DataSource baseDataSource,List propList,List dsList,List m_objDataSourceList) throws Exception;

    //数据库连接密码的规则转换
    public String transPassword(String pwd) throws Exception;

}
