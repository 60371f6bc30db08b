package com.ai.appframe2.transaction;

import com.ai.appframe2.util.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * The transaction config (transaction.xml, or the transactionlist kind of ProConfig.xml):
 * <pre>
 * &lt;transactionlist default-transaction="Base" independence-transaction="Independence"
 *     container-implclass="com.ai.appframe2.transaction.TransactionLocal"&gt;
 *   &lt;transaction name implclass default-datasource ...&gt;...&lt;/transaction&gt;
 * &lt;/transactionlist&gt;
 * </pre>
 * The container implclass is the transaction class used to suspend when no transaction is open.
 */
public class TransactionConfig {
	protected List transactions = new ArrayList();
	private String defaultTransaction;
	private String independenceTransaction;
	private String containerImplclass;

	public TransactionConfig(InputStream is) throws Exception {
		Element root = XmlUtil.parseXml(is);
		// Attributes absent from the root element stay null.
		defaultTransaction = root.attributeValue("default-transaction");
		independenceTransaction = root.attributeValue("independence-transaction");
		containerImplclass = root.attributeValue("container-implclass");
		// Only direct transaction children of the root are read, and they keep document order.
		List l = root.elements("transaction");
		for (int i = 0; i < l.size(); i++) {
			transactions.add(new TransactionDefine((Element) l.get(i)));
		}
	}

	public String getDefaultTransaction() {
		return defaultTransaction;
	}

	public String getIndependenceTransaction() {
		return independenceTransaction;
	}

	public String getContainerImplclass() {
		return containerImplclass;
	}

	/**
	 * Rebuilds the transactionlist element the constructor reads, with the transactions in list
	 * order and the three root attributes as last read.
	 */
	public Element createElement() {
		Element e = XmlUtil.createElement("transactionlist", "");
		e.addAttribute("default-transaction", defaultTransaction);
		e.addAttribute("independence-transaction", independenceTransaction);
		e.addAttribute("container-implclass", containerImplclass);
		for (int i = 0; i < transactions.size(); i++) {
			e.add(((TransactionDefine) transactions.get(i)).createElement());
		}
		return e;
	}
}
