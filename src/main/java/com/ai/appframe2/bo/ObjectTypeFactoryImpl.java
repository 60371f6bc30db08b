package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ObjectTypeFactory;
import com.ai.appframe2.util.locale.AII18NException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.io.SAXReader;

/**
 * Loads each business object type once from the class path: a.b.Name is read from a/b/Name.bo.
 */
public class ObjectTypeFactoryImpl implements ObjectTypeFactory {
	private final Map m_types = new HashMap();

	/**
	 * Synchronized, so two threads asking for one type parse its file only once.
	 */
	public synchronized ObjectType getInstance(String boName) throws AIException {
		ObjectType type = (ObjectType) m_types.get(boName);
		if (type != null)
			return type;
		// With "a.b.Name" the resource read is "a/b/Name.bo"; a null name reaches no_bo.
		String path = boName == null ? null : boName.replace('.', '/') + ".bo";
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = ObjectTypeFactoryImpl.class.getClassLoader();
		InputStream in = path == null ? null : loader.getResourceAsStream(path);
		if (in == null)
			throw new AII18NException("com.ai.appframe2.bo.ObjectTypeFactoryImpl.no_bo", new Object[] { boName, path });
		try {
			type = new ObjectTypeImpl(new SAXReader().read(in).getRootElement());
			in.close();
		} catch (Exception ex) {
			// Failures are not cached, so the next call reads the file again.
			throw new AIException(boName + ": " + ex.getMessage());
		}
		// Cached under the name exactly as asked for.
		m_types.put(boName, type);
		return type;
	}
}
