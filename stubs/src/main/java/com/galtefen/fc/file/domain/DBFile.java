// Stand-in for the file store's DBFile: a stored file.
package com.galtefen.fc.file.domain;

public class DBFile {

	private String name;

	public DBFile(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
