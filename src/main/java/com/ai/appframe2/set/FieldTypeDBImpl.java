/*
 * Holds the metadata of one field in a field type set: its name, title, ID and value data types,
 * key and null flags, defaults, bound BO attributes, grid and form visibility, display order, a
 * list data source with an optional child source for trees, and a list of ActBO entries. Setters
 * store values, and most of them turn a null string into "". Getters read the values back, with
 * getName upper-casing the name and getTitle localizing and caching the title. The list-source
 * getters forward to whichever ListDataSourceDBImpl is set and return "", false or 0 when none is,
 * and clones builds a new instance by feeding this object's getters into the copy's setters.
 */
package com.ai.appframe2.set;

import com.ai.appframe2.util.locale.AppframeLocaleFactory;

public class  FieldTypeDBImpl implements FieldTypeDB
{
	/**
	 * Resource name passed to AppframeLocaleFactory when the title is resolved; null or "" makes
	 * getTitle return the raw title. Only the one-argument constructor sets it, and clones carries
	 * it over.
	 */
	private String i18nRes = null;
	private String  id = "";
	private String  idNumber = "";
	private String  name = "";
	private String  title = "";
    /**
     * Cache of the resolved title, filled on the first getTitle call and returned from then on;
     * setTitle does not reset it, so a title set after the first read is not seen through
     * getTitle.
     */
    private String  i18nTitle = null;    
	private EditType defaultEditType = null;
	private DataTypeDB  idDataType = null;
	private DataTypeDB  dataType = null;
	private String  authority = "";
	private boolean isNull = false;
	private boolean isPk = false;
	private String  defaultId = "";
	private String  defaultValue = "";
	
	private String  boName = "";
	private String  boAttrName = "";
	private String  boDisplayAttrName = "";
	private boolean  isEnabled = true;
    
    private String actBOName = "";
    private String actBOAttrName = "";
    private String  linkOpName = "";
    
    private boolean isVisibled = false;
    private int displaySeq = 100;
    private boolean isGridVisible = true;
    private boolean isFormVisible = true;
    private boolean isNewFormVisible = true;
	/**
	 * Kept as the concrete ListDataSourceDBImpl; setListDataSource casts to it, so any other
	 * ListDataSourceDB implementation fails there with ClassCastException.
	 */
	private ListDataSourceDBImpl listSourceImpl = null;
    //树的子ListDataSource
    private ListDataSourceDBImpl childSourceImpl=null;
	/**
	 * ActBODB entries; stays null until the first addActBO or setActBO call, which is why every
	 * reader checks for null first. addActBO skips an entry whose name matches an existing one
	 * ignoring case.
	 */
	private java.util.List m_ActBOList = null;
    
    /**
     * Sets only the resource name; every other field keeps its declared default.
     */
    public FieldTypeDBImpl(String i18nRes) {this.i18nRes = i18nRes;}
    
