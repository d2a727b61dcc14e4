/*
 * Declares how benchmark data is converted to XML and back. Whole run states map to and from DOM
 * Documents, workload sets to and from Elements, and single workload results and settings lists to
 * and from Strings. Implementations also report which products they support.
 */
package com.nornetec.arielle.serialization;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.WorkloadResult;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.Product;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ResultSerializer {
	
	ImmutableSet<Product> getSupportedProducts();

	Document serializeDocument(BenchmarkRunState runState);
	
	Document serializeDocumentInvalid(BenchmarkRunState runState);
	BenchmarkRunState deserializeDocumentInvalid(Document doc);

	BenchmarkRunState deserializeDocument(Document doc);

	WorkloadSet deserializeWorkloadSet(Element e);

	
	Element serializeWorkloadSet(WorkloadSet workloadSet);

	String serializeWorkloadResult(WorkloadResult wr);

	WorkloadResult deserializeWorkloadResult(String xml);

	List<ConcreteSetting> deserializeSettingsXml(String xmlSettings);

	String serializeSettings(List<ConcreteSetting> settings);
}
