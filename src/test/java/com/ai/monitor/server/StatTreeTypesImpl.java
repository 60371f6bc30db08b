package com.ai.monitor.server;

import com.ai.appframe2.util.tree.ICommonTreeService;
import com.ai.appframe2.util.tree.ITreeNodeTypeValue;

/**
 * Node types of the monitor's stat trees for CommonTreeModel: 3101 and 3102 (ServerMonitorImpl's
 * child node types) are read by getStatInfo and getStatOppInfo of the ServerMonitor service.
 */
public class StatTreeTypesImpl implements ICommonTreeService {
	public ITreeNodeTypeValue getTreeNodeMethod(final String nodeType) {
		return new ITreeNodeTypeValue() {
			public String getServiceId() {
				return "com.ai.appframe.monitor.ServerMonitor";
			}

			public String getMethodName() {
				return "3102".equals(nodeType) ? "getStatOppInfo" : "getStatInfo";
			}
		};
	}
}
