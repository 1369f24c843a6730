package com.lanvebex.createcontent.models;

import com.lanvebex.i3dx.kwe.I3DXConnectionProxy;

/**
 * Class used to work ENO relation type connection proxies.
 * It inherits the parent proxy class.
 * It contains an attribute containing connection proxy objects.
 */
public class ENONewConnectionProxy extends ENONewProxy {
	
	public ENONewConnectionProxy() {
		super();
		
	}

	/**
	 * Recovery of connection proxy objects.
	 *
	 * @return I3DXConnectionProxy
	 */
	public I3DXConnectionProxy getProxy() {
		// The cast assumes the shared proxy field holds a connection proxy. Another proxy kind
		// stored there throws ClassCastException.
		return (I3DXConnectionProxy) proxy;
	}

	/**
	 * Setting connection proxy objects.
	 *
	 * @param proxy I3DXConnectionProxy
	 */
	public void setProxy(I3DXConnectionProxy proxy) {
		this.proxy = proxy ;
	}
}
