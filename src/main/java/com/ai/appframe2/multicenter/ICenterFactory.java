package com.ai.appframe2.multicenter;

/**
 * 用于创建ICenter对象
 */
public interface ICenterFactory
{
	/**
	 * 返回当前多中心系统里，所有数据中心的标识
	 * @return
	 */
	public String[] getCenterIds();
	/**
	 * 根据中心类型注册中心实现实例，如果已经存在则进行替换
	 * @param type 中心类型
	 * @param implClass 中心实现类,必须是ICenter的实现
	 */
    public void addImplInstance(String type,String implClass)throws Exception;
  	/**
  	 * 是Center插入信息置空
  	 */
    public void setCenterInfoEmpty();
	/**
	 * 通过type指定的中心类型的实现，查询type类型的中心指定value的
	 * 中心信息。
	 * @param type 中心类型
	 * @param value 中心查询值
  	 * @return 中心信息会在内部被记录，在后续应用操作时就能进行有效的判断。;
	 */
    public ICenterInfo getCenterInfoByValue(String type,String value)throws Exception;
	/**
	 * 通过type指定的中心类型的实现，查询type类型的中心指定value的
	 * 中心信息,并将该值压栈
	 * @param type 中心类型
	 * @param value 中心查询值
	 */
    public void pushCenterInfo(String type,String value)throws Exception;
	/**
	 * 将指定的中心信息压栈，不经过中心实现
	 * 
	 * @param objCenterInfo
	 *            中心信息
	 */
	public void pushCenterInfoDirect(ICenterInfo objCenterInfo);
	
	/**
	 * 将指定的中心信息压栈，不经过中心实现，有时候直接用上
	 * @param centerId 数据中心标识
	 * @param regionId 地域标识
	 */
	public void pushCenterInfoDirect(String centerId,String regionId);
	/**
	 * 查看当前最顶层的中心信息，如果没有则返回NULL
	 * @return 返回当前最顶层的中心信息，如果没有则返回NULL
	 */
	public ICenterInfo peekCenterInfo();
	/**
	 * 弹出顶层的中心信息
	 */
	public void popCenterInfo();
}
