package com.nornetec.arielle.validation.model;

/**
 * Severity of validation problem
 * 
 *
 */
public enum ValidationProblemType {
   /**
    * Only ERROR makes hasErrors() report true; INFO and WARNING never do.
    */
   INFO, WARNING, ERROR
}
