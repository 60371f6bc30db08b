package com.ai.appframe2.util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes delimited text, not a binary workbook. The separator depends on the file type: comma for
 * csv, one tab for xls, two tabs for txt.
 */
public class AIExcelWriter {

	private BufferedWriter fileWriter;
	// default seperator is comma; other file types are set by setSeperatorOnFileType
	private String seperator = ",";

	public AIExcelWriter(OutputStream outputStream) {

		// No charset is given, so text is encoded with the platform default.
		fileWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
	}

	public AIExcelWriter(OutputStream outputStream, String fileType) {
		this(outputStream);

		setSeperatorOnFileType(fileType);
	}

	public void writeString(String strValue) throws Exception {

		fileWriter.write(checkString(strValue));
	}

	public void writeStringAndMoveToNextCell(String strValue) throws Exception {

		writeString(strValue);
		// Call this for every cell except the last one in a row; writeStringAndNewLine ends the
		// row without a separator.
		fileWriter.write(seperator);
	}

	public void writeStringAndNewLine(String strValue) throws Exception {

		writeString(strValue);
		fileWriter.write('\n');
	}

	public void writeStringArray(String[] strValues) throws Exception {
		if (strValues == null || strValues.length == 0) {
			return;
		}
		for (int i = 0; i < strValues.length; i++) {
			// Cleans the caller's array in place, so nulls and blanks in it become "".
			strValues[i] = checkString(strValues[i]);
		}
		// join puts separators only between cells, so no trailing separator is written.
		String completContent = org.apache.commons.lang.StringUtils.join(strValues, seperator);
		fileWriter.write(completContent + '\n');
	}

	public void save() throws Exception {
		// Only flushes the buffer; close also closes the wrapped stream.
		fileWriter.flush();
	}

	public void close() throws Exception {
		fileWriter.close();
	}

	private static final Map FILE_SEPERATOR_MAP = new HashMap();

	static {
		FILE_SEPERATOR_MAP.put("xls", "\t");
		FILE_SEPERATOR_MAP.put("csv", ",");
		FILE_SEPERATOR_MAP.put("txt", "\t\t");
	}

	public void setSeperatorOnFileType(String fileType) {
		// Only "xls", "csv" and "txt" are mapped, and the lookup is case-sensitive.
		// Any other file type keeps the current seperator.
		String mapped = (String) FILE_SEPERATOR_MAP.get(fileType);
		if (mapped != null) {
			seperator = mapped;
		}
	}

	/**
	 * 出于安全考虑， 当内容为null串的时候， 使用""替换。 当串中包含回车或者分隔符的时候， 需要对串进行括起
	 * 
	 * @param strValue
	 * @return
	 */
	private String checkString(String strValue) {

		// Null, empty or whitespace-only values are written as "". A value holding a newline or
		// the separator is wrapped in double quotes, e.g. a,b becomes "a,b" when the separator is
		// a comma.
		if (org.apache.commons.lang.StringUtils.isNotBlank(strValue)) {

			// if has newline or seperator in the str value, surround
			// the string by quotation mark.
			// however, do not surround if the value is blank
			if (strValue.indexOf('\n') >= 0
					|| (org.apache.commons.lang.StringUtils.isNotEmpty(seperator) && strValue
							.indexOf(seperator) >= 0)) {

				strValue = "\"" + org.apache.commons.lang.StringUtils.replace(strValue, "\"", "\"\"") + "\"";
			}
		} else {
			strValue = "";
		}
		return strValue;
	}

	public static void main(String[] args) {
		try {

			long t1 = System.currentTimeMillis();
			BufferedOutputStream bufferedOut = new BufferedOutputStream(
					new FileOutputStream("c:/1.zip"));
			AIExcelWriter excel = new AIExcelWriter(bufferedOut);
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 3; j++) {

					excel.writeString("hhhhhhhhhhhhhhhhhhhhhhhhhhhhhhhh");
				}
				if (i % 1000 == 0)
					System.out.println(i);

			}

			excel.save();
			bufferedOut.flush();
			bufferedOut.close();
			long t2 = System.currentTimeMillis();
			System.out.println("write file ok:" + (t2 - t1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
