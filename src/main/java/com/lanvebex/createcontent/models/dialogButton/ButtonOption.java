package com.lanvebex.createcontent.models.dialogButton;

/**
 * One option of the send Button: its name and its label
 */
public class ButtonOption {

	private final String name;
	private final String nls;

	/**
	 * Immutable; both values are fixed at construction.
	 */
	public ButtonOption(String name, String nls) {
		this.name = name;
		this.nls = nls;
	}

	public String getName() {
		return name;
	}

	public String getNls() {
		return nls;
	}
}
