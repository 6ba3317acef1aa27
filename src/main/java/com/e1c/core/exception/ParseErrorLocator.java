/*
 * Moves a parse error location from a larger source text into an occurrence of a substring of it,
 * the visible scope. It rewrites the location's source, fragment, line and position so they are
 * relative to that scope. relocateToScope first fills in or repairs the fragment and its position
 * from the source. It then trims the fragment to the scope occurrence it overlaps. When nothing
 * can be placed, the location keeps only the scope as its source.
 */
package com.e1c.core.exception;

import com.e1c.base.IntRange;
import com.e1c.base.exception.IParseErrorLocation;
import com.e1c.core.text.SubStrLocation;
import com.e1c.meta.Experimental;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Experimental
public class ParseErrorLocator
{
	/**
	 * Returns false only when a source exists but contains no occurrence of the scope; every other
	 * path returns true, possibly after clearing the location. Lines start at 1 and positions at
	 * 0.
	 */
	public boolean relocateToScope(IParseErrorLocation location, String visibleScope)
	{
		int pos = location.getPositionInLine();
		int line = location.getLineNumber();
		String source, frag = location.getFragment();
		{
			CharSequence s = location.getSource();
			source = (s != null)? s.toString(): null;
		}
		
		if (source == null)
		{
			if (frag.isEmpty()) {
				setOnlySource(location, visibleScope);
			} else if (findFragmentInScope(location, frag, visibleScope)) {
				return true;
			}
			
			setOnlySource(location, visibleScope);
			return true;
		}
		
		if (frag.isEmpty() && (line <= 0 || pos < 0)) {
			setOnlySource(location, visibleScope);
			return true;
		}
		
		if (frag.isEmpty()) {
			// A missing fragment is cut out of the source at the reported line and position.
			frag = SubStrLocation.substring(source, line, pos, 2);
		}
		if (frag.isEmpty()) {
			setOnlySource(location, visibleScope);
			return true;
		}
		
		// Without a usable position, the line and position come from the occurrence of the
		// fragment in the source that overlaps the scope most.
		if (line <= 0 || pos < 0)
		{
			if (findFragmentInScope(location, frag, visibleScope)) return true;
			
			SubStrLocation nearFrag = findMostIntersectFragment(frag, source, visibleScope);
			if (nearFrag == null) {
				setOnlySource(location, visibleScope);
				return true;
			}
			
			line = nearFrag.lineNum;
			pos = nearFrag.posInLine;
		}
		
		int fragAbsPos = SubStrLocation.findAbsPos(source, line, pos);
		String restoredFrag = "";
		if (fragAbsPos >= 0){
			restoredFrag = source.substring(fragAbsPos,
				Math.min(fragAbsPos + frag.length(), source.length()));
		}
		
		if (restoredFrag.isEmpty())
		{
			if (findFragmentInScope(location, frag, visibleScope)) return true;
			
			setOnlySource(location, visibleScope);
			return true;
		} else if (!restoredFrag.equals(frag))
		{
			if (findFragmentInScope(location, frag, visibleScope)) return true;
			
			// On a mismatch, the occurrence of the fragment nearest the reported position wins; if
			// the fragment occurs nowhere, the text actually found there becomes the fragment.
			List<SubStrLocation> fragments = findAll(source, frag);
			SubStrLocation nearFrag = selectNearFragment(fragments, line, pos);
			if (nearFrag == null)
			{
				frag = restoredFrag;
				location.setFragment(restoredFrag);
			} else {
				line = nearFrag.lineNum;
				pos = nearFrag.posInLine;
				fragAbsPos = nearFrag.absPos;
				location.setLineNumber(line);
				location.setPositionInLine(pos);
			}
		}
		
		// Now check that fragment is in scope
		
		int iScopeStart = source.indexOf(visibleScope);
		
		if (iScopeStart < 0) return false;
		
		final int iFragEnd = fragAbsPos + frag.length();
		
		// Scope occurrences are scanned without overlap, and the first one the fragment touches
		// decides the result.
		while (iScopeStart >= 0)
		{
			final int iScopeEnd = iScopeStart + visibleScope.length();
			
			if (fragAbsPos < iScopeStart && iFragEnd > iScopeStart)
			{
				frag = frag.substring(iScopeStart - fragAbsPos, Math.min(iFragEnd, iScopeEnd) - fragAbsPos);
				
				location.setSource(visibleScope);
				location.setFragment(frag);
				location.setLineNumber(1);
				location.setPositionInLine(0);
				
				return true;
			}
			else if (fragAbsPos < iScopeEnd && iFragEnd > iScopeEnd)
			{
				// Fragment straddles the scope end, so only its head is kept. Example: with a
				// scope from 4 to 11 and a fragment at 9 with length 5, 2 chars are kept, at scope
				// offset 5.
				int fragLen = iScopeEnd - fragAbsPos;
				int fragPos = visibleScope.length() - fragLen;
				SubStrLocation fragLoc = SubStrLocation.location(visibleScope, fragPos);
				frag = frag.substring(0, fragLen);
				
				location.setSource(visibleScope);
				location.setFragment(frag);
				location.setLineNumber(fragLoc.lineNum);
				location.setPositionInLine(fragLoc.posInLine);
				
				return true;
			}
			else if (fragAbsPos >= iScopeStart && iFragEnd <= iScopeEnd)
			{
				int fragPos = fragAbsPos - iScopeStart;
				SubStrLocation fragLoc = SubStrLocation.location(visibleScope, fragPos);
				
				location.setSource(visibleScope);
				location.setFragment(frag);
				location.setLineNumber(fragLoc.lineNum);
				location.setPositionInLine(fragLoc.posInLine);
				
				return true;
			}
			else {
				iScopeStart = source.indexOf(visibleScope, iScopeStart + visibleScope.length());
			}
		}
		
		setOnlySource(location, visibleScope);
		
		return true;
	}
	
