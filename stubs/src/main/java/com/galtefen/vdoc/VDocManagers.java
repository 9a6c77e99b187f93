// Stand-in for the platform's manager registry: only the directory is reached from here.
package com.galtefen.vdoc;

import com.galtefen.vdoc.directory.DirectoryManager;

public class VDocManagers {

	private static final DirectoryManager directoryManager = new DirectoryManager();

	public static DirectoryManager getDirectoryManager() {
		return directoryManager;
	}
}
