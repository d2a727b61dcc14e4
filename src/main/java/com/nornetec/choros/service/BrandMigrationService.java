/*
 * Declares DLC folder migration and copying a file into product data.
 */
package com.nornetec.choros.service;

import java.nio.file.Path;

public interface BrandMigrationService {
	void migrateDlc();
	void copyCustomPathTxtFile(Path path);
}
