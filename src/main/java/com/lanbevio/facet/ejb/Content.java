/*
 * Remote EJB view that returns a content item for an item id and lens id, given a context map.
 */
package com.lanbevio.facet.ejb;

import com.lanbevio.facet.content.ContentItem;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface Content extends EJBObject {
    public ContentItem getContentItem(String itemId, String lensId,
                                      Map context)
            throws RemoteException;
}
