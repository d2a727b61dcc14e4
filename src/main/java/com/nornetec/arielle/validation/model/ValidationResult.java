/*
 * Pairs a validated BenchmarkRunState with its problems grouped by severity in an immutable
 * multimap, so callers can ask hasErrors and then fetch problems per severity.
 */
package com.nornetec.arielle.validation.model;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMultimap;

/**
 * Container for validation results.
 * 
 *
 */
public class ValidationResult {
   private final BenchmarkRunState validatedModel;
   private final ImmutableMultimap<ValidationProblemType, ValidationProblem> problems;

   public ValidationResult(BenchmarkRunState validatedModel, ImmutableMultimap<ValidationProblemType, ValidationProblem> problems) {
      this.validatedModel = validatedModel;
      this.problems = problems;
   }

   public boolean hasErrors() {
      // Only ERROR entries count here; a result holding just WARNING or INFO problems reports no
      // errors.
      return problems.containsKey(ValidationProblemType.ERROR);
   }

   public BenchmarkRunState getValidatedModel() {
      return validatedModel;
   }

   public ImmutableCollection<ValidationProblem> getProblems(ValidationProblemType type) {
      // The multimap returns an empty collection, not null, for a severity with no problems.
      return problems.get(type);
   }

   @Override
   public String toString() {
      return "ValidationResult [problems=" + problems + "]";
   }
}