    /**
     * Reassigns the same defaults the field declarations already give; i18nRes stays null, so
     * titles are not localized.
     */
    public FieldTypeDBImpl(){
    	id = "";
		idNumber = "";
		name = "";
		title = "";
		defaultEditType = null;
		idDataType = null;
		dataType = null;
		authority = "";
		isNull = false;
		isPk = false;
		defaultId = "";
		defaultValue = "";

		boName = "";
		boAttrName = "";
		boDisplayAttrName = "";
		isEnabled = true;
	    
	    actBOName = "";
	    actBOAttrName = "";
	    linkOpName = "";
	    
	    isVisibled = false;
	    displaySeq = 100;
	    isGridVisible = true;
	    isFormVisible = true;
	    isNewFormVisible = true;
		listSourceImpl = null;
	    childSourceImpl=null;
		m_ActBOList = null;
    }
	/**
	 * Stores the argument as given, null included, unlike the name and title setters, which turn
	 * null into "".
	 */
	public void setId(String aID){
		this.id = aID;
	}
	public void setName(String aName)
	{this.name = (aName==null) ? "" : aName;}
	public void setTitle(String aTitle){
		this.title = (aTitle==null) ? "" : aTitle;
	}
	public void setDefaultEditType(EditType aEditType){
		this.defaultEditType = aEditType;
	}
	/**
	 * Wraps the name in a new EditTypeDBImpl; the result is always true.
	 */
	public boolean setDefaultEditType(String aEditTypeName){
		this.defaultEditType = (EditType)(new EditTypeDBImpl(aEditTypeName));
        return true;
	}
	/**
	 * Builds a DataTypeDBImpl from the type name, maximum length and decimal count, all given as
	 * strings; setDataType does the same for the value type.
	 */
	public void setIDDataType(String aTypeName, String aMaxLen, String aDec){
		this.idDataType = (DataTypeDB)(new DataTypeDBImpl(aTypeName,aMaxLen,aDec));
	}
	public void setIDDataType(DataTypeDB aDataType){
		this.idDataType = aDataType;
	}
	public void setDataType(String aTypeName, String aMaxLen, String aDec){
		this.dataType = (DataTypeDB)(new DataTypeDBImpl(aTypeName,aMaxLen,aDec));
	}
	public void setDataType(DataTypeDB aDataType){
		this.dataType = aDataType;
	}
	public void setAuthority(String aSt){
		this.authority = (aSt==null) ? "" : aSt;
	}
	public void setIsNull(boolean aFlag){
		this.isNull = aFlag;
	}
	public void setIsPk(boolean aFlag){		this.isPk = aFlag;}
	public void setDefaultId(String aId)
	{this.defaultId = (aId==null) ? "" : aId;}
	public void setDefaultValue(String aValue)
	{this.defaultValue = (aValue==null) ? "" : aValue;}

	public String getId(){return this.id;}
	public String getIdNumber(){ return this.idNumber;}
	public void setIdNumber(String value){ this.idNumber = value;}
	
	public String getName(){
	    // The stored name keeps its case and only the returned copy is upper-cased, e.g. "custId"
	    // comes back as "CUSTID". toString and clones both go through here, so a clone stores the
	    // upper-cased form.
	    return name.toUpperCase();
	}
    public String getTitle(){
        if (this.i18nTitle != null){
            return this.i18nTitle;
        }
        // Example: with i18nRes "" and title "Name", "Name" is cached and returned; with a
        // non-empty i18nRes the raw title is the lookup key.
        if (i18nRes == null || "".equals(i18nRes)){
            this.i18nTitle = title;
        }else{
            try{
                this.i18nTitle = AppframeLocaleFactory.getResource(i18nRes,title);
            }
            catch(Throwable t){
                // Any Throwable from the lookup, errors included, is printed and the raw title
                // cached instead, so a failed lookup does not reach the caller.
                System.out.println("set.Field.Title i18n fault: " + t.getMessage());
                this.i18nTitle = title;
            }
        }
        return this.i18nTitle;
    }
    /**
     * Returns the title as set, skipping localization; clones copies this value so the copy
     * resolves its own title.
     */
    public String getOrignialTitle()
    {
        return title;
    }
	public EditType getDefaultEditType(){	return defaultEditType;}
	public DataTypeDB getIDDataType(){return idDataType;}
	public DataTypeDB getDataType(){	return dataType;}
	public String getAuthority(){	return authority;}
	public boolean getIsNull(){	return isNull;	}
	public boolean getIsPk(){		return isPk;	}
	public String getDefaultId(){	return defaultId;}
	public String getDefaultValue(){return defaultValue;}
	/**
	 * This and the list-source getters below forward to listSourceImpl and give "", false or 0
	 * when no source is set; the indexed ones pass i on without checking it here.
	 */
	public String getListDataSourceName(){
		if (this.listSourceImpl!=null)
			return this.listSourceImpl.getName();
		else
			return "";
	}
	
	public String getListSourceDisAttrName(){
		if (this.listSourceImpl!=null)
			return this.listSourceImpl.getDisAttrName();
		else
			return "";
	}
	
	public String toString() {
		return this.getName();
	}	
	public boolean getIsListDataSourceDynamic(){
		if (this.listSourceImpl != null)
			return this.listSourceImpl.getIsDynamic();
		else
			return false;
	}
	public boolean getIsListSourceReferDis(){
		if (this.listSourceImpl!=null)
			return this.listSourceImpl.isReferToDis();
		else
			return false;
	}
	public int getListDataParaCount(){
		if (this.listSourceImpl!=null)
			return this.listSourceImpl.getParaCount();
		else
			return 0;
	}
	public String getListDataParaName(int i){
		if (this.listSourceImpl!=null)
			return this.listSourceImpl.getParaName(i);
		else
			return "";
	}

