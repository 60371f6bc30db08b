package com.ai.frame.loginmgr;

/**
 * One menu entry as FuncNode reads it to build the menu tree and its XML.
 */
public interface MenuNodeInterface {

	public long getId() ;

	/**
	 * 按钮名称
	 * @return 取得按钮名称
	 */
	public String getCaption() ;

	/**
	 * 默认图片
	 * @return 默认图片名称
	 */
	public String getImg();

	/**
	 * 链接地址
	 * @return URL地址
	 */
	public String getUrl();

	/**
	 * 传入参数
	 * @return 传入参数
	 */
	public String getArgs();

	/**
	 * 得到节点顺序
	 * @return 节点顺序
	 */
	public int getOrderSeq() ;

	/**
	 * 父菜单ID
	 * @return 父菜单ID
	 */
	public long getParentId() ;
}