	/**
	 * Prefers the same line with the smallest column distance, keeping the first on ties.
	 * Otherwise it takes the nearest line, using the later column above or the earlier column
	 * below. A line above wins only when strictly closer.
	 */
	protected SubStrLocation selectNearFragment(List<SubStrLocation> fragments, int line, int pos)
	{
		if (fragments.isEmpty()) return null;
		if (fragments.size() == 1) return fragments.get(0);
		
		SubStrLocation onLine = null;
		SubStrLocation before = null;
		SubStrLocation after = null;
		int dist = Integer.MAX_VALUE, beforeDist = Integer.MAX_VALUE, afterDist = Integer.MAX_VALUE;
		for (SubStrLocation f : fragments) {
			if (f.lineNum == line) {
				int d = Math.abs(f.posInLine - pos);
				if (d < dist) {
					onLine = f;
					dist = d;
				}
			} else if (f.lineNum < line) {
				int d = line - f.lineNum;
				if (d < beforeDist) {
					before = f;
					beforeDist = d;
				} else if (d == beforeDist) {
					if (before.posInLine < f.posInLine)
						before = f;
				}
			} else { // f.lineNum > line
				int d = f.lineNum - line;
				if (d < afterDist) {
					after = f;
					afterDist = d;
				} else if (d == afterDist) {
					if (after.posInLine > f.posInLine)
						after = f;
				}
			}
		}
		if (onLine != null) {
			return onLine;
		}
		if (beforeDist < afterDist) {
			return before;
		}
		if (after != null) {
			return after;
		}
		
		return fragments.get(0);
	}
	