	public String getListDataParaType(int i){
		if (this.listSourceImpl!=null)
			return this.listSourceImpl.getParaType(i);
		else
			return "";
	}
	
	public String getListDataParaValue(int i){
        if (this.listSourceImpl!=null)
            return this.listSourceImpl.getParaValue(i);
        else
            return "";
	}

	public String getListDataParaRemark(int i){
		if (this.listSourceImpl!=null)
			return this.listSourceImpl.getParaRemark(i);
		else
			return "";
	}
	
	public String getBOAttrName(){	return this.boAttrName;}
	public String getBODisplayAttrName(){return this.boDisplayAttrName;}
	public void setBODisplayAttrName(String aAttrName)
	{this.boDisplayAttrName = (aAttrName==null ? "" : aAttrName);}
	public void setBOAttrName(String aAttrName)
	{this.boAttrName = (aAttrName==null) ? ""  : aAttrName;}
	public String getBOName(){	return this.boName;}
	public void setBOName(String aBOName){this.boName = (aBOName==null) ? "" : aBOName;	}
	public ListDataSourceDB getListDataSource(){return listSourceImpl;}
	/**
	 * A null argument clears the source, after which the forwarding getters return their defaults.
	 */
	public void setListDataSource(ListDataSourceDB aListSource){
		if (aListSource!=null)
			this.listSourceImpl = (ListDataSourceDBImpl)aListSource;
		else
			this.listSourceImpl = null;
	}
	/**
	 * Always returns an empty string; no field is written out.
	 */
	public String toXmlString(){
		String sRe = "";
		return sRe;
	}
	public boolean getIsEnabled(){	return this.isEnabled;}
	public void setIsEnabled(boolean aFlag){this.isEnabled = aFlag;	}

	public ListDataSourceDB getChildListSource() {
		return childSourceImpl;
	}

	public void setChildListSource(ListDataSourceDB childListSource) {
		// Same cast as setListDataSource: null clears the child source, and any type other than
		// ListDataSourceDBImpl throws ClassCastException.
		this.childSourceImpl = childListSource==null?null:(ListDataSourceDBImpl)childListSource;
	}
	/**
	 * The child-source getters mirror the list-source ones, returning "", false or 0 when
	 * childSourceImpl is null.
	 */
	public String getChildSourceName(){
		if (this.childSourceImpl !=null)
			return this.childSourceImpl.getName();
		else
			return "";
	}
	
	public String getChildSourceDisAttrName(){
		if (this.childSourceImpl !=null)
			return this.childSourceImpl.getDisAttrName();
		else
			return "";
	}
	public boolean getIsChildSourceDynamic(){
		if (this.childSourceImpl != null)
			return this.childSourceImpl.getIsDynamic();
		else
			return false;
	}
	public int getChildSourceParaCount(){
		if (this.childSourceImpl !=null)
			return this.childSourceImpl.getParaCount();
		else
			return 0;
	}
	public String getChildSourceParaName(int i){
		if (this.childSourceImpl !=null)
			return this.childSourceImpl.getParaName(i);
		else
			return "";
	}

	public String getChildSourceParaType(int i){
		if (this.childSourceImpl !=null)
			return this.childSourceImpl.getParaType(i);
		else
			return "";
	}
	
	public String getChildSourceParaValue(int i){
        if (this.childSourceImpl !=null)
            return this.childSourceImpl.getParaValue(i);
        else
            return "";
	}
	
