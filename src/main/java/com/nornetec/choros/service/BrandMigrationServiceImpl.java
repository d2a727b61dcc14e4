/*
 * Migrates DLC files from the old ApplicationData directory layout to the current chops path, then
 * removes the old directories. It also copies single files into the product's data directory.
 * IOExceptions are logged and never propagate.
 */
package com.nornetec.choros.service;

import com.nornetec.choros.util.ApplicationData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrandMigrationServiceImpl implements BrandMigrationService {

	private static final Logger log = LoggerFactory.getLogger(ChopsStateServiceImpl.class);

	@Override
	public void migrateDlc() {
		// Copy old dlc folder to new directory
		try {
			log.info("Moving dlc files to new folder structure");
			File chopsPath = ApplicationData.getDefaultChopsPath(true);
			// copyDirectory merges into the destination, so files already in the new location are
			// kept or overwritten, not wiped.
			FileUtils.copyDirectory(ApplicationData.getOldNornetecDlcChopsPath().toFile(), chopsPath);
		} catch (IOException ex) {
			log.error("Unable to copy old dlc files to new structure, {}", ex);
			// Returning here means the old files are deleted only after a successful copy.
			return;
		}

		try {
			// remove old directories and files
			File oldNornetecProgramDataPathForProduct = ApplicationData.getOldNornetecProgramDataPathForProduct();
			if (oldNornetecProgramDataPathForProduct.exists()) {
				log.info("Removing old dlc files");
				FileUtils.deleteDirectory(oldNornetecProgramDataPathForProduct);
				// listFiles recurses with no extension filter, so the parent is deleted only when
				// no file remains anywhere under it. Empty subfolders do not block deletion.
				if (FileUtils.listFiles(ApplicationData.getOldNornetecProgramDataPath(), null, true).isEmpty()) {
					FileUtils.deleteDirectory(ApplicationData.getOldNornetecProgramDataPath());
				}
			} else {
				//Folder structure already new, but old files may exist in the old folder structure that needs to be removed
				FileUtils.deleteDirectory(ApplicationData.getOldNornetecDlcChopsPath().toFile());
			}
		} catch (IOException ex) {
			log.error("Unable to delete old dlc files, {}", ex);
		}
	}

	@Override
	public void copyCustomPathTxtFile(Path path) {
		try {
			// The target keeps the source's file name. Files.copy without options throws
			// FileAlreadyExistsException if the file is already there, and that case is logged.
			Files.copy(path, ApplicationData.getDefaultProgramDataPathForProduct().toPath().resolve(path.getFileName()));
		} catch (IOException e) {
			log.error("unable to copy file {}", e);
		}
	}
}
