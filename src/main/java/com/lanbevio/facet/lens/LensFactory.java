/*
 * Looks up a lens by id; DefaultLensFactory returns null on failure.
 */
package com.lanbevio.facet.lens;

public interface LensFactory {

    public Lens getLens(String lensId);
    
}
