package com.lanvebex.createcontent;

//BROWSING Node
public class ENONewBrowsingNodeImpl extends ENONewBrowsingElementImpl {
	
}
