/* Stand-in for the platform's folder (WorkspaceVault, not rebuilt): a folder object of the store holds its items
 * through "Vaulted Objects" relationships from the folder to each item. */
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.Store;

public class WorkspaceVault extends DomainObject {
	private static final String VAULTED_OBJECTS = "Vaulted Objects";

	public WorkspaceVault(String folderId) {
		super(folderId);
	}

	public void addItems(Context context, String[] objectIds, boolean checkAccess) throws FrameworkException {
		Store store = Store.get();
		if (store.obj(id) == null) {
			throw new FrameworkException("Error: #1500572: folder '" + id + "' does not exist");
		}
		for (String objectId : objectIds) {
			exists(objectId);
			boolean held = false;
			for (Store.Rel rel : store.relsOf(id, true, false)) {
				held |= VAULTED_OBJECTS.equals(rel.type) && objectId.equals(rel.to);
			}
			if (!held) {
				store.connect(context, VAULTED_OBJECTS, id, objectId);
			}
		}
	}
}
