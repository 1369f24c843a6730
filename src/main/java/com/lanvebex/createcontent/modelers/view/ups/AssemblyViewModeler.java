/*
 * Empty view modeler whose constructor does nothing but declares ENONewException.
 */
package com.lanvebex.createcontent.modelers.view.ups;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;

public class AssemblyViewModeler {

    public AssemblyViewModeler() throws ENONewException {
    	
    }
}
