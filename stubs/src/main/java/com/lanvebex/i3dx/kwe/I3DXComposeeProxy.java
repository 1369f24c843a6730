/* Stand-in for the platform's I3DX proxies (not rebuilt): a composee proxy. */
package com.lanvebex.i3dx.kwe;

public interface I3DXComposeeProxy extends I3DXProxy {
}
