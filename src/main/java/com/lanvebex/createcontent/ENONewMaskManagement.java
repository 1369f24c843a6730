/*
 * Builds a mask definition for a policy in Create mode, then lists its displayable attribute names
 * and looks up single attributes by name.
 */
package com.lanvebex.createcontent;

import com.lanvebex.basicServicesClasses.ENOMaskDefinition;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public class ENONewMaskManagement {

	ENOMaskDefinition _maskdef = null;

	public ENONewMaskManagement (Context context, String policy, boolean isAuthor) {
		_maskdef = new ENOMaskDefinition (context);
		_maskdef.addDescription (context, policy, "Create", isAuthor) ;
	}

	public List <String> attributesToDisplay (Context context) {
		List <String> attributes = new ArrayList <> () ;
		for (ENOMaskDefinition.Attribute at : _maskdef.getAttributes ()) {
			// Null entries and attributes not marked for display are skipped.
			if (at != null && at.isDisplay ())
				attributes.add (at.getName ()) ;
		}
		return attributes ;
	}

	public ENOMaskDefinition.Attribute getAttribute (String attrName) {
		// A null name returns null without querying the mask.
		return (attrName != null) ? _maskdef.getAttribute (attrName) : null ;
	}

}
