package com.lanvebex.createcontent.models;

import com.lanvebex.i3dx.kwe.I3DXBOProxy;

import matrix.db.CreateParameters;

/**
 * Class used to work ENO master type BO object proxies.
 * It contains an attribute containing master proxy objects.
 */
public class ENONewBOProxy extends ENONewProxy {
	
	public ENONewBOProxy() {
		super();
		
	}

	/**
	 * Recovery of master proxy objects.
	 *
	 * @return I3DXBOProxy
	 */
	public I3DXBOProxy getProxy() {
		// Throws ClassCastException if the inherited proxy field holds a proxy that is not an
		// I3DXBOProxy.
		return (I3DXBOProxy) proxy;
	}

	/**
	 * Setting master proxy objects.
	 *
	 * @param proxy I3DXBOProxy
	 */
	public void setProxy(I3DXBOProxy proxy) {
		this.proxy = proxy ;
	}

	/**
	 * Get the create parameters of this entity
	 * 
	 * @return CreateParameters
	 */
	public CreateParameters getCreateParameters() {
		// Returns null when no proxy is set; otherwise the proxy's value is cast to
		// CreateParameters.
		CreateParameters createPrams = null;
		I3DXBOProxy bo = (I3DXBOProxy) proxy ;
		if (bo != null)
			createPrams = (CreateParameters)bo.get();
		return createPrams;
	}
}