	/**
	 * Picks the fragment occurrence that shares the most characters with any scope occurrence,
	 * with ties kept at the earliest. It uses the first occurrence if the scope never occurs or
	 * nothing overlaps.
	 */
	protected SubStrLocation findMostIntersectFragment(String frag, String source, String scope)
	{
		int iFragStart = source.indexOf(frag);
		
		if (iFragStart < 0) return null;
		
		List<IntRange> scopes = new ArrayList<>();
		
		int i = source.indexOf(scope);
		while (i >= 0) {
			scopes.add(IntRange.of(i, i + scope.length()));
			i = source.indexOf(scope, i + scope.length());
		}
		
		if (scopes.isEmpty())
			return SubStrLocation.location(source, iFragStart);
		
		int iFound = iFragStart;
		int maxLen = 0;
		final int fragLen = frag.length();
		
		while (iFragStart >= 0)
		{
			final int iFragEnd = iFragStart + fragLen;
			
			for (IntRange s : scopes)
			{
				int len = calcIntersectLength(iFragStart, iFragEnd, s.start, s.end);
				if (len > maxLen) {
					maxLen = len;
					iFound = iFragStart;
				}
			}
			iFragStart = source.indexOf(frag, iFragEnd);
		}
		
		return SubStrLocation.location(source, iFound);
	}
	
	/**
	 * Counts the characters shared by two ranges with exclusive ends; touching ranges give 0.
	 * Example: a fragment from 2 to 7 and a scope from 4 to 11 share 3.
	 */
	protected final int calcIntersectLength(int fragStart, int fragEnd, int scopeStart, int scopeEnd)
	{
		if (fragStart < scopeStart && fragEnd > scopeStart)
		{
			return Math.min(fragEnd, scopeEnd) - scopeStart;
		}
		else if (fragStart < scopeEnd && fragEnd > scopeEnd)
		{
			return scopeEnd - fragStart;
		}
		else if (fragEnd >= scopeStart && fragStart <= scopeEnd)
		{
			if (fragStart >= scopeStart && fragEnd <= scopeEnd)
			{
				return fragEnd - fragStart;
			}
			else if (fragStart < scopeStart && fragEnd > scopeEnd)
			{
				return scopeEnd - scopeStart;
			} else return 0;
		}
		return 0;
	}
	
	/**
	 * Moves line and position to the first match in the scope and leaves the fragment text
	 * unchanged. A one-character fragment must be unique, except for copies directly after the
	 * match: ; is accepted in a;;b and rejected in a;b;.
	 */
	protected boolean findFragmentInScope(IParseErrorLocation location, String frag, final String visibleScope)
	{
		SubStrLocation fragLoc = SubStrLocation.find(visibleScope, frag, 0);
		
		if (fragLoc.absPos  < 0) return false;
		
		if (frag.length() == 1)
		{
			int iStart = fragLoc.absPos + 1;
			int iNext = visibleScope.indexOf(frag, iStart);
			while (iNext == iStart) {
				iNext = visibleScope.indexOf(frag, ++iStart);
			}
			if (iNext >= 0) return false;
		}
		
		location.setSource(visibleScope);
		location.setLineNumber(fragLoc.lineNum);
		location.setPositionInLine(fragLoc.posInLine);
		
		return true;
	}
	
	/**
	 * An empty fragment with -1 line and position marks the place inside the new source as
	 * unknown.
	 */
	protected void setOnlySource(IParseErrorLocation location, String newSource)
	{
		location.setSource(newSource);
		location.setFragment("");
		location.setLineNumber(-1);
		location.setPositionInLine(-1);
	}
	
	protected List<SubStrLocation> findAll(String source, String frag)
	{
		SubStrLocation loc = SubStrLocation.find(source, frag, 0);
		
		if (loc.absPos < 0) return Collections.emptyList();
		
		List<SubStrLocation> list = new ArrayList<>(2);
		while (true)
		{
			list.add(loc);
			// Steps one character past each match, so overlapping occurrences are all listed.
			loc = SubStrLocation.find(source, frag, loc.absPos + 1);
			if (loc.absPos < 0) break;
		}
		
		return list;
	}
}
