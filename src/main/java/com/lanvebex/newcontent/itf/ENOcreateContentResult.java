package com.lanvebex.newcontent.itf;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a content creation: the new object's id, its status and message, and one entry per parent it was
 * inserted under (parent id, instance relationship id and name). With at most one entry the single-selection
 * protocol applies: the entry is read through getRelationshipID()/getRelationshipName().
 */
public class ENOcreateContentResult
{
	private String id;
	private String message;
	private boolean succeeded = false;
	/**
	 * Each entry is {objectId, relationshipId, relationshipName, parentId}; the indexed getters
	 * read positions 3, 1 and 2, so addResult must keep this order.
	 */
	private final List<String[]> results = new ArrayList<String[]>();

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	/**
	 * Only ever sets the flag to true; nothing resets a result to failed.
	 */
	public void hasSucceeded() {
		succeeded = true;
	}

	public boolean Succeeded() {
		return succeeded;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void addResult(String objectId, String relationshipId, String relationshipName, String parentId) {
		results.add(new String[] { objectId, relationshipId, relationshipName, parentId });
	}

	public int size() {
		return results.size();
	}

	/**
	 * Also true with no entries, in which case the no-argument getters return null.
	 */
	public boolean monoSelectionProtocol() {
		return results.size() <= 1;
	}

	public String getParentID(int i) {
		return results.get(i)[3];
	}

	public String getRelationshipID(int i) {
		return results.get(i)[1];
	}

	public String getRelationshipName(int i) {
		return results.get(i)[2];
	}

	public String getRelationshipID() {
		return results.isEmpty() ? null : getRelationshipID(0);
	}

	public String getRelationshipName() {
		return results.isEmpty() ? null : getRelationshipName(0);
	}
}
