/*
 * Adds one object to each named bookmark and returns a JSON array of the names where the add
 * succeeded; failures are printed and skipped, and a null identifier or list gives an empty array.
 */
package com.lanvebex.createcontent.domain;

import com.matrixone.apps.common.WorkspaceVault;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;

import java.util.List;

import matrix.db.Context;

public class ENONewBookmarkImpl {
	
	public static JsonArray addItemsToBookmark(Context context,String objectIdentifier,List<String> bookmarks){
		JsonArrayBuilder jabResults = Json.createArrayBuilder();
		if(objectIdentifier!=null && bookmarks!=null)
			bookmarks.forEach(bookmarkName->{
				try {
					WorkspaceVault workspaceVault = new WorkspaceVault(bookmarkName);
					workspaceVault.addItems(context, new String[] { objectIdentifier },false);
					jabResults.add(bookmarkName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		return jabResults.build();
	}

}
