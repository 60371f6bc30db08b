package com.ai.appframe2.util.tree.impl;

import com.ai.appframe2.util.tree.ICommonTreeService;
import com.ai.appframe2.util.tree.ITreeNodeTypeValue;

/**
 * The default node-type service of CommonTreeModel (com.ai.appframe.CommonTreeService): the node
 * types the framework gives its own trees, 3101 and 3102 of the monitor's stat tree (ServerMonitorImpl),
 * whose children getStatInfo and getStatOppInfo of the service com.ai.appframe.monitor.ServerMonitor give.
 * Any other type has no entry (null).
 */
public class CommonTreeServiceImpl implements ICommonTreeService {
	public ITreeNodeTypeValue getTreeNodeMethod(String nodeType) throws Exception {
		// Only 3101 and 3102 are mapped. Both go to the same service and differ only in the
		// method.
		final String methodName = "3101".equals(nodeType) ? "getStatInfo" : "3102".equals(nodeType) ? "getStatOppInfo" : null;
		if (methodName == null)
			return null;
		// Each call builds a new value. methodName must be final for the anonymous class to
		// capture it.
		return new ITreeNodeTypeValue() {
			public String getServiceId() {
				return "com.ai.appframe.monitor.ServerMonitor";
			}

			public String getMethodName() {
				return methodName;
			}
		};
	}
}
