package com.ai.appframe2.multicenter;

import java.io.Serializable;

/**
 * The data centre and region a call is routed to; CenterDataSourceMapping maps data sources by
 * the centre, CenterServerContextMapping maps server contexts by the region.
 */
public interface ICenterInfo extends Serializable {
	public String getCenter();

	public String getRegion();

	/**
	 * Only the region can be changed through this interface, not the centre.
	 */
	public void setRegion(String regionId);
}
