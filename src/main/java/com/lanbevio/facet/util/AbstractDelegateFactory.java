/*
 * Base for delegate factories: keeps the ServiceLocator given at construction plus one
 * DelegateFactoryImpl made then, and routes create calls through that factory together with the
 * locator.
 */
package com.lanbevio.facet.util;

import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ejb.DelegateFactory;
import com.lanbevio.util.ejb.DelegateFactoryImpl;

public abstract class AbstractDelegateFactory {

   private ServiceLocator locator;
   private DelegateFactory delegateFactory;

   protected AbstractDelegateFactory(ServiceLocator locator) {
      super();
      this.locator = locator;
      this.delegateFactory = new DelegateFactoryImpl();
   }

   protected ServiceLocator getServiceLocator() {
      return locator;
   }

   protected DelegateFactory getDelegateFactory() {
      return delegateFactory;
   }

   /**
    * parameterTypes and parameters are passed on as given, matched index by index.
    */
   protected Object create(String environmentEntry, Class[] parameterTypes,
         Object[] parameters) throws ObjectFactoryException {
      return delegateFactory.create(locator, environmentEntry,
            parameterTypes, parameters);
   }
}
