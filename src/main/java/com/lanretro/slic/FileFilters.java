/*
 * Supplies the filter that picks license files out of a directory listing by the SlicFormats
 * suffix, used by LicenseCollection.loadDirectory.
 */
package com.lanretro.slic;

import java.io.File;
import java.io.FileFilter;

/**
 * File filters of the license directory.
 */
final class FileFilters {

	private FileFilters() {
	}

	/**
	 * @return A filter that accepts the files whose name ends with the license
	 *         file suffix.
	 */
	static FileFilter licenseFilter() {
		return new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(SlicFormats.licenseFileSuffix);
			}
		};
	}
}
