/* Stand-in for the platform's knowledge layer (not rebuilt): a list value (1-based). */
package com.lanvebex.knowledge_itfs;

public interface IKweList {
	int GetSize();

	IKweValue GetItem(int index);

	void InsertItem(int index, IKweValue value);
}
