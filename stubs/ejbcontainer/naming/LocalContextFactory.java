/*
 * Stand-in for the naming service of an EJB container (none can be had here). The ejb-context items of
 * ai-service-config.xml name this class as java.naming.factory.initial; every context it gives shares one
 * in-memory name space of this JVM. deploy() plays the container's deployment: it binds a home of the
 * given home interface whose create() returns the bean (the container's remote stub is left out).
 */
package ejbcontainer.naming;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class LocalContextFactory implements InitialContextFactory {
	private static final Map names = new ConcurrentHashMap();

	public Context getInitialContext(Hashtable env) {
		final Hashtable environment = env == null ? new Hashtable() : (Hashtable) env.clone();
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, (proxy, m, args) -> {
			String name = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
			switch (m.getName()) {
				case "lookup":
					Object obj = names.get(name);
					if (obj == null)
						throw new NameNotFoundException(name);
					return obj;
				// Unlike JNDI's Context.bind, which throws NameAlreadyBoundException for a bound
				// name, bind here replaces the binding as rebind does.
				case "bind":
				case "rebind":
					names.put(name, args[1]);
					return null;
				case "unbind":
					names.remove(name);
					return null;
				case "getEnvironment":
					return environment;
				case "close":
					return null;
				default:
					throw new OperationNotSupportedException(m.getName());
			}
		});
	}

	/** Binds under jndiName a home of homeInterface whose create() returns bean. */
	public static void deploy(String jndiName, Class homeInterface, final Object bean) {
		names.put(jndiName, Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] {homeInterface}, (proxy, m, args) -> {
			if (m.getName().equals("create"))
				return bean;
			if (m.getDeclaringClass() == Object.class)
				try {
					return m.invoke(bean, args);
				}
				catch (InvocationTargetException e) {
					throw e.getCause();
				}
			throw new UnsupportedOperationException(m.getName());
		}));
	}
}