	public String getLinkOpName()
	{
		return this.linkOpName;
	}
	public void setLinkOpName(String aLinkOpName)
	{
		this.linkOpName = (aLinkOpName == null) ? "" : aLinkOpName;
	}    
    public int getDisplaySeq()
    {
        return displaySeq;
    }
    public boolean isGridVisible()
    {
        return isGridVisible;
    }
    public boolean isFormVisible(){return isFormVisible;}
    public void setDisplaySeq(int aSeq)
    {
        this.displaySeq = aSeq;
    }
    public void setGridVisible(boolean aVisibleFlag)
    {
        this.isGridVisible = aVisibleFlag;
    }
    public void setFormVisible(boolean aVisibleFlag)
    {
        this.isFormVisible = aVisibleFlag;
    }
    public boolean isNewFormVisible(){return isNewFormVisible;}
    public void setNewFormVisible(boolean aVisibleFlag)
    {
        this.isNewFormVisible = aVisibleFlag;
    }
    /**
     * Returns null, not an empty array, when no ActBO has been added; otherwise one entry per
     * element, taken from its toString.
     */
    public String[] getActBONames(){
        String[] sRe = (String[])null;
        if (this.m_ActBOList!=null){
            sRe = new String[this.m_ActBOList.size()];
            for (int i=0;i<this.m_ActBOList.size();i++){
                sRe[i]= ((ActBODB)this.m_ActBOList.get(i)).toString();
            }
            return sRe;
        }
        return sRe;
    }
    /**
     * Uses getAttrFullName for each entry, whereas getActBOAttrName returns getAttr; gives the
     * same null result when the list was never created.
     */
    public String[] getActBOAttrNames(){
        String[] sRe = (String[])null;
        if (this.m_ActBOList!=null){
            sRe = new String[this.m_ActBOList.size()];
            for (int i=0;i<this.m_ActBOList.size();i++){
                sRe[i]= ((ActBODB)this.m_ActBOList.get(i)).getAttrFullName();
            }
            return sRe;
        }
        return sRe;
    }
    public int getActBOCount() {
        int iRe = 0;
        if (this.m_ActBOList!=null){
            iRe = this.m_ActBOList.size();
        }
        return iRe;
    }
    /**
     * A negative or out-of-range i, or no list, gives null instead of an exception; getActBOName
     * and getActBOAttrName give "" in the same cases.
     */
    public ActBODB getActBO(int i){
        ActBODB re = null;
        if (this.m_ActBOList!=null  && i>=0 && i<m_ActBOList.size()){
            re = (ActBODB)m_ActBOList.get(i);
        }
        return re;			
    }
    
    public String getActBOName(int i){
        String sRe="";
        if (this.m_ActBOList!=null && i>=0 && i<m_ActBOList.size()){
            sRe = this.m_ActBOList.get(i).toString();
        }
        return sRe;
    }
    public String getActBOAttrName(int i){
        String sRe="";
        if (this.m_ActBOList!=null && i>=0 && i<m_ActBOList.size()){
            sRe = ((ActBODB)this.m_ActBOList.get(i)).getAttr();
        }
        return sRe;
    }
    
