/*
 * Reads a service-module XML document into a tree of definition objects and writes that tree back
 * out as XML. The stream constructor reads the module attributes and fills in a missing default
 * transaction and datasource from TransactionConfigRuntime. It then builds one ServicItemDefine
 * per service element, and each of those builds its properties, listeners, implementation
 * definitions and methods. The inner classes are non-static, so each instance belongs to a module,
 * and a service reads its module's defaults and id through its back reference. Each createElement
 * call builds its children's elements recursively, and each toString formats that element.
 */
package com.ai.appframe2.service;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.transaction.TransactionConfigRuntime;
import com.ai.appframe2.util.StringUtils;
import com.ai.appframe2.util.XmlUtil;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;

import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ServiceModuleDefine {
   String id;
   String name; 
   /**
    * The deploy-server attributes are stored as read and written back unchanged; nothing in this
    * class interprets them.
    */
   String ejbDeployServer;
   String actionDeployServer;
   String webserviceDeployServer;
   String jbossDeployServer;
   //事务名,可能为空，为空时使用默认值
   String defaultTransactionName = null;
   //数据源名，可能为空，为空时使用默认值
   String defaultSourceName = null;
   //服务模组类型
   String moduleType = null;
   //服务定义列表
   List servics = new ArrayList();

   /**
    * Order matters here. The transaction default is resolved before the datasource, because the
    * datasource fallback looks up the transaction define by that name. Services are built last,
    * because each one reads the module defaults while it is being constructed.
    */
   public ServiceModuleDefine(InputStream in) throws Exception {
		Element root = XmlUtil.parseXml(in);
		id = root.attributeValue("id");
		name = root.attributeValue("name");
		ejbDeployServer = root.attributeValue("ejb-deploy");
		actionDeployServer = root.attributeValue("action-deploy");
		webserviceDeployServer = root.attributeValue("webservice-deploy");
		jbossDeployServer = root.attributeValue("jboss-deploy");
		defaultSourceName = root.attributeValue("default-datasource");
		defaultTransactionName = root.attributeValue("default-transaction");
		// A missing or empty default-transaction attribute takes the runtime's default transaction
		// name.
		if(defaultTransactionName == null || defaultTransactionName.equals("")){
			defaultTransactionName = TransactionConfigRuntime.getInstance().getDefaultTransaction();
		}
		if((defaultSourceName == null || defaultSourceName.equals(""))){
			// If no transaction define exists under the resolved name, defaultSourceName stays
			// null or empty, and each implementation later falls back to its own transaction's
			// datasource.
			if(TransactionConfigRuntime.getInstance().getTransactionDefine(defaultTransactionName) != null){
				defaultSourceName = TransactionConfigRuntime.getInstance().getTransactionDefine(defaultTransactionName).getDefalutDataSource();
			}
		}
		List l = root.elements("service");
		for (int i = 0; i < l.size(); i++) {
		    servics.add(new ServicItemDefine(this,(Element)l.get(i)));
		}
   }
   
   /**
    * Builds a module with no services; the deploy servers and both defaults stay null because no
    * runtime lookup is done here.
    */
   public ServiceModuleDefine(String id,String name){
   		this.id=id;
		this.name=name;
   }
  
   
   
   public Element createElement(){
		 // The defaults written here are the resolved ones, so parsing and re-writing stores
		 // values taken from the runtime configuration where the source XML had blanks.
		 Element e = XmlUtil.createElement("module","");
		 e.addAttribute("id",this.id);
		 e.addAttribute("name",this.name);
		 e.addAttribute("ejb-deploy",this.ejbDeployServer);
		 e.addAttribute("action-deploy",this.actionDeployServer);
		 e.addAttribute("webservice-deploy",this.webserviceDeployServer);
		 e.addAttribute("jboss-deploy",this.jbossDeployServer); 
		 e.addAttribute("default-datasource",this.defaultSourceName); 
		 e.addAttribute("default-transaction",this.defaultTransactionName); 

		 for (int i = 0; i < this.servics.size(); i++) {
		   e.add(((ServicItemDefine)servics.get(i)).createElement());
		 }
		 return e;
	}
	
	
	/**
	 * Holds a property element's name, datatype, value and ref attributes as raw strings, with no
	 * type conversion.
	 */
	public class PropertyDefine{
		protected  String name;
		protected  String dataType;
		protected  String value;
		protected	 String ref;


		public PropertyDefine(){};
		
		public PropertyDefine(Element e){
		
			this.name = e.attributeValue("name");
			this.dataType = e.attributeValue("datatype");
			this.value = e.attributeValue("value");
			this.ref = e.attributeValue("ref");
		};

		public Element createElement(){
			Element e = XmlUtil.createElement("property","");
			e.addAttribute("name",this.name);
			e.addAttribute("datatype",this.dataType);
			e.addAttribute("value",this.value);
			e.addAttribute("ref",this.ref);
			
			return e;
		}
		
		public String toString(){
			return XmlUtil.formatElement(createElement());
		}

		public String getDataType() {
			return dataType;
		}

		public String getName() {
			return name;
		}

		public String getRef() {
			return ref;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String string) {
			value = string;
		}

		public void setRef(String string) {
			ref = string;
		}

		public void setName(String string) {
			name = string;
		}

		public void setDataType(String string) {
			dataType = string;
		}

	}



	/**
	 * Holds a listener element's name, type and method attributes as raw strings.
	 */
	public class ListenerDefine{
		public String TYPE_POJO = "pojo";
		public String TYPE_SERVICE = "service";
		
		protected  String name;
	    protected  String type;
		protected  String method;

		public ListenerDefine(){};
		
		
		public ListenerDefine(Element e){
		    this.name = e.attributeValue("name");
		    this.type = e.attributeValue("type");
			this.method = e.attributeValue("method");			
		};

		public Element createElement(){
			Element e = XmlUtil.createElement("listener","");
			e.addAttribute("name",this.name);
			e.addAttribute("type",this.type);
			e.addAttribute("method",this.method);
			return e;
		}
				
		public String toString(){
			return XmlUtil.formatElement(createElement());
		}

		public String getName() {
			return name;
		}

		public void setName(String string) {
			name = string;
		}
		
		public String getType() {
			return type;
		}

		public void setType(String string) {
			type = string;
		}
		
		public String getMethod() {
			return method;
		}

		public void setMethod(String string) {
			method = string;
		}

	}
    

	/**
	 * toString joins type and name with one space, e.g. type "int" and name "b" give "int b"; a
	 * null type prints as "null".
	 */
	public class Parameter {
		String type;
		String name;
		String description;
		public Parameter() {
		}
		public String toString() {
			StringBuffer result = new StringBuffer(String.valueOf(type))
					.append(" ")
					.append(name);
			return result.toString();
		}
	}
	
	
	public class ServiceMethod {
		String name;
		/**
		 * A comma-separated list such as "String a ,int b", turned into classes by
		 * getParameterList when matching a reflected method.
		 */
		String parameters; //数组
		boolean isCache;
		String routeType;
		String routeValueType;
		String routeParameter;
		String description;
		public ServiceMethod() {
		}
		
		public ServiceMethod(Element e){
			this.name = e.attributeValue("name");
			this.parameters = e.attributeValue("parameters");
			// A missing or blank iscache means false; otherwise Boolean.valueOf gives true only
			// for "true" in any letter case.
			String s = e.attributeValue("iscache");
			if (s == null || s.trim().length() == 0){
			    this.isCache = false;
			}else{
				this.isCache = Boolean.valueOf(s).booleanValue();
			}	
			this.routeType = e.attributeValue("routetype");
			this.routeValueType = e.attributeValue("routevaluetype");
			this.routeParameter = e.attributeValue("routeparameter");
			this.description = e.attributeValue("desc");
		}
		
		public Element createElement(){
			Element e = XmlUtil.createElement("method","");
			e.addAttribute("name",this.name);
			e.addAttribute("parameters",this.parameters);
			// iscache is always written, so a method with no iscache attribute comes back with
			// iscache="false".
			e.addAttribute("iscache",Boolean.toString(this.isCache));
			e.addAttribute("routetype",routeType);
			e.addAttribute("routevaluetype",routeValueType);			
			e.addAttribute("routeparameter",routeParameter);
			e.addAttribute("desc",description);
			return e;
		}

		public String getDescription() {
			return description;
		}

		public String getName() {
			return name;
		}

		public boolean isIsCache() {
			return isCache;
		}

		public String getParameters() {
			return parameters;
		}

		public String getRouteParameter() {
			return routeParameter;
		}

		public String getRouteValueType() {
			return routeValueType;
		}

		public String getRouteType() {
			return routeType;
		}

		public void setRouteValueType(String string) {
			routeValueType = string;
		}

		public void setRouteType(String string) {
			routeType = string;
		}

		public void setRouteParameter(String string) {
			routeParameter = string;
		}

		public void setParameters(String string) {
			parameters = string;
		}

		public void setName(String string) {
			name = string;
		}

		public void setIsCache(boolean b) {
			isCache = b;
		}

		public void setDescription(String string) {
			description = string;
		}

	}
	
	
	/**
	 * The base for an implementation definition: the use, route and cache flags plus transaction
	 * and datasource names. ServicItemDefine fills these names from defaults when they are
	 * missing.
	 */
	public class ServicImplDefine {
		protected  String type;
		protected  boolean isUse;
		protected boolean isRoute;
		//是否需要服务框架帮助对接口的结果进行缓存
		protected boolean isCache;
		protected String transactionName;
		protected String transactionType;
		protected String dataSourceName;

		
		public ServicImplDefine(Element e) {
	        this.type = e.attributeValue("type");
	        String s = e.attributeValue("use");
	        if (s == null || s.trim().length() == 0){
		        this.isUse = false; 
	        }else{			
	            this.isUse = Boolean.valueOf(s).booleanValue();
	  		}
	        s = e.attributeValue("isroute");
	        if (s == null || s.trim().length() == 0){
		        this.isRoute = false; 
	        }else{			
	            this.isRoute = Boolean.valueOf(s).booleanValue();
	  		}
	        // Only "true" or "false" in any letter case change the flag; any other text leaves the
	        // field at its Java default of false.
	        s = e.attributeValue("iscache");
	        if (s == null || s.trim().length() == 0){
		        this.isCache = false; 
	        }else if (s.equalsIgnoreCase("false")){			
	            this.isCache = false; 
	        }else if(s.equalsIgnoreCase("true")){
	            this.isCache = true;
	  		}
			this.transactionName = e.attributeValue("transaction-name");
			this.transactionType = e.attributeValue("transaction-type");
			this.dataSourceName = e.attributeValue("datasource-name");
		}

		/**
		 * The flags other than use stay false and the transaction and datasource names stay null.
		 */
		public ServicImplDefine(String type,boolean isUse) {
			this.type=type;
			this.isUse=isUse;
		}
		
		/**
		 * isroute and iscache are written only when true, and an absent attribute parses back to
		 * false, so the flags survive a round trip; use is always written.
		 */
		public Element createElement(){
			 Element e = XmlUtil.createElement("impl-define","");
			 e.addAttribute("type",this.type);
			 e.addAttribute("use",Boolean.toString(this.isUse));
			 if (this.isRoute) {
			     e.addAttribute("isroute",Boolean.toString(true));
			 }
			 if (this.isCache) {
			   e.addAttribute("iscache",Boolean.toString(true));
			 }
			 e.addAttribute("transaction-name",transactionName);
			 e.addAttribute("transaction-type",transactionType);
			 e.addAttribute("datasource-name",dataSourceName);

			 return e;
		}

		public boolean isIsUse() {
			return isUse;
		}
		
		
		public boolean isCache() {
			return isCache;
		}

		public void setIsCache(boolean b) {
			isCache = b;
		}

		public void setType(String string) {
			type = string;
		}

		public String getType() {
			return type;
		}

		public void setIsUse(boolean b) {
			isUse = b;
		}

		public String getTransactionName()
		{
			return transactionName;
		}
		public void setTransactionName(String transactionName)
		{
			this.transactionName = transactionName;
		}
		public String getTransactionType()
		{
			return transactionType;
		}
		public void setTransactionType(String transactionType)
		{
			this.transactionType = transactionType;
		}
		public String getDataSourceName()
		{
			return dataSourceName;
		}
		public void setDataSourceName(String dataSourceName)
		{
			this.dataSourceName = dataSourceName;
		}
		
		
		

	}	
	
	/**
	 * Adds the impl-class attribute to the base implementation definition.
	 */
	public class ServicImplPojoDefine extends ServicImplDefine{
        protected String implClass;

		public ServicImplPojoDefine(Element e) {
	        super(e);
	        this.implClass=e.attributeValue("impl-class");
	    }
		
		public ServicImplPojoDefine(String type, boolean isUse) {
			super(type,isUse);
		}
		
		public Element createElement(){
			 Element e = super.createElement();
			 e.addAttribute("impl-class",this.implClass);
			 return e;
		}

		
		public String toString(){
			return XmlUtil.formatElement(createElement());
		}
	
		public String getImplClass() {
			return implClass;
		}

		public void setImplClass(String string) {
			implClass = string;
		}
	}	
	
	/**
	 * Adds the jndi and home-interface attributes to the base implementation definition.
	 */
	public class ServicImplEjbDefine extends ServicImplDefine{
        protected String jndi;
        protected String homeInterface;

		public ServicImplEjbDefine(Element e) {
	        super(e);
	        this.jndi=e.attributeValue("jndi");
	        this.homeInterface=e.attributeValue("home-interface");

	    }

		public ServicImplEjbDefine(String type, boolean isUse) {
			super(type,isUse);

		}
		
		public Element createElement(){
			Element e = super.createElement();
			e.addAttribute("jndi",this.jndi);
			e.addAttribute("home-interface",this.homeInterface);
			return e;
		}


		public String toString(){
			return XmlUtil.formatElement(createElement());
		}
		
	
		public String getJndi() {
			return jndi;
		}

		public String getHomeInterface() {
			return homeInterface;
		}

		public void setJndi(String string) {
			jndi = string;
		}

		public void setHomeInterface(String string) {
			homeInterface = string;
		}

	}
	/**
	 * Adds the proxy-service attribute to the base implementation definition.
	 */
	public class ServicImplSRVDefine extends ServicImplDefine{
        protected String proxyServiceName;

		public ServicImplSRVDefine(Element e) {
			super(e);
	        this.proxyServiceName=e.attributeValue("proxy-service");
	    }

		public ServicImplSRVDefine(String type, boolean isUse) {
			super(type,isUse);
		}
		
		public Element createElement(){
			 Element e = super.createElement();
			 e.addAttribute("proxy-service",this.proxyServiceName);
			 return e;
		}

		
		public String toString(){
			return XmlUtil.formatElement(createElement());
		}

		public String getProxyServiceName() {
			return proxyServiceName;
		}

		public void setProxyServiceName(String aProxyServiceName) {
			proxyServiceName = aProxyServiceName;
		}

	}
	
	
	public class ServicItemDefine{
	    String id;
	    String name;
		String type;
	    String interfaceName;
		/**
		 * Listening is on unless the XML says listen="false".
		 */
		boolean isListen=true;
		String description;
		/**
		 * The XML constructor replaces this empty default with elementText, which is null when the
		 * interface-define child is absent.
		 */
		String interfaceDetail="";
		List serviceImpls;
		List properties;
		List listeners;
		
		List methods;
		
		//记住对象关联
		ServiceModuleDefine module;
		/**
		 * Cached on the first call to getServiceId.
		 */
		String serviceId=null;
		
		/**
		 * module stays null here and there is no setter for it. getServiceId and the failure path
		 * of getUseServicImplDefine both read module, so they need an instance built with a
		 * module.
		 */
		public  ServicItemDefine(){
			serviceImpls=new ArrayList();
		    properties=new ArrayList();
		    listeners=new ArrayList();
		    methods=new ArrayList();
		};
		
		public  ServicItemDefine(ServiceModuleDefine aModule,Element e){
			module = aModule;
		    serviceImpls=new ArrayList();
		    properties=new ArrayList();
		    listeners=new ArrayList();
		    methods=new ArrayList();
			
		    this.id=e.attributeValue("id");
		    this.name=e.attributeValue("name");
			this.type=e.attributeValue("type");
			this.interfaceName=e.attributeValue("interface");
			//default is true
			if (e.attributeValue("listen")!=null && e.attributeValue("listen").equalsIgnoreCase("false")) {
			  this.isListen=false; 
			}else {
			  this.isListen=true;
			}
			// dom4j's elementText returns null when the child element is missing, so description
			// can be null.
			this.description=e.elementText("description");
			this.interfaceDetail=e.elementText("interface-define");
			List tmpList=e.elements("property");
			
			for (int i=0;i<tmpList.size();i++) {
			  PropertyDefine tmp =new PropertyDefine((Element)tmpList.get(i));
			  properties.add(tmp);			  
			}

			tmpList=e.elements("listener");
			
			for (int i=0;i<tmpList.size();i++) {
			  ListenerDefine tmp =new ListenerDefine((Element)tmpList.get(i));
			  listeners.add(tmp);			  
			}
			
			// List order follows the XML order, which decides which implementation
			// getUseServicImplDefine returns first.
			List l = e.elements("impl-define");
			for (int i = 0; i < l.size(); i++) {
				ServicImplDefine define = null;
				Element tmpElement = (Element)l.get(i);
			    // Each impl-define needs a type attribute, or this comparison throws
			    // NullPointerException. Only the EJB and SRVEJBSTUB types, in any letter case,
			    // build an EJB definition; every other type builds a POJO definition.
			    if (tmpElement.attributeValue("type").equalsIgnoreCase(ServiceConfigDefine.S_SERVICE_TYPE_EJB)
			      || tmpElement.attributeValue("type").equalsIgnoreCase(ServiceConfigDefine.S_SERVICE_TYPE_SRVEJBSTUB))
			    {
			        define = new ServicImplEjbDefine(tmpElement);
			    }else{
			        define = new ServicImplPojoDefine(tmpElement);			        
			  	    }
			  	//如果没有定义该项,则使用服务模组定义的. 
			  	    //如果还没有,则使用默认值
			    if(define.getTransactionName() == null || define.getTransactionName().equals("")){
			    	define.setTransactionName(module.getDefaultTransactionName());
			    	if(define.getTransactionName() == null || define.getTransactionName().equals(""))
			    		define.setTransactionName(TransactionConfigRuntime.getInstance().getDefaultTransaction());
			    }
			    // The datasource chain runs from the impl attribute to the module default to the
			    // session's default for the impl's transaction. The transaction is resolved first
			    // because that last lookup uses it. Example: an impl with neither attribute under
			    // a module whose default-transaction is "T" gets transaction "T". Its datasource
			    // is the module's default-datasource, or the session default for "T" if the module
			    // has none.
			    if(define.getDataSourceName() == null || define.getDataSourceName().equals("")){
			    	define.setDataSourceName(module.getDefaultSourceName());
			    	if(define.getDataSourceName() == null || define.getDataSourceName().equals("")){
			    		define.setDataSourceName(ServiceManager.getSession().getDefualtDataSourceByTransactionName(define.getTransactionName()));
			    	}
			    }
			    serviceImpls.add(define);
		    }
		    // With no methods element the method list stays empty.
		    Element tmpMethods=e.element("methods");
		    if (tmpMethods==null) {
		        return;	
		    }		    
		    l = tmpMethods.elements("method");
		    for (int i=0;i<l.size();i++) {
		        ServiceMethod tmp =new ServiceMethod((Element)l.get(i));
		        methods.add(tmp);
		    }	    
		}
		
		public  ServicItemDefine(ServiceModuleDefine aModule){
			module = aModule;
			serviceImpls=new ArrayList();
		    properties=new ArrayList();
		    listeners=new ArrayList();
		    methods=new ArrayList();
		}
		
		
		public List getMethods() {
			return methods;
		}

		public void setMethods(List aMethods) {
			methods = aMethods;
		}

		
		//根据java.lang.reflect.Method 找到该对象
		public ServiceMethod getServiceMethod(Method m){
		// A method matches on its name, then its parameter count, then the class name of each
		// parameter in order, and the first full match wins; null means no match. Each entry's
		// parameter string is parsed before the name check, so every entry scanned needs a
		// non-null parameters value.
		for (int i=0;i<this.methods.size();i++) {
		  ServiceMethod method = (ServiceMethod)methods.get(i);
		  Class[] parameters = getParameterList(method.getParameters());
		  boolean found = true;
		  if (!method.getName().equals(m.getName())) continue;
		  if (parameters.length != m.getParameterTypes().length) continue;
		  for (int j=0;j<parameters.length;j++) {
			  // Classes are compared by getName, so two classes loaded by different loaders but
			  // sharing a name count as equal.
			  if (! m.getParameterTypes()[j].getName().equals(parameters[j].getName())) {
				found =false;  
				break;
			  }
		  }
		  if (found)  return method;
		 }
		  return null;
		}
		
		
		/**
		 * Example: module id "crm" and service id "Query" give "crm.Query"; a null or empty module
		 * id gives just "Query". The value is cached, so a later setId does not change it.
		 */
		public String getServiceId(){
			if (serviceId==null) {
				if (module.getId() != null && module.getId().length() > 0) {
				  serviceId= new StringBuilder(module.getId()).append(".").append(id).toString();
				}else{
				  serviceId = id;
				}				
			}
		    return serviceId;
		}

		/**
		 * description is written as CDATA and interface-define as text, each only when not null.
		 * The methods wrapper is written only when there are methods, which matches the reader
		 * treating a missing wrapper as no methods.
		 */
		public Element createElement(){
			 Element e = XmlUtil.createElement("service","");
			 e.addAttribute("id",this.id);
			 e.addAttribute("name",this.name);
			 e.addAttribute("type",this.type);
			 e.addAttribute("interface",this.interfaceName);
			 e.addAttribute("listen",String.valueOf(this.isListen));
			 if (this.description != null) {
			   e.addElement("description").addCDATA(this.description);
			 }
			 if (this.interfaceDetail!=null) {
			   e.addElement("interface-define").addText(this.interfaceDetail);
			 }
			 for (int i = 0; i < this.properties.size(); i++) {
			   e.add(((PropertyDefine)properties.get(i)).createElement());
			 }
			 for (int i = 0; i < this.listeners.size(); i++) {
			   e.add(((ListenerDefine)listeners.get(i)).createElement());
			 }
			 
			 for (int i = 0; i < this.serviceImpls.size(); i++) {
			   e.add(((ServicImplDefine)serviceImpls.get(i)).createElement());
			 }
			 if (this.methods.size()>0) {
			   Element tmpE = XmlUtil.createElement("methods","");
			   e.add(tmpE);
			   for (int i=0;i<this.methods.size();i++) {
			     tmpE.add(((ServiceMethod)methods.get(i)).createElement());  
			   }
			 }
			 return e;
		}
		
		
		
		public ServiceModuleDefine getModule() {
			return module;
		}

		
		public String toString(){
			return XmlUtil.formatElement(createElement());
		}

		public void setId(String string) {
			id = string;
		}

		public String getId() {
			return id;
		}

		public void setInterfaceName(String string) {
			interfaceName = string;
		}

		public void setListen(boolean b) {
			isListen = b;
		}

		public String getInterfaceDetail() {
			return interfaceDetail;
		}

		public void setInterfaceDetail(String string) {
			interfaceDetail = string;
		}

		public String getInterfaceName() {
			return interfaceName;
		}

		public boolean isListen() {
			return isListen;
		}		

		public void setDescription(String string) {
			description = string;
		}

		public String getDescription() {
			return description;
		}

		public String getName() {
			return name;
		}

		public void setName(String string) {
			name = string;
		}

		public List getServiceImpls() {
			return serviceImpls;
		}

		public void setServiceImpls(List strings) {
			serviceImpls = strings;
		}

		public List getProperties() {
			return properties;
		}

		public void setProperties(List aProperties) {
			properties = aProperties;
		}

		public List getListeners() {
			return listeners;
		}

		public void setListeners(List aListeners) {
			listeners = aListeners;
		}
		
		//是否是虚拟服务
		public boolean isVirtual(){
			// A null type, or any text other than "virtual" in any letter case, means not virtual.
			if (type == null
			   || !type.equalsIgnoreCase("virtual")
			   ) {
				return  false;  
			}
			return true;
		}
		
		/**
		 * Returns the first implementation whose use flag is true, in XML order. If none has it
		 * set, throws a RuntimeException whose localized message carries the module id and the
		 * service id.
		 */
		public ServicImplDefine getUseServicImplDefine(){
		  for (int i=0;i<serviceImpls.size();i++) {
		    ServicImplDefine impl = (ServicImplDefine)serviceImpls.get(i);
		    if (impl.isIsUse()) {
		      return impl;	
		    }
		  }			
		  throw new RuntimeException(AppframeLocaleFactory.getResource("com.ai.appframe2.service.ServiceModuleDefine.no_define", new Object[] {module.getId(), id}));
		 
		}
		
		public PropertyDefine[] getPropertiesArray(){
			return (PropertyDefine[])properties.toArray(new PropertyDefine[]{});
		}
		public ListenerDefine[] getListenersArray(){
			return (ListenerDefine[])listeners.toArray(new ListenerDefine[]{});
		}
		
	}

	/**
	 * Splits on commas, then splits each piece on spaces and keeps only the first token as the
	 * type name, so parameter names are ignored. Example: "String a ,int b ,java.sql.Date"
	 * resolves the three tokens "String", "int" and "java.sql.Date" through DataType.getJavaClass.
	 * A null string throws NullPointerException at trim.
	 */
	public static Class[] getParameterList(String str) {
		String[] l = StringUtils.split(str.trim(),',');
		Class[] result = new Class[l.length];
		for (int i = 0; i < l.length; i++) {
			String[] ll = StringUtils.split(l[i].trim(),' ');
			result[i] = DataType.getJavaClass(ll[0].trim());
		}
		return result;
	}

	public String toString(){
		return XmlUtil.formatElement(createElement());
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEjbDeployServer() {
		return ejbDeployServer;
	}

	public String getActionDeployServer() {
		return actionDeployServer;
	}

	public String getWebserviceDeployServer() {
		return webserviceDeployServer;
	}

	public String getJBossDeployServer() {
		return jbossDeployServer;
	}

	public List getServics() {
		return servics;
	}

	public void setEjbDeployServer(String string) {
		ejbDeployServer = string;
	}

	public void setActionDeployServer(String string) {
		actionDeployServer = string;
	}

	public void setWebserviceDeployServer(String string) {
		webserviceDeployServer = string;
	}

	public void setJBossDeployServer(String string) {
		jbossDeployServer = string;
	}

	public void setId(String string) {
		id = string;
	}

	public void setName(String string) {
		name = string;
	}

	public void setServics(List strings) {
		servics = strings;
	}
	
	/**
	 * Prints the class names getParameterList resolves for a sample list that mixes short names,
	 * primitives and a fully qualified name.
	 */
	public static void main(String args[]) throws Exception {
	  String s = "String a ,int b ,java.sql.Date";
	  Class[] r = getParameterList(s);
	  for (int i=0;i<r.length;i++) {
	    System.out.println(r[i].getName());
	    
	  }
	}

	public static void main22(String args[]) throws Exception {
		// Loads a sample module from the context class loader, parses it and prints the
		// regenerated XML, which shows the read/write round trip.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("example/service/newService.service");
		ServiceModuleDefine define = new ServiceModuleDefine(in);

		StringWriter writer = new StringWriter();
		XmlUtil.writerXml(writer, define.createElement());
		System.out.println(writer.toString());
	}

	public String getDefaultSourceName() {
		return defaultSourceName;
	}

	/**
	 * @param defaultSourceName The defaultSourceName to set.
	 */
	public void setDefaultSourceName(String defaultSourceName) {
		this.defaultSourceName = defaultSourceName;
	}

	/**
	 * @return Returns the defaultTransactionName.
	 */
	public String getDefaultTransactionName() {
		return defaultTransactionName;
	}

	/**
	 * @param defaultTransactionName The defaultTransactionName to set.
	 */
	public void setDefaultTransactionName(String defaultTransactionName) {
		this.defaultTransactionName = defaultTransactionName;
	}
}
