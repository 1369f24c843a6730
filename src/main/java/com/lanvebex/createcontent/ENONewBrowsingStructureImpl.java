package com.lanvebex.createcontent;

//BROWSING STRUCTURE
public class ENONewBrowsingStructureImpl extends ENONewBrowsingElementImpl {
	
}
