/*
 * A sample class for pojo mode. It has the implicit public no-argument constructor and a public
 * method that returns a MenuBarBean, for example with invoke_method "getMenuBarBean(String str,int
 * myInt)". The method ignores its arguments and always builds the same bar: nine level-one items
 * and six staple items. The private helpers each create a new MenuItemBean per call.
 */
package com.ai.appframe2.web.tag.menu;

/**
 * 菜单Pojo调用测试
 */
public class TestMenuPojoDemo
{

	/**
	 * 调用方法定义样例
	 * @param str
	 * @param myInt
	 * @return
	 */
	public MenuBarBean getMenuBarBean(String str,int myInt) throws Exception{
		
		// Neither str nor myInt is read; they exist only to show how parameters are declared and
		// filled from the request.
		MenuBarBean bar = new MenuBarBean();
		
		//设置二级菜单项
		MenuItemBean ml_1 = new MenuItemBean();
		// ml_1 and ml_2 each carry two sub-items; in ml_1 the first sub-item is disabled, and in
		// ml_2 the second one is.
		ml_1.setTitle("工单处理");	
		ml_1.addSubMenuItemBean(getLevel2Menu("受理请求","request",true));
		ml_1.addSubMenuItemBean(getLevel2Menu("草稿","draft",false));
    MenuItemBean ml_2 = new MenuItemBean();
    ml_2.setTitle("配置管理");
    ml_2.addSubMenuItemBean(getLevel2Menu("受理请求","request",false));
    ml_2.addSubMenuItemBean(getLevel2Menu("草稿","draft",true));
		// The order of adds fixes the list order: ml_1 and ml_2 come first, followed by the seven
		// plain items, for nine level-one entries in all.
		bar.addMenuBeanLv1l(ml_1);
		bar.addMenuBeanLv1l(ml_2);
		
		//设置一级菜单项
		bar.addMenuBeanLv1l(getLevel1Menu("已派单"));
		bar.addMenuBeanLv1l(getLevel1Menu("反馈归档"));
		bar.addMenuBeanLv1l(getLevel1Menu("综合查询"));
		bar.addMenuBeanLv1l(getLevel1Menu("监控统计"));
		bar.addMenuBeanLv1l(getLevel1Menu("日志查询"));
		bar.addMenuBeanLv1l(getLevel1Menu("常用操作"));
		bar.addMenuBeanLv1l(getLevel1Menu("常用工具"));
		
		//设置快捷菜单
		bar.addStapleMenuBean(getStapleMenu("保持通话","keeptalk",true));
		bar.addStapleMenuBean(getStapleMenu("综合接续","sysjoin",false));
		bar.addStapleMenuBean(getStapleMenu("进整理态","feedstate",false));
		bar.addStapleMenuBean(getStapleMenu("呼出","callout",false));
		bar.addStapleMenuBean(getStapleMenu("挂机释放","handout",false));
		bar.addStapleMenuBean(getStapleMenu("登入","logon",false));
		
		return bar;
	}
	
	/**
	 * 测试用快捷菜单数据
	 * @param title
	 * @param css
	 * @param disabled
	 * @return
	 */
	private MenuItemBean getStapleMenu(String title,String css,boolean disabled){
		MenuItemBean stapleMenu1 = new MenuItemBean();
		stapleMenu1.setTitle(title);
		stapleMenu1.setCssName(css);
		stapleMenu1.setDisabled(disabled);
		
		return stapleMenu1;
	}
	
	/**
	 * 测试用一级菜单项数据
	 * @param title
	 * @return
	 */
	private MenuItemBean getLevel1Menu(String title){
		// Sets only the title, so cssName and disabled keep whatever defaults MenuItemBean has.
		MenuItemBean stapleMenu1 = new MenuItemBean();
		stapleMenu1.setTitle(title);
		
		return stapleMenu1;
	}
	
	/**
	 * 测试用二级菜单项数据
	 * @param title
	 * @return
	 */
	private MenuItemBean getLevel2Menu(String title,String css,boolean disabled){
		MenuItemBean stapleMenu1 = new MenuItemBean();
		stapleMenu1.setTitle(title);
		stapleMenu1.setCssName(css);
		stapleMenu1.setDisabled(disabled);
		
		return stapleMenu1;
	}		

}
