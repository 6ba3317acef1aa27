/*
 * A list of ILogItem that doubles as a fluent builder: each method appends one item and returns
 * the same builder, so the finished builder is itself the item list a CombinedFormatter takes.
 * Most methods add shared instances; thread(Function) and oneSpace(String) create a new item.
 */
package com.e1c.core.log;

import com.e1c.base.log.ILogItem;
import com.e1c.core.collection.LineList;

import java.util.function.Function;

public class LogItemsBuilder extends LineList<ILogItem> {
	
	public static LogItemsBuilder of() {
		return new LogItemsBuilder();
	}
	
	// General items
	
	public LogItemsBuilder date() {
		add(DateItem.Default);
		return this;
	}
	
	public LogItemsBuilder pid() {
		add(PidItem.Instance);
		return this;
	}
	
	public LogItemsBuilder thread() {
		add(ThreadItem.Default);
		return this;
	}
	
	public LogItemsBuilder thread(Function<Integer, String> threadInfo) {
		add(new ThreadItem(threadInfo));
		return this;
	}
	
	// Separator items
	
	public LogItemsBuilder oneSpace() {
		add(SeparatorItem.OneSpace);
		return this;
	}
	
	public LogItemsBuilder put(ILogItem item) {
		add(item);
		return this;
	}
	
	public LogItemsBuilder newLine() {
		add(SeparatorItem.NewLine);
		return this;
	}
	
	public LogItemsBuilder oneSpace(String sep) {
		// Adds a separator with any text, such as the ": " in CombinedFormatter's default layout.
		add(new SeparatorItem(sep));
		return this;
	}
	
	
	// Payload items
	
	public LogItemsBuilder level() {
		add(LevelItem.Instance);
		return this;
	}
	
	public LogItemsBuilder exception() {
		add(ExceptionItem.Instance);
		return this;
	}
	
	public LogItemsBuilder source() {
		add(SourceItem.Instance);
		return this;
	}
	
	public LogItemsBuilder message() {
		add(MessageItem.Instance);
		return this;
	}
	
}
