/*
 * Plain holder of a data center id and a region id, as pushed onto the center stack; the center is
 * fixed at construction while the region may be changed later.
 */
package com.ai.appframe2.multicenter;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

/**
 * 多数据中心描述信息
 */
public class CenterInfo  implements ICenterInfo
{
	private String center = null;
	private String regionId = null;
	
	public CenterInfo(String center,String regionId){
		this.center = center;
		this.regionId = regionId;
	}
	/**
	 * 返回数据中心ID号
	 */
	public String getCenter()
	{
		return center;
	}
	/**
	 * 返回地域信息
	 */
	public String getRegion()
	{
		return regionId;
	}
	/**
	 * 设置地域信息
	 */
	public void setRegion(String aRegionId)
	{
		this.regionId = aRegionId;
	}
	/**
	 * 返回的中心信息
	 * @return
	 */
	public String toString(){
		// Formats through a localized resource, passing the center and region as its two
		// arguments.
		return AppframeLocaleFactory.getResource("com.ai.appframe2.multicenter.CenterInfo.string",new Object[]{center,regionId});
	}
}
