package com.nornetec.arielle.model.scores;

/**
 * How the score VM treats unknown local names and null assignments: STRICT fails on them,
 * LENIENT yields null for an unknown local name and skips null assignments.
 */
public enum EvaluationMode {
  STRICT,
  LENIENT
}
