/* Stand-in for the platform's public data dictionary (not rebuilt): an interface (an extension). */
package com.lanvebex.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicInterfaceItf extends IPLMDictionaryPublicEntityItf {
}
