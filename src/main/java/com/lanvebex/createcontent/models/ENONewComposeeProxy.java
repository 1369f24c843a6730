package com.lanvebex.createcontent.models;

import com.lanvebex.i3dx.kwe.I3DXComposeeProxy;

/**
 * Class used to work ENO component type composee proxies.
 * It inherits the parent proxy class.
 * It contains an attribute containing composee proxy objects.
 */
public class ENONewComposeeProxy extends ENONewProxy {
	
	public ENONewComposeeProxy() {
		super();
		
	}

	/**
	 * Recovery of compose proxy objects.
	 *
	 * @return I3DXComposeeProxy
	 */
	public I3DXComposeeProxy getProxy() {
		// The cast assumes the shared proxy field holds a composee proxy. Another proxy kind
		// stored there throws ClassCastException.
		return (I3DXComposeeProxy) proxy;
	}

	/**
	 * Setting compose proxy objects.
	 *
	 * @param proxy I3DXComposeeProxy
	 */
	public void setProxy(I3DXComposeeProxy proxy) {
		this.proxy = proxy ;
	}
}
