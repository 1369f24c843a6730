/* Stand-in for the platform's I3DX proxies (not rebuilt): a connection proxy. */
package com.lanvebex.i3dx.kwe;

public interface I3DXConnectionProxy extends I3DXProxy {
}
