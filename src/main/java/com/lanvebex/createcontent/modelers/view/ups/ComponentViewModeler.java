/*
 * Placeholder view modeler with an empty constructor that declares ENONewException.
 */
package com.lanvebex.createcontent.modelers.view.ups;

import com.lanvebex.createcontent.ErrorMngt.ENONewException;

public class ComponentViewModeler {

    public ComponentViewModeler() throws ENONewException {
    	
    }
}
