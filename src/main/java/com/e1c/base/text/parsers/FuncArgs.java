/*
 * A function call read from text: the function name and its argument texts.
 */
package com.e1c.base.text.parsers;

import com.e1c.base.collection.ILineList;

public class FuncArgs {
	public final String funcName;
	public final ILineList<String> funcArgs;

	public FuncArgs(String funcName, ILineList<String> funcArgs) {
		this.funcName = funcName;
		this.funcArgs = funcArgs;
	}

	@Override
	public String toString() {
		return this.funcName + this.funcArgs;
	}
}
