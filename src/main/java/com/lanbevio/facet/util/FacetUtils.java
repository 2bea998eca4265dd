package com.lanbevio.facet.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FacetUtils {

	public static Model getLensModelFromFile(String filePath) throws FileNotFoundException
	{
		Model lenses = ModelFactory.createDefaultModel();
		// Parsed as RDF/XML, the default language of Model.read; a missing file throws
		// FileNotFoundException.
		lenses.read(new FileInputStream(filePath), "");
		return lenses;
	}
	
}