    /**
     * Linear search by name ignoring case, returning the first match or null; e.g. "Order" finds
     * an entry named "ORDER".
     */
    private ActBODB getActBOObj(String aActBOName){
        ActBODB re=null;
        if (this.m_ActBOList!=null){
            for (int i=0;i<this.m_ActBOList.size();i++){
                ActBODB tmpAct =(ActBODB)this.m_ActBOList.get(i);
                if (tmpAct.getName().equalsIgnoreCase(aActBOName)){
                    re=tmpAct;
                    break;
                }
            }
        }
        return re;
    }
    public String getActBOAttrName(String aActBOName){
        String sRe="";
        ActBODB tmpAct = getActBOObj(aActBOName);
        if (tmpAct!=null)
            sRe=tmpAct.getAttr();
        return sRe;
    }
    /**
     * A null entry is ignored. The first call creates the list; later calls add only when no entry
     * already has the same name ignoring case, and a duplicate is dropped without notice.
     */
    public void addActBO(ActBODB aActBO){
        if (aActBO==null)
           return;
        if (this.m_ActBOList ==null){
            this.m_ActBOList = (java.util.List)(new java.util.ArrayList());
            m_ActBOList.add(aActBO);
        }else{
            if (this.getActBOObj(aActBO.getName())!=null)
                return;
            else
                this.m_ActBOList.add(aActBO);
        }
    }
    /**
     * False when the list was never created or i is out of range; otherwise the entry is removed
     * and later indices shift down by one.
     */
    public boolean removeActBO(int i){
        boolean bRe = false;
        if (this.m_ActBOList ==null)
            return bRe;
        if (i>=0 && i<m_ActBOList.size()){
            m_ActBOList.remove(i);
            bRe = true;
        }
        return bRe;			
    }
    /**
     * Finds the entry by case-insensitive name and removes it; false when no entry matches or no
     * list exists.
     */
    public boolean removeActBO(String aActBOName){
        boolean bRe = false;
        ActBODB tmpAct = getActBOObj(aActBOName);
        if (tmpAct!=null){
            this.m_ActBOList.remove(tmpAct);
            bRe = true;
        }
        return bRe;
    }
    /**
     * Updates or adds an entry. With no list yet, aActBO is simply added and true returned,
     * whatever aOldName and isCreate say. Otherwise the entry named aOldName, or aActBO's own name
     * when aOldName is null or "", is looked up ignoring case. If it is found, it takes aActBO's
     * name and attribute in place; if not, aActBO is added only when isCreate is true. True is
     * returned in both branches, even when nothing changed; false only for a null aActBO.
     */
    public boolean setActBO(ActBODB aActBO,String aOldName, boolean isCreate){
        boolean bRe = false;
        if (aActBO==null)
            return bRe;
        if (this.m_ActBOList ==null){
            this.addActBO(aActBO);
            bRe = true;
        }else{
            String tmpOldName ="";
            if (aOldName==null || aOldName.equals("")){
                tmpOldName = aActBO.getName();
            }else{
                tmpOldName=aOldName;
            }
            // The cast means stored entries must be ActBODBImpl instances. Example: aOldName "ORD"
            // and aActBO named "ORDER" rename the stored entry "ord" to "ORDER" and replace its
            // attribute.
            ActBODBImpl tmpAct = (ActBODBImpl)getActBOObj(tmpOldName);
            if (tmpAct!=null) {
                tmpAct.setName(aActBO.getName());
                tmpAct.setAttr(aActBO.getAttr());
            } else if (isCreate) {
                this.addActBO(aActBO);
            }
            bRe = true;
        }
        return bRe;
    }
    public FieldTypeDB clones () {
        // The copy gets the same resource name, so its title is localized the same way once
        // getTitle runs.
        FieldTypeDBImpl reObj = new FieldTypeDBImpl(this.i18nRes);
        ListDataSourceDB tmpLS = null;
        reObj.setName(this.getName());
        reObj.setBOName(this.getBOName());        
        // Data types, the edit type and both list sources are passed by reference, so the copy
        // shares those objects with this one and changes to them show in both.
        if (this.getDataType() != null) { reObj.setDataType(this.getDataType()); }
        if (this.getIDDataType()!= null) { reObj.setIDDataType(this.getIDDataType()); }
        reObj.setAuthority(this.getAuthority());        
        reObj.setBOAttrName(this.getBOAttrName());
        reObj.setBODisplayAttrName(this.getBODisplayAttrName());
        reObj.setDisplaySeq(this.getDisplaySeq());
        reObj.setFormVisible(this.isFormVisible());
        reObj.setGridVisible(this.isGridVisible());
        reObj.setNewFormVisible(this.isNewFormVisible());
        reObj.setDefaultId(this.getDefaultId());
        reObj.setDefaultValue(this.getDefaultValue());
        if (this.getChildListSource() != null) {
            tmpLS = this.getChildListSource();
            reObj.setChildListSource(tmpLS);
        }
        if (this.getDefaultEditType() != null) { reObj.setDefaultEditType(this.getDefaultEditType()); }
        // ActBO entries, unlike the other objects, are copied one by one through ActBODB.clones,
        // and addActBO rebuilds the copy's list.
        for (int i=0; i<this.getActBOCount(); i++) {
            ActBODB tmpAct = null;
            if (this.getActBO(i)!= null) { 
                tmpAct=this.getActBO(i).clones();
            }
            reObj.addActBO(tmpAct);
        }
        
        // Copies the raw title rather than getTitle's result, so the copy's title cache starts
        // empty. idNumber is not copied and stays "" in the copy.
        reObj.setTitle(this.getOrignialTitle());
        reObj.setId(this.getId());
        reObj.setIsEnabled(this.getIsEnabled());
        reObj.setIsNull(this.getIsNull());
        reObj.setIsPk(this.getIsPk());
        reObj.setLinkOpName(this.getLinkOpName());
        if (this.getListDataSource() != null) {
            tmpLS = this.getListDataSource();
            reObj.setListDataSource(tmpLS);
        }
        return reObj;
    }
}
