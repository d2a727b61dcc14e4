/*
 * Three result categories as plain constants with no fields or behavior.
 */
package com.nornetec.arielle.model.types;

public enum ResultCategory
{
    DMA_RESULT, PCMA_RESULT, BATTERY_RESULT
}
