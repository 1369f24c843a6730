/* Stand-in for the platform's LWC template factory (not rebuilt): the creation factory; createExtension adds the
 * extension to the same instance. */
package com.lanvebex.i3dx.lwc;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IPLMKweFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.PLMKweException;

import matrix.db.Context;

public class LWCTemplateFactory implements IPLMKweFactory {
	public IKweInstance createExtension(Context context, IKweInstance instance, String extension) throws PLMKweException {
		return KweInterfacesServices.getPLMKweVolatileFactory().createExtension(context, instance, extension);
	}
}
