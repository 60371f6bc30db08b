package com.ai.appframe2.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class UnionFile
{
	/**
	 * Platform line ending used for copied and rewritten lines; the header lines written by
	 * unionFiles use a literal "\n" instead.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Returns the non-blank lines, trimmed, in file order; e.g. "  a.js  " becomes "a.js", and a
	 * line of only spaces is dropped.
	 */
	public static String[] readlins(String fileName) throws Exception
	{
		FileReader reader = new FileReader(fileName);
		BufferedReader bufferReader = new BufferedReader(reader);
		String line;
		ArrayList result = new ArrayList();
		while ((line = bufferReader.readLine()) != null) 
		{			
			if (line.trim().length() > 0)
			{
				result.add(line.trim());
			}
		}
		
		bufferReader.close();
		reader.close();
		
		String[] tmp = new String[result.size()];
		result.toArray(tmp);
		
		return tmp;
	}
	
	/**
	 * Strips only leading spaces and tabs; e.g. "\t  var x;" becomes "var x;". Null gives "".
	 */
	public static String deletHeadSpaceOfLine(String aLine)
	{
		if (aLine == null)
		{
			return "";
		}
		
		int index=0;
		for (int i=0; i<aLine.length(); i++)
		{
			if (aLine.charAt(i) != ' ' && aLine.charAt(i) != '\t')
			{
				index = i;	
				break;
			}
		}
		
		return aLine.substring(index);
	}
	
	/**
	 * Blanks the line only when its trimmed text starts with "//"; a trailing comment, as in "x=1;
	 * // note", is kept whole.
	 */
	public static String deleteRemarkOfLine(String aLine)
	{
		if (aLine == null)
		{
			return "";
		}
		
		int index = aLine.trim().indexOf("//");
		if (index == 0)
		{
			return "";
		}
		
		return aLine;
	}
	
	public static String deleteRemarkOfFile(String str)
	{
		StringBuffer buffer = new StringBuffer();
		int startIndex = 0;
		int endIndex = 0;
		
		do
		{
			startIndex = str.indexOf("/*", endIndex);
			if (startIndex >= 0)
			{
				buffer.append(str.substring(endIndex, startIndex));
				int closeIndex = str.indexOf("*/", startIndex+2);
				if (closeIndex < 0)
				{
					endIndex = startIndex;
					break;
				}
				endIndex = closeIndex + 2;
			}
		} while (startIndex >= 0);
		
		buffer.append(str.substring(endIndex));
		
		return buffer.toString();
	}
	
	/**
	 * The target file is replaced, not appended to; running deleteRemarkOfFile on the joined text
	 * lets block comments that span several lines be removed.
	 */
	public static void deleteRowHeadSpace(String orgFileName, String newFileName) throws Exception
	{
		FileReader reader = new FileReader(orgFileName);
		BufferedReader bufferReader = new BufferedReader(reader);
		String line;
		StringBuffer newContent = new StringBuffer();
		 
		while ((line = bufferReader.readLine()) != null) 
		{
			line = deleteRemarkOfLine(deletHeadSpaceOfLine(line));
			// Lines emptied by the cleanup, such as // comment lines, are dropped rather than
			// written as blank lines.
			if (line.length() > 0)
			{	
				newContent.append(line + LINE_SEPARATOR);
			}
		}
		bufferReader.close();
		reader.close();
		
		File f = new File(newFileName);
		if (f.isFile())
		{
			f.delete();
		}
		FileWriter writer = new FileWriter(f);
		writer.write(deleteRemarkOfFile(newContent.toString()));
		writer.flush();
		writer.close();
	}
	
	/**
	 * Each file gets a "//----name----" header, preceded by a blank line from the second file on;
	 * path is prepended verbatim, so it must end with a separator. The writer stays open for the
	 * caller to close.
	 */
	public static void unionFiles(FileWriter writer, String[] fileNames, String path) throws Exception
	{
		for (int i=0; i<fileNames.length; i++)
		{
			String fileName = fileNames[i];
			String str = "//----------------" + fileName + "------------------\n";
			if (i > 0)
			{
				str = "\n" + str;
			}
			writer.write(str);
			FileReader reader = new FileReader(path + fileName);
			BufferedReader bufferReader = new BufferedReader(reader);
			String line;
			while ((line = bufferReader.readLine()) != null) 
			{
				writer.write(line + LINE_SEPARATOR);
			}
			reader.close();
			writer.write("\n");
			writer.flush();
		}
	}
	
	public static void main1(String[] args) throws Exception
	{		
		deleteRowHeadSpace("D:\\Tomcat 4.0\\webapps\\html\\aicommon\\sysjs\\AIFrameJS_old.js",
				"D:\\Tomcat 4.0\\webapps\\html\\aicommon\\sysjs\\ttt.js");
		
	}
	
	/**
	 * Concatenates the listed files into Result.js, closes it, then writes a compacted copy to
	 * Result2.js.
	 */
	public static void main22(String[] args) throws Exception
	{		
		File f = new File("E:\\Work\\Union\\Result.js");
		if (f.isFile())
		{
			f.delete();
		}
		FileWriter writer = new FileWriter(f);
		
		//读取文件
		String[] fileNames = readlins("E:\\Work\\Union\\List.txt");
		unionFiles(writer, fileNames, "E:\\Work\\Union\\");
		
		writer.flush();
		writer.close();
		System.out.println("Create File Success!!");
		
		deleteRowHeadSpace("E:\\Work\\Union\\Result.js", "E:\\Work\\Union\\Result2.js");		
	}
	
	/**
	 * For every name in the list, writes a compacted copy from the old folder into the zip folder
	 * under the same name.
	 */
	public static void main(String[] args) throws Exception
	{
		String[] fileNames = readlins("E:\\Work\\Union\\List.txt");
		for (int i=0; i<fileNames.length; i++)
		{
			deleteRowHeadSpace("E:\\Work\\Union\\old\\" + fileNames[i], "E:\\Work\\Union\\zip\\" + fileNames[i]);
		}		
	}

}
