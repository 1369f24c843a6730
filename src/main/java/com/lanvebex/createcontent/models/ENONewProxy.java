package com.lanvebex.createcontent.models;

import com.lanvebex.i3dx.kwe.I3DXProxy;

import java.util.List;

import matrix.db.AttributeList;
import matrix.db.BusinessInterfaceList;

/**
 * Parent class for work with master, component and relation type proxies.
 * 
 */
public class ENONewProxy {
	
	/**
	 * enumeration to keep button Lock status
	 */
	public enum LockButtonOption {
		/**
		 * lockButtonState starts null, meaning neither state, until a setter assigns LOCK or
		 * UNLOCK.
		 */
		LOCK, UNLOCK;
	}
	
	/**
	 * Attribute that contains proxies objects. 
	 */
	protected I3DXProxy proxy;
	
	/**
	 * AttributeList containing all modified attributes of the instance
	 */
	protected AttributeList modifiedAttrListByBL;
	
	/**
	 * BusinessInterfaceList containing bi of the instance
	 */
	protected BusinessInterfaceList interfaceList;
	
	/**
	 * List of volatile ENO Attributes
	 */
	protected List<ENONewAttribute> volatileAttributesList;
			
	/**
	 * Button state for lock/unlock toggle button.
	 */
    protected LockButtonOption lockButtonState;

	
	/**
	 * Every field starts null. Getters return null until the matching setter is called.
	 */
	public ENONewProxy() {
		// Nothing to do.
	}
	
	/**
	 * Recovery of the AttributeList of modified attributes
	 *
	 * @return AttributeList
	 */
	public AttributeList getModifiedAttrListByBL() {
		return modifiedAttrListByBL;
	}

	/**
	 * Setting the modifiedAttrListByBL attribute
	 *
	 * @param modifiedAttrListByBL AttributeList
	 */
	public void setModifiedAttrListByBL(AttributeList modifiedAttrListByBL) {
		this.modifiedAttrListByBL = modifiedAttrListByBL;
	}
	
	/**
	 * Recovery of the BusinessInterfaceList
	 *
	 * @return BusinessInterfaceList
	 */
	public BusinessInterfaceList getInterfaceList() {
		return interfaceList;
	}

	/**
	 * Setting the interfaceList attribute
	 *
	 * @param interfaceList BusinessInterfaceList
	 */
	public void setInterfaceList(BusinessInterfaceList interfaceList) {
		this.interfaceList = interfaceList;
	}
	
	/**
	 * Recovery of volatileAttributesList
	 */
	public List<ENONewAttribute> getVolatileAttributesList() {
		return volatileAttributesList;
	}

	/**
	 * Setting the volatileAttributesList
	 */
	public void setVolatileAttributesList(List<ENONewAttribute> volatileAttributes) {
		// Stores the caller's list by reference, so later changes to that list show through this
		// proxy.
		this.volatileAttributesList = volatileAttributes;
	}
	
	/**
	 * Recovery of Lock button state.
	 */
	public LockButtonOption getLockButtonState() {
		return lockButtonState;
	}
	
	/**
	 * Setting the Lock button state.
	 */
	public void setLockButtonState(LockButtonOption bs) {
		this.lockButtonState = bs;
	}
}
