/*
 * Binds a JAX-RS application at the authoring resource path and reports the one service class it
 * serves.
 */
package com.lanvebex.newcontent.rest.v1.common;

import com.lanvebex.createcontent.rest.v1.services.ENONewServices;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/collabServices/authoring")
public class ENOnewcontentmodeler extends ModelerBase
{
    /**
     * Returns a new one-element array on each call, so only that service class is exposed.
     */
    public Class<?>[] getServices()
    {
        return new Class<?>[] { ENONewServices.class };
    }
}
