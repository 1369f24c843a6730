/* Stand-in for the platform's I3DX proxies (not rebuilt): the common type of the creation proxies. */
package com.lanvebex.i3dx.kwe;

public interface I3DXProxy {
}
