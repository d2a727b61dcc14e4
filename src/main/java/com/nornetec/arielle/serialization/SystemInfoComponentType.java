/*
 * Names the component categories, including ALL, that a caller passes to ask for one part of the
 * system info.
 */
package com.nornetec.arielle.serialization;

public enum SystemInfoComponentType {
	
	CPU, GPU, MEMORY, STORAGE, GENERAL, OTHER, ALL

}
