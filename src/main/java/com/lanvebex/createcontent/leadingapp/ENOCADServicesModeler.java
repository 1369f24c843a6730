/*
 * Registers ENOCADServices as the only service class of the JAX-RS application at the authoring
 * modeler path.
 */
package com.lanvebex.createcontent.leadingapp;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/modelerServices/authoring")
public class ENOCADServicesModeler extends ModelerBase {

    public Class<?>[] getServices(){
        Class<?> array[] = {
        		ENOCADServices.class
        };
        return array;
    }

}
