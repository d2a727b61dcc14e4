/*
 * Checks the validator's two entry points on small PCMark 8 run states. getResult collects
 * problems by type, and ensureIsValid throws only when there are errors. One run has two sets,
 * only one of them selected and one of them empty, which gives two errors in that order. An empty
 * run gives a single warning and passes.
 */
package com.nornetec.arielle.validation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.validation.ArielleModelValidatorService;
import com.nornetec.arielle.validation.model.ArielleValidationError;
import com.nornetec.arielle.validation.model.ValidationProblem;
import com.nornetec.arielle.validation.model.ValidationProblemType;
import com.nornetec.arielle.validation.model.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ArielleModelValidatorServiceImplTest {

  private final ArielleModelValidatorService validator = new ArielleModelValidatorServiceImpl();

  @Test
  void invalidRunStateIsReportedWithItsProblems() {
    BenchmarkRunState run = new BenchmarkRunState(Product.PCMARK_8);
    WorkloadSet writing = new WorkloadSet(WorkloadSetTypeEnum.PCM8_WRITING, run);
    // The writing set has a workload, so it causes no error of its own.
    writing.addWorkload(new Workload(WorkloadType.PCM8_WRITING, writing));
    run.addSet(writing);
    // Present but not selected, and without workloads.
    run.addSet(new WorkloadSet(WorkloadSetTypeEnum.PCM8_CASUAL_GAMING, run));
    // Only the writing set is selected, so the selected and present sets differ.
    run.addSelectedWorkloadSetType(WorkloadSetTypeEnum.PCM8_WRITING);

    ValidationResult result = validator.getResult(run);

    assertTrue(result.hasErrors());
    List<String> messages = new ArrayList<>();
    for (ValidationProblem problem : result.getProblems(ValidationProblemType.ERROR)) {
      messages.add(problem.getMessage());
    }
    // One error per fault: the selection mismatch first, then the empty set.
    assertEquals(2, messages.size(), messages.toString());
    assertTrue(messages.get(0).startsWith("Selected workload sets does not match present workload sets."));
    assertTrue(messages.get(1).startsWith("Set without workloads found"));
    // The thrown error's message carries the problem texts.
    ArielleValidationError error = assertThrows(ArielleValidationError.class, () -> validator.ensureIsValid(run));
    assertTrue(error.getMessage().contains("Set without workloads found"));
  }

  @Test
  void warningsAloneDoNotFailValidation() {
    BenchmarkRunState empty = new BenchmarkRunState(Product.PCMARK_8);

    ValidationResult result = validator.getResult(empty);

    assertFalse(result.hasErrors());
    // The empty run's single problem is a warning, which does not count as an error.
    assertEquals(1, result.getProblems(ValidationProblemType.WARNING).size());
    // Returns without throwing because the run has no errors.
    validator.ensureIsValid(empty);
  }
}
