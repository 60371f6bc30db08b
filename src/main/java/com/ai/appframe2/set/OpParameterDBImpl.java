/*
 * Holds one operator parameter: a name, value, type, command name, argument name and two remarks,
 * each read and written straight to its field. The no-argument constructor leaves every field as
 * "", while the seven-argument constructor stores each value as given, null included. setName and
 * setValue return true after storing.
 */
package com.ai.appframe2.set;

public class OpParameterDBImpl implements OpParameterDB {
	private String name = "";
	private String value = "";
    private String commandName = "";
    private String type = "";
    private String argName = "";
    private String commandRemark = "";
    private String argRemark = "";

	public OpParameterDBImpl() {
	}

	/**
	 * The argument remark comes before the command remark in this signature, the reverse of the
	 * field order.
	 */
	public OpParameterDBImpl(String aName, String aValue
			,String aType, String aCommandName, String aArgName
			,String aArgRe,String aComRe){
		this.name = aName;
		this.value = aValue;
		this.type = aType;
		this.commandName = aCommandName;
		this.argName = aArgName;
        this.argRemark = aArgRe;
        this.commandRemark = aComRe;
	}

	public boolean setName(String aName) {
		this.name = aName;
		return true;
	}

	public boolean setValue(String aValue) {
		this.value = aValue;
		return true;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

    public String getType() {
        return this.type;
    }

    public void setType(String aType)
    {
        this.type = aType;
    }

    public String getBOCommandName() {
        return this.commandName;
    }

    public void setBOCommandName(String aName)
    {
        this.commandName = aName;
    }

    public String getBOArgName() {
        return this.argName;
    }

    public void setBOArgName(String aName)
    {
        this.argName = aName;
    }

    public String getBOCommandReamrk() {
        return this.commandRemark;
    }

    public String getBOArgRemark() {
       return this.argRemark;
    }

    public void setBOCommandReamrk(String aRemark)
    {
        this.commandRemark = aRemark;
    }

    public void setBOArgRemark(String aRemark)
    {
        this.argRemark = aRemark;
    }

}
