/*
 * Reads an RDF file into a new default Jena model and returns it.
 */
package com.lanbevio.facet.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FacetUtils {

	public static Model getLensModelFromFile(String filePath) throws FileNotFoundException
	{
		Model lenses = ModelFactory.createDefaultModel();
		try (FileInputStream in = new FileInputStream(filePath)) {
			// Model.read with no language argument parses the stream as RDF/XML.
			lenses.read(in, "");
		} catch (FileNotFoundException e) {
			// Rethrown unchanged so callers get the declared FileNotFoundException, not a wrapped
			// one.
			throw e;
		} catch (IOException e) {
			// Only closing the file can fail here.
			throw new UncheckedIOException(e);
		}
		return lenses;
	}
	
}
