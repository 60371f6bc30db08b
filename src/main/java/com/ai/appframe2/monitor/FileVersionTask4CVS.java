/*
 * Ant task that walks the srcdir tree, reads each directory's CVS/Entries file, and writes one
 * line per tracked file to version.info in configdir. searchCVSInfo fills cvsInfos recursively
 * before execute writes it out. Each line holds path, revision, date and tag, separated by |.
 */
package com.ai.appframe2.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Task;

/**
 * @Description: 从CVS获取程序的版本信息
 */
public class FileVersionTask4CVS extends Task {
	public static final String VERSIONFILE = "version.info";

	private List cvsInfos = new ArrayList();

	private String srcdir = "";

	private String configdir = "";

	@Override
    public void execute() {
		// FileWriter replaces any existing version.info. An I/O failure is only logged, and the
		// build goes on.
		File file = new File(srcdir);
		// 递归从目录中查找CVS信息
		searchCVSInfo(file);
		try {
			FileWriter fw = new FileWriter(configdir
					+ File.separator + VERSIONFILE);
			for (int i = 0; i < cvsInfos.size(); i++) {
				FileVersionInfo info = (FileVersionInfo) cvsInfos.get(i);
				fw.write(new StringBuilder().append(info.getFilename()).append("|").append(
						info.getVersion()).append("|").append(
						info.getUpdatedate()).append("|").append(
						info.getTagname()).append("\r\n").toString());
			}
			fw.flush();
			fw.close();
		}
		catch (IOException e) {
			log(new StringBuilder().append("Generate code file version information ERROR：").append(e
					.getMessage()).toString());
		}
	}

	public void setSrcdir(String srcdir) {
		this.srcdir = srcdir;
	}

	public void setConfigdir(String configdir) {
		this.configdir = configdir;
	}

	/**
	 * 递归从目录中查找CVS信息
	 */
	private void searchCVSInfo(File file) {
		// 是否是目录
		if (!file.isDirectory()) {
			return;
		}

		try {
			// 读取目录下的CVS/Entries文件
			File cvsinfo = new File(new StringBuilder().append(file
					.getAbsolutePath()).append("/CVS/Entries").toString());
			// A directory without CVS/Entries is logged, and the directories below it are still
			// searched.
			FileReader reader = new FileReader(cvsinfo);
			BufferedReader br = new BufferedReader(reader);
			String line = null;
			while ((line = br.readLine()) != null) {
				if (!line.startsWith("D")) {// 如果为子目录，不做处理
					// Limit -1 keeps trailing empty fields, so an entry like /A.java/1.2/x//Trel
					// splits into "", A.java, 1.2, x, "", Trel. Index 4, the options field, is not
					// used.
					String[] infos = line.split("/", -1);
					// The path is made relative to srcdir and uses forward slashes: srcdir src and
					// directory src/com/x give /com/x/A.java.
					String filepath = new StringBuilder().append(file.getPath()
							.substring(srcdir.length())).append(
							File.separator).append(infos[1]).toString();
					filepath = filepath.replaceAll("\\\\", "/");
					cvsInfos.add(new FileVersionInfo(filepath, infos[2],
							infos[3], infos[5]));
				}
			}
			br.close();
		}
		catch (FileNotFoundException e) {
			log(new StringBuilder().append("Find CVS info ERROR:")
					.append(e.getMessage()).toString());
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// 递归查找文件
		File[] files = file.listFiles(new FilenameFilter() {
			
            public boolean accept(File dir, String name) {
				// 过滤CVS目录
				if ("CVS".equals(name)) {
					return false;
				}
				return true;
			}
		});

		// Plain files are passed too; the isDirectory check at the top returns them at once.
		for (int i = 0; i < files.length; i++) {
			// 递归
			searchCVSInfo(files[i]);
		}
	}
}
