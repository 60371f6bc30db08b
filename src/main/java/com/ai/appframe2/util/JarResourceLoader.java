package com.ai.appframe2.util;

import java.net.URL;

/**
 * JarResourceLoader 资源装载器
 * <p>根据传入资源名和资源扩展名加载资源文件，文件名是以.分隔的。比如 : aisystemmanager.BOStaff.bo</p>
 */
public class JarResourceLoader
{
    /**默认构造函数，空*/
	public JarResourceLoader(){
    	
    }
	/**
	 * 返回一个URL
	 * @param aResName      传入资源名
	 * @return              得到的资源文件路径URL
	 */
    public static URL getResourceURL(String aResName)    
    {
    	String strResLoaction = converName(aResName);
    	ClassLoader loader = Thread.currentThread().getContextClassLoader();
    	// Looks up the resource through the context class loader first, then through the system
    	// class loader.
    	URL url = (loader != null ? loader.getResource(strResLoaction) : null);
    	return (url != null ? url : ClassLoader.getSystemResource(strResLoaction));      
    }
    
    /**
     * 私有方法，用于将扩展名前的.分隔转为/分隔。比如 : aisystemmanager/BOStaff.bo
     * @param aName             传入名字       
     * @return                  返回处理后的路径
     */
    private static String converName(String aName){
    	String strReturn = null;
    	// Only the last dot marks the extension: "aisystemmanager.BOStaff.bo" gives extension "bo"
    	// and directory "aisystemmanager/BOStaff".
    	String strExten = (aName.lastIndexOf(".") != -1 ?aName.substring(aName.lastIndexOf(".") + 1):"");
    	String strFileDir = (aName.lastIndexOf(".") != -1 ? (aName.substring(0,aName.lastIndexOf("."))).replace('.','/') : aName) ;
    	StringBuffer strResName = new StringBuffer(strFileDir);
    	// A name with no dot is returned unchanged; a trailing dot gives an empty extension, and
    	// the dot is then left off.
    	if(org.apache.commons.lang.StringUtils.isNotEmpty(strExten))
  		strResName.append(".").append(strExten);
    	return strResName.toString();
    }   
    /**测试方法*/
    public static void main(String[] args)
    {

       new JarResourceLoader();
       System.out.println(getResourceURL("aisystemmanager.BOStaff.bo"));


    }
}
