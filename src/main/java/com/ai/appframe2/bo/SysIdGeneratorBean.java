package com.ai.appframe2.bo;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.common.ServiceManager;

/**
 * One row of sys_id_generator: how the ids of a table are made (its sequence, block size and
 * step) and whether its changes are kept in a history table.
 */
public class SysIdGeneratorBean extends DataContainer {
	/**
	 * Every bean and getObjectTypeStatic share one cached type from the factory.
	 */
	private static String m_boName = "com.ai.appframe2.bo.SysIdGenerator";

	public static final String S_TableName = "TABLE_NAME";
	public static final String S_GeneratorType = "GENERATOR_TYPE";
	public static final String S_SequenceName = "SEQUENCE_NAME";
	public static final String S_SkipType = "SKIP_TYPE";
	public static final String S_IncrementValue = "INCREMENT_VALUE";
	public static final String S_DealClass = "DEAL_CLASS";
	public static final String S_HisTableName = "HIS_TABLE_NAME";
	public static final String S_HisSequenceName = "HIS_SEQUENCE_NAME";
	public static final String S_HisDataFlag = "HIS_DATA_FLAG";
	public static final String S_HisDonecodeFlag = "HIS_DONECODE_FLAG";

	public SysIdGeneratorBean() throws AIException {
		// Constructing a bean loads the type, so a missing .bo file fails here.
		super(ServiceManager.getObjectTypeFactory().getInstance(m_boName));
	}

	public static ObjectType getObjectTypeStatic() throws AIException {
		return ServiceManager.getObjectTypeFactory().getInstance(m_boName);
	}

	public String getTableName() {
		return DataType.getAsString(get(S_TableName));
	}

	/** "S" for a sequence; "M" (max id of the table) is not served. */
	public String getGeneratorType() {
		return DataType.getAsString(get(S_GeneratorType));
	}

	public String getSequenceName() {
		return DataType.getAsString(get(S_SequenceName));
	}

	/** The step between the ids handed out from one block. */
	public int getSkipType() {
		// The long value is cast to int, so only a value that fits in int is kept as is.
		return (int) getLong(S_SkipType);
	}

	/** The size of a block: how far the sequence steps at each value. */
	public long getIncrementValue() {
		// The sequence must step by this much for the blocks of SequenceCacheItem not to overlap.
		return getLong(S_IncrementValue);
	}

	public String getDealClass() {
		return DataType.getAsString(get(S_DealClass));
	}

	public String getHisTableName() {
		return DataType.getAsString(get(S_HisTableName));
	}

	public String getHisSequenceName() {
		return DataType.getAsString(get(S_HisSequenceName));
	}

	public String getHisDataFlag() {
		return DataType.getAsString(get(S_HisDataFlag));
	}

	public String getHisDonecodeFlag() {
		return DataType.getAsString(get(S_HisDonecodeFlag));
	}

	/**
	 * The checked exception is wrapped, so the getters need no throws clause.
	 */
	private long getLong(String name) {
		try {
			return DataType.getAsLong(get(name));
		} catch (Exception e) {
			// A missing or unparsable value surfaces as a RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
